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

  private Lazy<ConfigStore> persistentStorage;
  private Lazy<UserProfile> userProfile;
  private Lazy<ThreadDispatcher> executor;
  private Lazy<LanScanner> deviceProvider;
  private Lazy<AdApiClient> adApiCore;
  private Lazy<ColorTvApiClient> apiClient;
  private Lazy<CrashStorage> crashStore;
  private Lazy<ShortVideoCache> requestFactory;
  private Lazy<LongVideoCache> responseParser;
  private Lazy<StatsStorage> preferenceStore;
  private Lazy<RecentAdsStorage> statsRepo;
  private Lazy<CrashReporter> eventTracker;
  private Lazy<HttpRequester> connectionFactory;
  private Lazy<LocationProvider> locationProvider;
  private Lazy<SessionTracker> sessionManager;
  private Lazy<RecentRecommendationsStorage> configStore;
  private Lazy<AdInteractionManager> adRepository;
  private Lazy<MediaPreloader> vastParser;
  private Lazy<ImageCache> deviceInfo;
  private Lazy<ImageLoader> mediaCache;
  private ResultCallback<ColorTvManager> eventBus;
  private Lazy<CurrencyCache> sessionStore;
  private Lazy<ResourceHelper> adStore;
  private Lazy<AnimationHelper> vastStore;
  private Lazy<KeyRepeatFilter> contentStore;

  /**
   * Builder guarantees a non-null module, checked in build().
   */
  private ColorTvSdkComponent(final Builder builder) {
    assert builder != null;

    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider takes the Lazy fields assigned above it, so a field must be set
   * before any provider that depends on it is created. Nothing is instantiated here; objects are
   * built on first get().
   */
  private void initialize(final Builder builder) {
    persistentStorage = SynchronizedLazy
        .of(ConfigStoreProvider.create(builder.module));

    executor = SynchronizedLazy
        .of(ExecutorProvider.create(builder.module));

    // The only provider not wrapped in SynchronizedLazy, so it may produce a new CrashStorage on
    // each get().
    crashStore = CrashStorageProvider
        .create(builder.module);

    adApiCore = SynchronizedLazy
        .of(AdApiClientProvider.create(builder.module));

    deviceProvider = SynchronizedLazy
        .of(LanScannerProvider.create(builder.module));

    userProfile = SynchronizedLazy
        .of(UserProfileProvider.create(builder.module));

    connectionFactory = SynchronizedLazy
        .of(HttpRequesterProvider.create(builder.module));

    locationProvider = SynchronizedLazy
        .of(LocationProviderProvider.create(builder.module));

    apiClient = SynchronizedLazy
        .of(ColorTvApiClientProvider.create(builder.module,
            persistentStorage,
            crashStore,
            adApiCore,
            executor,
            deviceProvider,
            userProfile,
            connectionFactory,
            locationProvider));

    preferenceStore = SynchronizedLazy
        .of(StorageFactory.create(builder.module));

    sessionManager = SynchronizedLazy
        .of(SessionTrackerProvider.create(builder.module,
            persistentStorage,
            preferenceStore,
            apiClient,
            locationProvider));

    statsRepo = SynchronizedLazy
        .of(RecentAdsStorageProvider.create(builder.module));

    configStore = SynchronizedLazy
        .of(RecentRecommendationsStorageProvider.create(builder.module));

    adRepository = SynchronizedLazy
        .of(AdInteractionManagerProvider.create(builder.module,
            persistentStorage,
            preferenceStore,
            executor,
            adApiCore,
            apiClient,
            connectionFactory));

    requestFactory = SynchronizedLazy
        .of(ShortVideoCacheProvider.create(builder.module, executor));

    responseParser = SynchronizedLazy
        .of(LongVideoCacheProvider.create(builder.module, executor));

    vastParser = SynchronizedLazy
        .of(AdRequestProvider.create(builder.module, requestFactory, responseParser));

    deviceInfo = SynchronizedLazy
        .of(ImageCacheProvider.create(builder.module, executor));

    mediaCache = SynchronizedLazy
        .of(ImageLoaderProvider.create(builder.module, deviceInfo, executor));

    // Injects the listed dependencies into a ColorTvManager when inject() is called.
    eventBus = AppMembersInjector
        .create(persistentStorage,
            executor,
            apiClient,
            sessionManager,
            statsRepo,
            configStore,
            userProfile,
            adRepository,
            vastParser,
            mediaCache);

    eventTracker = SynchronizedLazy
        .of(CrashReporterProvider.create(builder.module, crashStore, apiClient, executor));

    sessionStore = SynchronizedLazy
        .of(CurrencyCacheProvider.create(builder.module));

    adStore = SynchronizedLazy
        .of(ResourceHelperProvider.create(builder.module));

    vastStore = SynchronizedLazy
        .of(AnimationHelperProvider.create(builder.module));

    contentStore = SynchronizedLazy
        .of(KeyRepeatFilterProvider.create(builder.module));
  }

  @Override
  public void inject(ColorTvManager instance) {
    eventBus.onResult(instance);
  }

  @Override
  public AdInteractionManager getAdInteractionManager() {
    return adRepository.get();
  }

  @Override
  public ConfigStore getConfigStore() {
    return persistentStorage.get();
  }

  @Override
  public ThreadDispatcher getThreadDispatcher() {
    return executor.get();
  }

  @Override
  public SessionTracker getSessionTracker() {
    return sessionManager.get();
  }

  @Override
  public RecentAdsStorage getRecentAdsStorage() {
    return statsRepo.get();
  }

  @Override
  public RecentRecommendationsStorage getRecentRecommendationsStorage() {
    return configStore.get();
  }

  @Override
  public LongVideoCache getLongVideoCache() {
    return responseParser.get();
  }

  @Override
  public ShortVideoCache getShortVideoCache() {
    return requestFactory.get();
  }

  @Override
  public ImageCache getImageCache() {
    return deviceInfo.get();
  }

  @Override
  public ImageLoader getImageLoader() {
    return mediaCache.get();
  }

  @Override
  public CrashReporter getCrashReporter() {
    return eventTracker.get();
  }

  @Override
  public CurrencyCache getCurrencyCache() {
    return sessionStore.get();
  }

  @Override
  public HttpRequester getHttpRequester() {
    return connectionFactory.get();
  }

  @Override
  public ResourceHelper getResourceHelper() {
    return adStore.get();
  }

  @Override
  public AnimationHelper getAnimationHelper() {
    return vastStore.get();
  }

  @Override
  public KeyRepeatFilter getKeyRepeatFilter() {
    return contentStore.get();
  }

  public static final class Builder {
    private AppModule module;

    private Builder() {
    }

    /**
     * Throws IllegalStateException if setColorTvSdkModule was never called.
     */
    public ScopedAppComponent build() {
      if (module == null) {
        throw new IllegalStateException("colorTvSdkModule must be set");
      }
      return new ColorTvSdkComponent(this);
    }

    public Builder setColorTvSdkModule(final AppModule colorTvSdkModule) {
      // Rejects null immediately rather than deferring the failure to build().
      if (colorTvSdkModule == null) {
        throw new NullPointerException("colorTvSdkModule");
      }
      this.module = colorTvSdkModule;
      return this;
    }
  }
}
