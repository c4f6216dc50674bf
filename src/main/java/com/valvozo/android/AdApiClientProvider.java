/*
 * Adapts AppModule.provideAdApiClient to the Initializer interface, so each get or provide call
 * asks the module for a new AdApiClient.
 */
package com.valvozo.android;

import ads.Initializer;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideAdApiClient()}
 */
public final class AdApiClientProvider implements Initializer {
  private final AppModule module;

  @Override
  public Object get() {
    return provide();
  }

  public AdApiClientProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  public AdApiClient provide() {
    AdApiClient result = module.provideAdApiClient();
    // The module builds the client with a constructor call, which cannot give null, but the check
    // still makes provide's non-null result explicit.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<AdApiClient> create(AppModule module) {
    return new AdApiClientProvider(module);
  }
}
