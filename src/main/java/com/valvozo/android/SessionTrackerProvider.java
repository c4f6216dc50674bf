/*
 * Builds SessionTracker instances by resolving the config store, stats storage, ColorTvApiClient
 * and location provider from Lazy holders and passing them to AppModule.provideSessionTracker. The
 * holders are captured at construction and read only inside provide, so nothing is resolved until
 * a tracker is requested. Each provide call reads all four holders again and the module constructs
 * a new tracker.
 */
package com.valvozo.android;

import com.valvozo.android.storage.ConfigStore;
import com.valvozo.android.storage.StatsStorage;

import ads.Initializer;
import ads.Lazy;
import ads.LocationProvider;
import ads.SessionTracker;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideSessionTracker()}
 */
public final class SessionTrackerProvider implements Initializer {
  private final AppModule module;

  private final Lazy<ConfigStore> configStoreProvider;

  private final Lazy<StatsStorage> statsStorageProvider;

  private final Lazy<ColorTvApiClient> colorTvApiClientProvider;

  private final Lazy<LocationProvider> locationProviderProvider;

  /**
   * Returns Object because the class implements the raw Initializer type; the value is the
   * SessionTracker from provide.
   */
  @Override
  public Object get() {
    return provide();
  }

  public SessionTrackerProvider(
      AppModule module,
      Lazy<ConfigStore> configStoreProvider,
      Lazy<StatsStorage> statsStorageProvider,
      Lazy<ColorTvApiClient> colorTvApiClientProvider,
      Lazy<LocationProvider> locationProviderProvider) {
    // Asserts run only with assertions enabled; otherwise a null holder is stored and fails on the
    // first provide.
    assert module != null;
    this.module = module;
    assert configStoreProvider != null;
    this.configStoreProvider = configStoreProvider;
    assert statsStorageProvider != null;
    this.statsStorageProvider = statsStorageProvider;
    assert colorTvApiClientProvider != null;
    this.colorTvApiClientProvider = colorTvApiClientProvider;
    assert locationProviderProvider != null;
    this.locationProviderProvider = locationProviderProvider;
  }

  public SessionTracker provide() {
    // Holders are read in the module's parameter order, config store first and location provider
    // last.
    SessionTracker result = module.provideSessionTracker(
        configStoreProvider.get(), 
        statsStorageProvider.get(), 
        colorTvApiClientProvider.get(), 
        locationProviderProvider.get());
    // A null from the module becomes a NullPointerException rather than reaching the caller.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<SessionTracker> create(
      AppModule module,
      Lazy<ConfigStore> configStoreProvider,
      Lazy<StatsStorage> statsStorageProvider,
      Lazy<ColorTvApiClient> colorTvApiClientProvider,
      Lazy<LocationProvider> locationProviderProvider) {
    return new SessionTrackerProvider(module, configStoreProvider, statsStorageProvider, colorTvApiClientProvider, locationProviderProvider);
  }
}
