/*
 * Declares the application's dependency graph: one injection entry point for ColorTvManager plus
 * getters for shared services, with ComponentHolder keeping one built graph in a static field. The
 * graph comes from a ColorTvSdkComponent builder given an AppModule over the caller's context, and
 * later callers reach it through getInstance.
 */
package com.valvozo.android;

import android.content.Context;

import com.valvozo.android.storage.ConfigStore;
import com.valvozo.android.storage.CurrencyCache;
import com.valvozo.android.storage.RecentAdsStorage;
import com.valvozo.android.storage.RecentRecommendationsStorage;

import ads.AnimationHelper;
import ads.CrashReporter;
import ads.HttpRequester;
import ads.ImageCache;
import ads.ImageLoader;
import ads.KeyRepeatFilter;
import ads.LongVideoCache;
import ads.ResourceHelper;
import ads.SessionTracker;
import ads.ShortVideoCache;
import ads.ThreadDispatcher;

public interface AppComponent {

    void inject(ColorTvManager colorTvManager);

    AdInteractionManager getAdInteractionManager();

    ConfigStore getConfigStore();

    ThreadDispatcher getThreadDispatcher();

    SessionTracker getSessionTracker();

    RecentAdsStorage getRecentAdsStorage();

    RecentRecommendationsStorage getRecentRecommendationsStorage();

    LongVideoCache getLongVideoCache();

    ShortVideoCache getShortVideoCache();

    ImageCache getImageCache();

    ImageLoader getImageLoader();

    CrashReporter getCrashReporter();

    CurrencyCache getCurrencyCache();

    HttpRequester getHttpRequester();

    ResourceHelper getResourceHelper();

    AnimationHelper getAnimationHelper();

    KeyRepeatFilter getKeyRepeatFilter();

    /**
     * Holds the shared component, which is built on the first request that passes a context.
     */
    class ComponentHolder {

        /**
         * Null until getOrCreate runs once; getInstance returns null before that.
         */
        private static AppComponent sInstance;

        /**
         * Never creates the component, so callers must have called getOrCreate first.
         */
        public static AppComponent getInstance() {
            return sInstance;
        }

        public static AppComponent getOrCreate(Context context) {
            // Only the first call's context is used; later calls return the existing component and
            // ignore their argument.
            if (sInstance == null) {
                sInstance = ColorTvSdkComponent
                        .builder()
                        .setColorTvSdkModule(new AppModule(context))
                        .build();
            }
            return sInstance;
        }
    }
}
