/*
 * Wires the SDK's dependency graph from one AppModule. Each dependency gets a provider created
 * from the module, and dependents receive the providers of what they need rather than built
 * instances. The getters hand out the graph's entry points, and inject fills a ColorTvManager
 * through a members injector. A component is obtained only through Builder, which insists on a
 * module.
 */
package com.valvozo.android;

import com.valvozo.android.storage.CrashStorage;
import com.valvozo.android.storage.ConfigStore;
import com.valvozo.android.storage.CurrencyCache;
import com.valvozo.android.storage.RecentAdsStorage;
import com.valvozo.android.storage.RecentRecommendationsStorage;
import com.valvozo.android.storage.StatsStorage;
import com.valvozo.android.storage.UserProfile;

import ads.AnimationHelper;
import ads.CrashReporter;
import ads.HttpRequester;
import ads.ImageCache;
import ads.ImageLoader;
import ads.KeyRepeatFilter;
import ads.Lazy;
import ads.LanScanner;
import ads.LocationProvider;
import ads.LongVideoCache;
import ads.MediaPreloader;
import ads.ResourceHelper;
import ads.ResultCallback;
import ads.SessionTracker;
import ads.ShortVideoCache;
import ads.SynchronizedLazy;
import ads.ThreadDispatcher;

public final class ColorTvSdkComponent implements ScopedAppComponent {

  private Lazy<ConfigStore> configStoreProvider;
  private Lazy<UserProfile> userProfileProvider;
  private Lazy<ThreadDispatcher> threadDispatcherProvider;
  private Lazy<LanScanner> lanScannerProvider;
  private Lazy<AdApiClient> adApiClientProvider;
  private Lazy<ColorTvApiClient> colorTvApiClientProvider;
  private Lazy<CrashStorage> crashStorageProvider;
  private Lazy<ShortVideoCache> shortVideoCacheProvider;
  private Lazy<LongVideoCache> longVideoCacheProvider;
  private Lazy<StatsStorage> statsStorageProvider;
  private Lazy<RecentAdsStorage> recentAdsStorageProvider;
  private Lazy<CrashReporter> crashReporterProvider;
  private Lazy<HttpRequester> httpRequesterProvider;
  private Lazy<LocationProvider> locationProviderProvider;
  private Lazy<SessionTracker> sessionTrackerProvider;
  private Lazy<RecentRecommendationsStorage> recentRecommendationsStorageProvider;
  private Lazy<AdInteractionManager> adInteractionManagerProvider;
  private Lazy<MediaPreloader> mediaPreloaderProvider;
  private Lazy<ImageCache> imageCacheProvider;
  private Lazy<ImageLoader> imageLoaderProvider;
  /**
   * Not a Lazy: it fills fields of an existing ColorTvManager when inject is called.
   */
  private ResultCallback<ColorTvManager> colorTvManagerMembersInjector;
  private Lazy<CurrencyCache> currencyCacheProvider;
  private Lazy<ResourceHelper> resourceHelperProvider;
  private Lazy<AnimationHelper> animationHelperProvider;
  private Lazy<KeyRepeatFilter> keyRepeatFilterProvider;

