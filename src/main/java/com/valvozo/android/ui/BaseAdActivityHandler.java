/*
 * Base class for the per-activity ad handlers. The host activity calls attach, which initializes
 * the SDK, fetches the recent-ads store and starts the session tracker. It then forwards lifecycle
 * and key events, and calls onAdClosed at the end, which removes this handler's ad from the store
 * and stops the tracker. The ad is looked up by adKey, so setAdKey must run before attach.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.valvozo.android.AppComponent;
import com.valvozo.android.ColorTvManager;
import com.valvozo.android.storage.RecentAdsStorage;

import ads.AdResponse;
import ads.OverlayManager;
import ads.SdkInitializer;

public abstract class BaseAdActivityHandler {

    protected Activity activity;
    protected String adKey;
    protected RecentAdsStorage adStorage;

    public void attach(Activity activity) {
        this.activity = activity;
        SdkInitializer.initialize(activity);
        adStorage = AppComponent.ComponentHolder.getInstance().getRecentAdsStorage();
        AppComponent.ComponentHolder.getInstance().getSessionTracker().start();
    }

    /**
     * The intent is read before activity is cleared. After this call activity is null, so
     * closeActivity and any subclass code that uses activity must not run.
     */
    public void onAdClosed() {
        Intent intent = activity.getIntent();
        activity = null;

        // With no extras the ad counts as not watched. With extras but no flag, getBoolean's
        // default of true counts it as watched.
        boolean adWatched = intent.getExtras() != null && intent.getExtras().getBoolean("adWatchedExtraKey", true);

        // Remove ad from storage
        adStorage.remove(adKey);

        ColorTvManager.onAdClosed(adKey, adWatched);
        AppComponent.ComponentHolder.getInstance().getSessionTracker().stop();
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void closeActivity() {
        OverlayManager.dismissOverlay(activity);
    }

    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    /**
     * Returns null when the store holds nothing for adKey, and the subclasses check for that.
     */
    public AdResponse getAd() {
        return adStorage.get(adKey);
    }
}
