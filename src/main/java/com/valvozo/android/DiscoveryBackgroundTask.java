/*
 * Runs on a new thread to load the featured ad's background image. It reports through
 * AdLoadCallback's shared imageCallback, which releases the slot taken in
 * DiscoveryResponseHandler.scheduleBackground.
 */
package com.valvozo.android;

import ads.AdResponse;

import static com.valvozo.android.ColorTvManager.instance;

class DiscoveryBackgroundTask implements Runnable {
    final DiscoveryResponseHandler outer;
    final AdResponse ad;

    DiscoveryBackgroundTask(DiscoveryResponseHandler outer, AdResponse ad) {
        this.outer = outer;
        this.ad = ad;
    }

    @Override
    public void run() {
        instance.imageLoader.loadItemImages(ad, "backgroundUrl", outer.outer.imageCallback);
    }
}
