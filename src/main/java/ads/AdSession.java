/*
 * Holds one ad response, with state derived from it, and decides when the ad may be closed. setAd
 * must run first, since every other accessor reads the stored response or its ad. setAd also
 * caches whether a click-through markup URL exists and creates the skip countdown. canClose
 * combines an explicit override, the absence of a countdown and the countdown being idle.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;

import com.valvozo.android.AdInteractionManager;
import com.valvozo.android.AppComponent;
import com.valvozo.android.ColorTvManager;
import com.valvozo.android.ItemType;

public class AdSession {
    private AdResponse ad;
    private AdResponse.Ad adInfo;
    private boolean hasClickThrough;
    private boolean shown = false;
    private Countdown timer;
    private boolean allowClose;

    public void setAd(AdResponse response) {
        this.ad = response;
        adInfo = ad.getAd();
        hasClickThrough = !TextUtils.isEmpty(ad.getAd().getMarkupUrl());

        // A countdown exists only when skip seconds are positive and the ad has a click-through
        // URL or is an engagement. For example, 5 seconds on an engagement gives a 5-second
        // countdown, while 0 seconds leaves the timer null so canClose is true at once.
        if (ad.getSecondsToSkip() > 0 && (hasClickThroughUrl() || isEngagement())) {
            timer = new Countdown();
            timer.setDuration(ad.getSecondsToSkip());
        }
    }

    /**
     * Hands the ad to the interaction manager with the redirect callback, then records the showing
     * for wasShown.
     */
    public void show(Activity activity, AdInteractionManager.RedirectCallback redirectCallback) {
        AppComponent.ComponentHolder.getInstance().getAdInteractionManager().handleClickWithCallback(activity, adInfo, redirectCallback);
        shown = true;
    }

    public void hideOverlay() {
        ColorTvManager.pollCurrency();
    }

    public AdResponse getAd() {
        return ad;
    }

    public AdResponse.Ad getAdInfo() {
        return adInfo;
    }

    public boolean hasClickThroughUrl() {
        return hasClickThrough;
    }

    public boolean isEngagement() {
        return ItemType.ENGAGEMENT.equals(ad.getItemType());
    }

    public boolean isInterstitial() {
        return ItemType.INTERSTITIAL.equals(ad.getItemType());
    }

    public boolean hasActionPanel() {
        return adInfo.getActionButton() != null &&
                adInfo.getActionButton().isClickToAppStore();
    }

    public boolean hasEngagementFlags() {
        ActionButton actionButton = adInfo.getActionButton();
        return actionButton != null && (actionButton.isClickToEmail() || actionButton.isClickToCall() || actionButton.isClickToSms());
    }

    public void close() {
        // Allow close immediately for interstitials, but not for engagements
        if (isInterstitial()) {
            timer = null;
        }
    }

    public boolean canClose() {
        // Any one condition allows closing. An engagement keeps its skip timer after close().
        return allowClose || timer == null || timer.isIdle();
    }

    public boolean wasShown() {
        return shown;
    }

    public Countdown getTimer() {
        return timer;
    }

    public void setAllowClose(boolean allowClose) {
        this.allowClose = allowClose;
    }
}
