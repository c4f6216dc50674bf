/*
 * Exposes AppModule.provideCrashStorage as an Initializer, building a new CrashStorage on the
 * application context for each get or provide call.
 */
package com.valvozo.android;

import com.valvozo.android.storage.CrashStorage;

import ads.Initializer;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideCrashStorage()}
 */
public final class CrashStorageProvider implements Initializer {
  private final AppModule module;

  @Override
  public Object get() {
    return provide();
  }

  public CrashStorageProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  public CrashStorage provide() {
    CrashStorage result = module.provideCrashStorage();
    // A null result becomes a NullPointerException here, which keeps the non-null promise of
    // provide.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<CrashStorage> create(AppModule module) {
    return new CrashStorageProvider(module);
  }
}
