/*
 * Exposes AppModule.provideCurrencyCache as an Initializer; each get or provide call makes a new
 * CurrencyCache on the module's application context.
 */
package com.valvozo.android;

import com.valvozo.android.storage.CurrencyCache;

import ads.Initializer;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideCurrencyCache()}
 */
public final class CurrencyCacheProvider implements Initializer {
  private final AppModule module;

  @Override
  public Object get() {
    return provide();
  }

  public CurrencyCacheProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  public CurrencyCache provide() {
    CurrencyCache result = module.provideCurrencyCache();
    // A null from the module is rejected with a NullPointerException, so provide never hands null
    // to its caller.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<CurrencyCache> create(AppModule module) {
    return new CurrencyCacheProvider(module);
  }
}
