/*
 * Exposes AppModule.provideLocationProvider as an Initializer; each get or provide call asks
 * LocationProviderFactory, through the module, for a provider.
 */
package com.valvozo.android;

import ads.Initializer;
import ads.LocationProvider;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideLocationProvider()}
 */
public final class LocationProviderProvider implements Initializer {
  private final AppModule module;

  @Override
  public Object get() {
    return provide();
  }

  public LocationProviderProvider(AppModule module) {
    assert module != null;
    this.module = module;
  }

  public LocationProvider provide() {
    LocationProvider result = module.provideLocationProvider();
    // If the factory yields null, provide throws a NullPointerException instead of passing the
    // null on to its caller.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<LocationProvider> create(AppModule module) {
    return new LocationProviderProvider(module);
  }
}
