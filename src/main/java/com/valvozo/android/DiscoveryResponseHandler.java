/*
 * Receives the featured-item fetch started by AdLoadCallback.loadFeaturedContent. If the answer is
 * an ad whose app is not installed, that ad becomes the featured item of the main ad, and with
 * autoShow its background image is queued. Whatever the outcome, storeBaseAd then stores the main
 * ad and releases the fetch's slot, so a failed featured fetch never fails the main load.
 */
package com.valvozo.android;

import java.io.IOException;

import org.json.JSONException;

import ads.AdFilter;
import ads.AdResponse;
import ads.BaseResponse;
import ads.HttpResponse;
import ads.ResponseListener;
import ads.ThreadDispatcher;

import static com.valvozo.android.ColorTvManager.adCallbacks;
import static com.valvozo.android.ColorTvManager.appContext;
import static com.valvozo.android.ColorTvManager.autoShow;
import static com.valvozo.android.ColorTvManager.instance;
import static com.valvozo.android.ColorTvSdk.isDebugMode;

class DiscoveryResponseHandler extends ResponseListener {
    final AdLoadCallback outer;

    DiscoveryResponseHandler(AdLoadCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(HttpResponse response) {
        try {
            if (response.isSuccessful()) {
                BaseResponse discoveryResponse = BaseResponse.create(response.getJson());
                if (discoveryResponse instanceof AdResponse) {
                    AdResponse discoveryAd = (AdResponse) discoveryResponse;
                    if (autoShow) {
                        // The background slot is taken before storeBaseAd releases the featured
                        // slot, so the count cannot reach zero and report a load before the image
                        // finishes.
                        scheduleBackground(discoveryAd);
                    }
                    // removeIfInstalled returning true leaves the main ad without a featured item.
                    if (!AdFilter.removeIfInstalled(appContext, instance.adService, discoveryAd.getAd())) {
                        outer.ad.setFeaturedItem(discoveryAd.getAd());
                    }
                }
            }
        } catch (JSONException | IOException e) {
            if (isDebugMode()) {
                e.printStackTrace();
            }
        }
        storeBaseAd();
    }

    @Override
    public void onException(Exception e) {
        storeBaseAd();
    }

    /**
     * The store and the slot release run on every path, including errors, non-2xx responses and
     * transport failures.
     */
    private void storeBaseAd() {
        ColorTvManager.scheduleExpiry(outer.placement, outer.ad, instance.adStorage, adCallbacks);
        instance.adStorage.put(outer.placement, outer.ad);
        outer.onPendingDone();
    }

    private void scheduleBackground(final AdResponse ad) {
        // Incremented on this thread before dispatch, ahead of the release in storeBaseAd.
        outer.pendingCount.incrementAndGet();
        instance.executor.execute(ThreadDispatcher.ThreadType.NEW, new DiscoveryBackgroundTask(this, ad));
    }
}
