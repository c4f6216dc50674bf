/*
 * Wraps AppModule.provideAnimationHelper as an Initializer; each get or provide call returns a new
 * AnimationHelper built by the module.
 */
package com.valvozo.android;

import ads.AnimationHelper;
import ads.Initializer;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideAnimationHelper()}
 */
public final class AnimationHelperProvider implements Initializer {
  private final AppModule module;

  @Override
  public Object get() {
    return provide();
  }

  public AnimationHelperProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  public AnimationHelper provide() {
    AnimationHelper result = module.provideAnimationHelper();
    // The module calls a constructor, which cannot yield null, yet this guard keeps the non-null
    // contract of provide for every caller.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<AnimationHelper> create(AppModule module) {
    return new AnimationHelperProvider(module);
  }
}
