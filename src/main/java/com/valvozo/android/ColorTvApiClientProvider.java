/*
 * Supplies ColorTvApiClient instances by resolving eight Lazy dependencies and handing them to
 * AppModule.provideColorTvApiClient. Holders are captured in the constructor and read only inside
 * provide, so nothing is built until a client is requested. Each provide call resolves all eight
 * holders again and the module constructs a new client, so callers wanting one shared client must
 * keep the result.
 */
package com.valvozo.android;

import com.valvozo.android.storage.ConfigStore;
import com.valvozo.android.storage.CrashStorage;
import com.valvozo.android.storage.UserProfile;

import ads.HttpRequester;
import ads.Initializer;
import ads.Lazy;
import ads.LanScanner;
import ads.LocationProvider;
import ads.ThreadDispatcher;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideColorTvApiClient()}
 */
public final class ColorTvApiClientProvider implements Initializer {
  private final AppModule module;

  private final Lazy<ConfigStore> configStoreProvider;

  private final Lazy<CrashStorage> crashStorageProvider;

  private final Lazy<AdApiClient> adApiClientProvider;

  private final Lazy<ThreadDispatcher> threadDispatcherProvider;

  private final Lazy<LanScanner> lanScannerProvider;

  private final Lazy<UserProfile> userProfileProvider;

  private final Lazy<HttpRequester> httpRequesterProvider;

  private final Lazy<LocationProvider> locationProviderProvider;

  /**
   * Bridges the raw Initializer interface to provide; the static create method exposes the same
   * object as Initializer<ColorTvApiClient>.
   */
  @Override
  public Object get() {
    return provide();
  }

  public ColorTvApiClientProvider(
      AppModule module,
      Lazy<ConfigStore> configStoreProvider,
      Lazy<CrashStorage> crashStorageProvider,
      Lazy<AdApiClient> adApiClientProvider,
      Lazy<ThreadDispatcher> threadDispatcherProvider,
      Lazy<LanScanner> lanScannerProvider,
      Lazy<UserProfile> userProfileProvider,
      Lazy<HttpRequester> httpRequesterProvider,
      Lazy<LocationProvider> locationProviderProvider) {
    // Asserts run only with assertions enabled; without them a null holder is stored here and
    // surfaces as a NullPointerException on the first provide.
    assert module != null;
    this.module = module;
    assert configStoreProvider != null;
    this.configStoreProvider = configStoreProvider;
    assert crashStorageProvider != null;
    this.crashStorageProvider = crashStorageProvider;
    assert adApiClientProvider != null;
    this.adApiClientProvider = adApiClientProvider;
    assert threadDispatcherProvider != null;
    this.threadDispatcherProvider = threadDispatcherProvider;
    assert lanScannerProvider != null;
    this.lanScannerProvider = lanScannerProvider;
    assert userProfileProvider != null;
    this.userProfileProvider = userProfileProvider;
    assert httpRequesterProvider != null;
    this.httpRequesterProvider = httpRequesterProvider;
    assert locationProviderProvider != null;
    this.locationProviderProvider = locationProviderProvider;
  }

  public ColorTvApiClient provide() {
    // Holders are read in this method's parameter order, config store first, not the order the
    // ColorTvApiClient constructor uses; the module does that reordering.
    ColorTvApiClient result = module.provideColorTvApiClient(
        configStoreProvider.get(), 
        crashStorageProvider.get(), 
        adApiClientProvider.get(), 
        threadDispatcherProvider.get(), 
        lanScannerProvider.get(), 
        userProfileProvider.get(), 
        httpRequesterProvider.get(), 
        locationProviderProvider.get());
    // The module's constructor call cannot give null, but the check keeps provide's non-null
    // result explicit for every caller.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<ColorTvApiClient> create(
      AppModule module,
      Lazy<ConfigStore> configStoreProvider,
      Lazy<CrashStorage> crashStorageProvider,
      Lazy<AdApiClient> adApiClientProvider,
      Lazy<ThreadDispatcher> threadDispatcherProvider,
      Lazy<LanScanner> lanScannerProvider,
      Lazy<UserProfile> userProfileProvider,
      Lazy<HttpRequester> httpRequesterProvider,
      Lazy<LocationProvider> locationProviderProvider) {
    // Returns a new provider on every call; two providers built from the same holders each produce
    // their own clients.
    return new ColorTvApiClientProvider(module, configStoreProvider, crashStorageProvider, adApiClientProvider, threadDispatcherProvider, lanScannerProvider, userProfileProvider, httpRequesterProvider, locationProviderProvider);
  }
}
