/*
 * Exposes AppModule.provideConfigStore as an Initializer; every get or provide call produces a new
 * ConfigStore over the module's application context.
 */
package com.valvozo.android;

import com.valvozo.android.storage.ConfigStore;

import ads.Initializer;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideConfigStore()}
 */
public final class ConfigStoreProvider implements Initializer {
  private final AppModule module;

  @Override
  public Object get() {
    return provide();
  }

  public ConfigStoreProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  public ConfigStore provide() {
    ConfigStore result = module.provideConfigStore();
    // A null from the module is turned into a NullPointerException here, so callers of provide
    // never receive null.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<ConfigStore> create(AppModule module) {
    return new ConfigStoreProvider(module);
  }
}
