/*
 * Passes the asset-preload completion from ContentLoadCallback.loadVideo back to it, releasing
 * that preload's pending slot.
 */
package com.valvozo.android;

import ads.MediaPreloader;

class VideoLoadCallback implements MediaPreloader.PreloadListener {
    final ContentLoadCallback outer;

    VideoLoadCallback(ContentLoadCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onComplete() {
        outer.onPendingDone();
    }
}
