/*
 * Passes each image-load completion back to the owning AdLoadCallback, so that one of its pending
 * slots is released.
 */
package com.valvozo.android;

import ads.ImageLoader;

class AdImageCallback implements ImageLoader.CompletionCallback {
    final AdLoadCallback outer;

    AdImageCallback(AdLoadCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onComplete() {
        outer.onPendingDone();
    }
}
