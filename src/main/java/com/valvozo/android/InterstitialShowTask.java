/*
 * Dispatched by AdLoadCallback.loadAdAsync on a new thread. It preloads media for the stored ad's
 * item and reports back through an ImageLoadCallback.
 */
package com.valvozo.android;

import static com.valvozo.android.ColorTvManager.instance;

class InterstitialShowTask implements Runnable {
    final AdLoadCallback outer;

    InterstitialShowTask(AdLoadCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        instance.videoLoader.preloadMedia(outer.ad.getAd(), new ImageLoadCallback(this));
    }
}
