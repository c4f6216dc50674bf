/*
 * Constructs the objects of the dependency graph: storage classes and caches receive the
 * application context, while composite services receive already built collaborators as parameters.
 * The module keeps no state beyond that context, so each method call makes a new object unless a
 * called factory shares one, and reuse across the graph depends on how callers keep results. Its
 * methods are package-private, so they are reached through the provider classes in this package.
 */
package com.valvozo.android;

import android.content.Context;

import com.valvozo.android.storage.ConfigStore;
import com.valvozo.android.storage.CrashStorage;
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
import ads.LanScanner;
import ads.LocationProvider;
import ads.LocationProviderFactory;
import ads.LongVideoCache;
import ads.MediaPreloader;
import ads.ResourceHelper;
import ads.SessionTracker;
import ads.ShortVideoCache;
import ads.ThreadDispatcher;

public class AppModule {

    /**
     * Holds the application context rather than the caller's, so keeping it here does not hold on
     * to an activity or other short-lived context.
     */
    private final Context context;

    public AppModule(Context context) {
        // A null context fails here with a NullPointerException, before any provider can run.
        this.context = context.getApplicationContext();
    }

    ConfigStore provideConfigStore() {
        return new ConfigStore(context);
    }

    UserProfile provideUserProfile() {
        return new UserProfile(context);
    }

    CrashStorage provideCrashStorage() {
        return new CrashStorage(context);
    }

    StatsStorage provideStatsStorage() {
        return new StatsStorage(context);
    }

    AdApiClient provideAdApiClient() {
        return new AdApiClient();
    }

    ThreadDispatcher provideThreadDispatcher() {
        // Unlike most methods here, this one delegates to a static factory instead of calling a
        // constructor, so whether it returns a fresh instance depends on ThreadDispatcher.create.
        return ThreadDispatcher.create(context);
    }

    AdInteractionManager provideAdInteractionManager(
            ConfigStore storage,
            StatsStorage stats,
            ThreadDispatcher executor,
            AdApiClient api,
            ColorTvApiClient adService,
            HttpRequester httpRequester) {
        // The context is added in front of the six injected collaborators, which pass through in
        // the same order.
        return new AdInteractionManager(context, storage, stats, executor, api, adService, httpRequester);
    }

    ColorTvApiClient provideColorTvApiClient(
            ConfigStore storage,
            CrashStorage crashStorage,
            AdApiClient api,
            ThreadDispatcher executor,
            LanScanner lan,
            UserProfile userProfile,
            HttpRequester httpRequester,
            LocationProvider locationProvider) {
        // Argument order differs from this method's parameters: the executor and API client come
        // first, then the config and crash stores, so a reorder here must match the
        // ColorTvApiClient constructor.
        return new ColorTvApiClient(executor, api, storage, crashStorage, lan, userProfile, httpRequester, locationProvider);
    }

    SessionTracker provideSessionTracker(ConfigStore storage, StatsStorage statsStorage, ColorTvApiClient adService, LocationProvider locationProvider) {
        return new SessionTracker(storage, statsStorage, adService, locationProvider);
    }

    RecentAdsStorage provideRecentAdsStorage() {
        return new RecentAdsStorage(context);
    }

    ShortVideoCache provideShortVideoCache(ThreadDispatcher executor) {
        return new ShortVideoCache(context, executor);
    }

    LongVideoCache provideLongVideoCache(ThreadDispatcher executor) {
        return new LongVideoCache(context, executor);
    }

    ImageCache provideImageCache(ThreadDispatcher executor) {
        return new ImageCache(context, executor);
    }

    MediaPreloader provideMediaPreloader(ShortVideoCache shortVideos, LongVideoCache longVideos) {
        return new MediaPreloader(shortVideos, longVideos);
    }

    ImageLoader provideImageLoader(ImageCache imageCache, ThreadDispatcher executor) {
        return new ImageLoader(imageCache, executor);
    }

    RecentRecommendationsStorage provideRecentRecommendationsStorage() {
        return new RecentRecommendationsStorage(context);
    }

    /**
     * The crash reporter and ColorTvApiClient both take CrashStorage, so each receives crash
     * storage from its caller.
     */
    CrashReporter provideCrashReporter(CrashStorage crashStorage, ColorTvApiClient api) {
        return new CrashReporter(crashStorage, api);
    }

    CurrencyCache provideCurrencyCache() {
        return new CurrencyCache(context);
    }

    HttpRequester provideHttpRequester() {
        return new HttpRequester();
    }

    LanScanner provideLanScanner() {
        return new LanScanner();
    }

    ResourceHelper provideResourceHelper() {
        return new ResourceHelper(context);
    }

    LocationProvider provideLocationProvider() {
        // Like provideThreadDispatcher, this goes through a factory, here
        // LocationProviderFactory.create with the application context.
        return LocationProviderFactory.create(context);
    }

    AnimationHelper provideAnimationHelper() {
        return new AnimationHelper();
    }

    KeyRepeatFilter provideKeyRepeatFilter() {
        return new KeyRepeatFilter();
    }

}
