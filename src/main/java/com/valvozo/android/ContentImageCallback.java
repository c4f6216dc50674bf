/*
 * Passes each image-load completion back to the owning ContentLoadCallback, releasing one of its
 * pending slots.
 */
package com.valvozo.android;

import ads.ImageLoader;

class ContentImageCallback implements ImageLoader.CompletionCallback {
    final ContentLoadCallback outer;

    ContentImageCallback(ContentLoadCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onComplete() {
        outer.onPendingDone();
    }
}
