/*
 * Receives the result of the VAST fetch started by AdLoadCallback.loadDiscoveryAd. On success it
 * stores the returned ad under the placement, may start a media preload, and releases the VAST
 * slot. On error it reports the error code and message from the fetch.
 */
package com.valvozo.android;

import com.valvozo.android.ColorTvError.ErrorCode;

import ads.AdLoadListener;
import ads.AdResponse;

import static com.valvozo.android.ColorTvManager.adCallbacks;
import static com.valvozo.android.ColorTvManager.autoShow;
import static com.valvozo.android.ColorTvManager.instance;
import static com.valvozo.android.ColorTvManager.scheduleExpiry;

class AdResponseHandler implements AdLoadListener {
    final AdLoadCallback outer;

    AdResponseHandler(AdLoadCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onAdLoaded(AdResponse response) {
        // Expiry is scheduled from the original ad's validity, while the stored value is the VAST
        // response.
        scheduleExpiry(outer.placement, outer.ad, instance.adStorage, adCallbacks);
        instance.adStorage.put(outer.placement, response);
        if (autoShow) {
            // loadAdAsync takes its slot before the VAST slot is released on the next line, so the
            // count cannot reach zero before the preload ends.
            outer.loadAdAsync();
        }
        outer.onPendingDone();
    }

    @Override
    public void onError(ErrorCode code, String message) {
        // onAdError also clears the placement's loading mark, so a later load can fetch again.
        ColorTvManager.onAdError(outer.placement, code, message);
    }
}
