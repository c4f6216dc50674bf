/*
 * Exposes AppModule.provideKeyRepeatFilter as an Initializer; each get or provide call returns a
 * new KeyRepeatFilter made without arguments.
 */
package com.valvozo.android;

import ads.Initializer;
import ads.KeyRepeatFilter;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideKeyRepeatFilter()}
 */
public final class KeyRepeatFilterProvider implements Initializer {
  private final AppModule module;

  @Override
  public Object get() {
    return provide();
  }

  public KeyRepeatFilterProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  public KeyRepeatFilter provide() {
    KeyRepeatFilter result = module.provideKeyRepeatFilter();
    // A null from the module becomes a NullPointerException here, so provide's result never needs
    // a null check.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<KeyRepeatFilter> create(AppModule module) {
    return new KeyRepeatFilterProvider(module);
  }
}
