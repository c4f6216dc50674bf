/*
 * Ends the media preload started by InterstitialShowTask. Both download and failure release the
 * slot that AdLoadCallback.loadAdAsync took, so a failed preload does not stall the loaded notice.
 */
package com.valvozo.android;

import ads.VideoCache;

class ImageLoadCallback implements VideoCache.VideoCallback {
    final InterstitialShowTask outer;

    ImageLoadCallback(InterstitialShowTask outer) {
        this.outer = outer;
    }

    @Override
    public void onDownloaded(String url) {
        outer.outer.onPendingDone();
    }

    @Override
    public void onFailed(String url) {
        outer.outer.onPendingDone();
    }
}
