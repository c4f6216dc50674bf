/*
 * Wraps AppModule.provideLanScanner as an Initializer; each get or provide call returns a new
 * LanScanner built without arguments.
 */
package com.valvozo.android;

import ads.Initializer;
import ads.LanScanner;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideLanScanner()}
 */
public final class LanScannerProvider implements Initializer {
  private final AppModule module;

  @Override
  public Object get() {
    return provide();
  }

  public LanScannerProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  public LanScanner provide() {
    LanScanner result = module.provideLanScanner();
    // Turns a null from the module into a NullPointerException, keeping provide's result non-null.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<LanScanner> create(AppModule module) {
    return new LanScannerProvider(module);
  }
}
