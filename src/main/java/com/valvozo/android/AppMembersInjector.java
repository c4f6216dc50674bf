/*
 * Injects ten collaborators into an already built ColorTvManager by writing its fields directly.
 * Each collaborator comes from a Lazy holder kept since construction, and onResult calls get on
 * every holder in a fixed order, once per injection. Because the target's fields are assigned
 * rather than passed to a constructor, the manager must exist before onResult, and its fields stay
 * unset until onResult returns.
 */
package com.valvozo.android;

import com.valvozo.android.storage.ConfigStore;
import com.valvozo.android.storage.RecentAdsStorage;
import com.valvozo.android.storage.RecentRecommendationsStorage;
import com.valvozo.android.storage.UserProfile;

import ads.ImageLoader;
import ads.Lazy;
import ads.MediaPreloader;
import ads.ResultCallback;
import ads.SessionTracker;
import ads.ThreadDispatcher;

/**
 * Injects the members of {@link ColorTvManager}.
 */
public final class AppMembersInjector implements ResultCallback<ColorTvManager> {
  private final Lazy<ConfigStore> configStoreProvider;

  private final Lazy<ThreadDispatcher> threadDispatcherProvider;

  private final Lazy<ColorTvApiClient> colorTvApiClientProvider;

  private final Lazy<SessionTracker> sessionTrackerProvider;

  private final Lazy<RecentAdsStorage> recentAdsStorageProvider;

  private final Lazy<RecentRecommendationsStorage> recentRecommendationsStorageProvider;

  private final Lazy<UserProfile> userProfileProvider;

  private final Lazy<AdInteractionManager> adInteractionManagerProvider;

  private final Lazy<MediaPreloader> mediaPreloaderProvider;

  private final Lazy<ImageLoader> imageLoaderProvider;

  public AppMembersInjector(
      Lazy<ConfigStore> configStoreProvider,
      Lazy<ThreadDispatcher> threadDispatcherProvider,
      Lazy<ColorTvApiClient> colorTvApiClientProvider,
      Lazy<SessionTracker> sessionTrackerProvider,
      Lazy<RecentAdsStorage> recentAdsStorageProvider,
      Lazy<RecentRecommendationsStorage> recentRecommendationsStorageProvider,
      Lazy<UserProfile> userProfileProvider,
      Lazy<AdInteractionManager> adInteractionManagerProvider,
      Lazy<MediaPreloader> mediaPreloaderProvider,
      Lazy<ImageLoader> imageLoaderProvider) {
    // The asserts are checked only with assertions enabled; otherwise a null holder is stored and
    // fails only when onResult calls get on it.
    assert configStoreProvider != null;
    this.configStoreProvider = configStoreProvider;
    assert threadDispatcherProvider != null;
    this.threadDispatcherProvider = threadDispatcherProvider;
    assert colorTvApiClientProvider != null;
    this.colorTvApiClientProvider = colorTvApiClientProvider;
    assert sessionTrackerProvider != null;
    this.sessionTrackerProvider = sessionTrackerProvider;
    assert recentAdsStorageProvider != null;
    this.recentAdsStorageProvider = recentAdsStorageProvider;
    assert recentRecommendationsStorageProvider != null;
    this.recentRecommendationsStorageProvider = recentRecommendationsStorageProvider;
    assert userProfileProvider != null;
    this.userProfileProvider = userProfileProvider;
    assert adInteractionManagerProvider != null;
    this.adInteractionManagerProvider = adInteractionManagerProvider;
    assert mediaPreloaderProvider != null;
    this.mediaPreloaderProvider = mediaPreloaderProvider;
    assert imageLoaderProvider != null;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  /**
   * Receives the manager to fill; a null target is rejected before any holder is touched, so no
   * dependency is created for it.
   */
  @Override
  public void onResult(ColorTvManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Field names on ColorTvManager differ from the types: storage receives the ConfigStore,
    // executor the ThreadDispatcher, adService the ColorTvApiClient and session the
    // SessionTracker.
    instance.storage = configStoreProvider.get();
    instance.executor = threadDispatcherProvider.get();
    instance.adService = colorTvApiClientProvider.get();
    instance.session = sessionTrackerProvider.get();
    // adStorage receives the recent ads store and contentStorage the recent recommendations store.
    instance.adStorage = recentAdsStorageProvider.get();
    instance.contentStorage = recentRecommendationsStorageProvider.get();
    instance.userProfile = userProfileProvider.get();
    // contentHandler holds the AdInteractionManager and videoLoader the MediaPreloader.
    instance.contentHandler = adInteractionManagerProvider.get();
    instance.videoLoader = mediaPreloaderProvider.get();
    // If any get throws, fields assigned above stay set and the rest keep their previous values.
    instance.imageLoader = imageLoaderProvider.get();
  }

  /**
   * Returns the injector typed as a ResultCallback so it can be passed wherever a callback for
   * ColorTvManager is expected.
   */
  public static ResultCallback<ColorTvManager> create(
      Lazy<ConfigStore> configStoreProvider,
      Lazy<ThreadDispatcher> threadDispatcherProvider,
      Lazy<ColorTvApiClient> colorTvApiClientProvider,
      Lazy<SessionTracker> sessionTrackerProvider,
      Lazy<RecentAdsStorage> recentAdsStorageProvider,
      Lazy<RecentRecommendationsStorage> recentRecommendationsStorageProvider,
      Lazy<UserProfile> userProfileProvider,
      Lazy<AdInteractionManager> adInteractionManagerProvider,
      Lazy<MediaPreloader> mediaPreloaderProvider,
      Lazy<ImageLoader> imageLoaderProvider) {
    return new AppMembersInjector(configStoreProvider, threadDispatcherProvider, colorTvApiClientProvider, sessionTrackerProvider, recentAdsStorageProvider, recentRecommendationsStorageProvider, userProfileProvider, adInteractionManagerProvider, mediaPreloaderProvider, imageLoaderProvider);
  }
}
