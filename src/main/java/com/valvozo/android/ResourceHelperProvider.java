/*
 * Exposes AppModule.provideResourceHelper as an Initializer; each get or provide call builds a new
 * ResourceHelper over the module's application context.
 */
package com.valvozo.android;

import ads.Initializer;
import ads.ResourceHelper;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideResourceHelper()}
 */
public final class ResourceHelperProvider implements Initializer {
  private final AppModule module;

  @Override
  public Object get() {
    return provide();
  }

  public ResourceHelperProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  public ResourceHelper provide() {
    ResourceHelper result = module.provideResourceHelper();
    // A null from the module is turned into a NullPointerException, so callers can use provide's
    // result directly.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<ResourceHelper> create(AppModule module) {
    return new ResourceHelperProvider(module);
  }
}
