/*
 * Builds AdInteractionManager instances by pulling six dependencies from Lazy holders and passing
 * them to AppModule.provideAdInteractionManager. The holders are stored at construction and read
 * only inside provide, so nothing is resolved until get or provide is called. Every provide call
 * reads all six holders again, and the module constructs a new manager each time, so a caller that
 * wants one shared manager must keep the result.
 */
package com.valvozo.android;

import com.valvozo.android.storage.ConfigStore;
import com.valvozo.android.storage.StatsStorage;

import ads.HttpRequester;
import ads.Initializer;
import ads.Lazy;
import ads.ThreadDispatcher;

/**
 * This class contains static methods for creating instances of {@code com.valvozo.android.AppModule.provideAdInteractionManager()}
 */
public final class AdInteractionManagerProvider implements Initializer {
  private final AppModule module;

  private final Lazy<ConfigStore> configStoreProvider;

  private final Lazy<StatsStorage> statsStorageProvider;

  private final Lazy<ThreadDispatcher> threadDispatcherProvider;

  private final Lazy<AdApiClient> adApiClientProvider;

  private final Lazy<ColorTvApiClient> colorTvApiClientProvider;

  private final Lazy<HttpRequester> httpRequesterProvider;

  /**
   * The class implements the raw Initializer type, so get returns Object; callers typed through
   * create's Initializer<AdInteractionManager> still receive the manager from provide.
   */
  @Override
  public Object get() {
    return provide();
  }

  public AdInteractionManagerProvider(
      AppModule module,
      Lazy<ConfigStore> configStoreProvider,
      Lazy<StatsStorage> statsStorageProvider,
      Lazy<ThreadDispatcher> threadDispatcherProvider,
      Lazy<AdApiClient> adApiClientProvider,
      Lazy<ColorTvApiClient> colorTvApiClientProvider,
      Lazy<HttpRequester> httpRequesterProvider) {
    // These asserts run only when assertions are enabled; without them a null holder is accepted
    // here and fails later, when provide calls get on it.
    assert module != null;
    this.module = module;
    assert configStoreProvider != null;
    this.configStoreProvider = configStoreProvider;
    assert statsStorageProvider != null;
    this.statsStorageProvider = statsStorageProvider;
    assert threadDispatcherProvider != null;
    this.threadDispatcherProvider = threadDispatcherProvider;
    assert adApiClientProvider != null;
    this.adApiClientProvider = adApiClientProvider;
    assert colorTvApiClientProvider != null;
    this.colorTvApiClientProvider = colorTvApiClientProvider;
    assert httpRequesterProvider != null;
    this.httpRequesterProvider = httpRequesterProvider;
  }

  public AdInteractionManager provide() {
    // Dependencies are fetched in the module's parameter order, config store first and HTTP
    // requester last, on every call.
    AdInteractionManager result = module.provideAdInteractionManager(
        configStoreProvider.get(), 
        statsStorageProvider.get(), 
        threadDispatcherProvider.get(), 
        adApiClientProvider.get(), 
        colorTvApiClientProvider.get(), 
        httpRequesterProvider.get());
    // A null from the module becomes a NullPointerException here rather than reaching the caller.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Initializer<AdInteractionManager> create(
      AppModule module,
      Lazy<ConfigStore> configStoreProvider,
      Lazy<StatsStorage> statsStorageProvider,
      Lazy<ThreadDispatcher> threadDispatcherProvider,
      Lazy<AdApiClient> adApiClientProvider,
      Lazy<ColorTvApiClient> colorTvApiClientProvider,
      Lazy<HttpRequester> httpRequesterProvider) {
    return new AdInteractionManagerProvider(module, configStoreProvider, statsStorageProvider, threadDispatcherProvider, adApiClientProvider, colorTvApiClientProvider, httpRequesterProvider);
  }
}