  private ColorTvSdkComponent(final Builder builder) {
    // An assert runs only when assertions are enabled; the null check that always applies is in
    // Builder.build, the only caller.
    assert builder != null;

    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider is passed the fields read at that moment, so a provider must be
   * assigned before any later provider that takes it, or a null would be handed over.
   */
  private void initialize(final Builder builder) {
    configStoreProvider = SynchronizedLazy
        .of(ConfigStoreProvider.create(builder.module));

    threadDispatcherProvider = SynchronizedLazy
        .of(ExecutorProvider.create(builder.module));

    // The only Lazy field not wrapped in SynchronizedLazy; it is used as returned by
    // CrashStorageProvider.create.
    crashStorageProvider = CrashStorageProvider
        .create(builder.module);

    adApiClientProvider = SynchronizedLazy
        .of(AdApiClientProvider.create(builder.module));

    lanScannerProvider = SynchronizedLazy
        .of(LanScannerProvider.create(builder.module));

    userProfileProvider = SynchronizedLazy
        .of(UserProfileProvider.create(builder.module));

    httpRequesterProvider = SynchronizedLazy
        .of(HttpRequesterProvider.create(builder.module));

    locationProviderProvider = SynchronizedLazy
        .of(LocationProviderProvider.create(builder.module));

    // Receives the eight dependencies that the ColorTvApiClient constructor takes, as providers.
    colorTvApiClientProvider = SynchronizedLazy
        .of(ColorTvApiClientProvider.create(builder.module,
            configStoreProvider,
            crashStorageProvider,
            adApiClientProvider,
            threadDispatcherProvider,
            lanScannerProvider,
            userProfileProvider,
            httpRequesterProvider,
            locationProviderProvider));

    // StatsStorage comes from StorageFactory and is shared by the session tracker and the ad
    // interaction manager.
    statsStorageProvider = SynchronizedLazy
        .of(StorageFactory.create(builder.module));

    sessionTrackerProvider = SynchronizedLazy
        .of(SessionTrackerProvider.create(builder.module,
            configStoreProvider,
            statsStorageProvider,
            colorTvApiClientProvider,
            locationProviderProvider));

    recentAdsStorageProvider = SynchronizedLazy
        .of(RecentAdsStorageProvider.create(builder.module));

    recentRecommendationsStorageProvider = SynchronizedLazy
        .of(RecentRecommendationsStorageProvider.create(builder.module));

    // The interaction manager gets both the low-level AdApiClient and the ColorTvApiClient built
    // on top of it.
    adInteractionManagerProvider = SynchronizedLazy
        .of(AdInteractionManagerProvider.create(builder.module,
            configStoreProvider,
            statsStorageProvider,
            threadDispatcherProvider,
            adApiClientProvider,
            colorTvApiClientProvider,
            httpRequesterProvider));

    shortVideoCacheProvider = SynchronizedLazy
        .of(ShortVideoCacheProvider.create(builder.module, threadDispatcherProvider));

    longVideoCacheProvider = SynchronizedLazy
        .of(LongVideoCacheProvider.create(builder.module, threadDispatcherProvider));

    // MediaPreloader is supplied by AdRequestProvider and fed both video cache providers.
    mediaPreloaderProvider = SynchronizedLazy
        .of(AdRequestProvider.create(builder.module, shortVideoCacheProvider, longVideoCacheProvider));

    imageCacheProvider = SynchronizedLazy
        .of(ImageCacheProvider.create(builder.module, threadDispatcherProvider));

    imageLoaderProvider = SynchronizedLazy
        .of(ImageLoaderProvider.create(builder.module, imageCacheProvider, threadDispatcherProvider));

    // Injects the listed dependencies into a ColorTvManager when inject() is called.
    colorTvManagerMembersInjector = AppMembersInjector
        .create(configStoreProvider,
            threadDispatcherProvider,
            colorTvApiClientProvider,
            sessionTrackerProvider,
            recentAdsStorageProvider,
            recentRecommendationsStorageProvider,
            userProfileProvider,
            adInteractionManagerProvider,
            mediaPreloaderProvider,
            imageLoaderProvider);

    // The crash reporter gets the same crash storage and API client providers that the API client
    // and the other dependents receive.
    crashReporterProvider = SynchronizedLazy
        .of(CrashReporterProvider.create(builder.module, crashStorageProvider, colorTvApiClientProvider));

    currencyCacheProvider = SynchronizedLazy
        .of(CurrencyCacheProvider.create(builder.module));

    resourceHelperProvider = SynchronizedLazy
        .of(ResourceHelperProvider.create(builder.module));

    animationHelperProvider = SynchronizedLazy
        .of(AnimationHelperProvider.create(builder.module));

    keyRepeatFilterProvider = SynchronizedLazy
        .of(KeyRepeatFilterProvider.create(builder.module));
  }

  /**
   * Passes the instance to the injector's onResult, which assigns the ten providers listed in
   * initialize.
   */
  @Override
  public void inject(ColorTvManager instance) {
    colorTvManagerMembersInjector.onResult(instance);
  }

  /**
   * Each getter returns whatever its provider's get yields; none of them builds anything itself.
   */
  @Override
  public AdInteractionManager getAdInteractionManager() {
    return adInteractionManagerProvider.get();
  }

  @Override
  public ConfigStore getConfigStore() {
    return configStoreProvider.get();
  }

  @Override
  public ThreadDispatcher getThreadDispatcher() {
    return threadDispatcherProvider.get();
  }

  @Override
  public SessionTracker getSessionTracker() {
    return sessionTrackerProvider.get();
  }

  @Override
  public RecentAdsStorage getRecentAdsStorage() {
    return recentAdsStorageProvider.get();
  }

  @Override
  public RecentRecommendationsStorage getRecentRecommendationsStorage() {
    return recentRecommendationsStorageProvider.get();
  }

  @Override
  public LongVideoCache getLongVideoCache() {
    return longVideoCacheProvider.get();
  }

  @Override
  public ShortVideoCache getShortVideoCache() {
    return shortVideoCacheProvider.get();
  }

  @Override
  public ImageCache getImageCache() {
    return imageCacheProvider.get();
  }

  @Override
  public ImageLoader getImageLoader() {
    return imageLoaderProvider.get();
  }

  @Override
  public CrashReporter getCrashReporter() {
    return crashReporterProvider.get();
  }

  @Override
  public CurrencyCache getCurrencyCache() {
    return currencyCacheProvider.get();
  }

  @Override
  public HttpRequester getHttpRequester() {
    return httpRequesterProvider.get();
  }

  @Override
  public ResourceHelper getResourceHelper() {
    return resourceHelperProvider.get();
  }

  @Override
  public AnimationHelper getAnimationHelper() {
    return animationHelperProvider.get();
  }

  @Override
  public KeyRepeatFilter getKeyRepeatFilter() {
    return keyRepeatFilterProvider.get();
  }

  /**
   * The module must be set before build. setColorTvSdkModule rejects null with a
   * NullPointerException, and build rejects an unset module with an IllegalStateException, so the
   * component never sees a null module.
   */
  public static final class Builder {
    private AppModule module;

    private Builder() {
    }

    public ScopedAppComponent build() {
      if (module == null) {
        throw new IllegalStateException("colorTvSdkModule must be set");
      }
      return new ColorTvSdkComponent(this);
    }

    public Builder setColorTvSdkModule(final AppModule colorTvSdkModule) {
      if (colorTvSdkModule == null) {
        throw new NullPointerException("colorTvSdkModule");
      }
      this.module = colorTvSdkModule;
      return this;
    }
  }
}
