/*
 * Abstract ad callback base whose methods all do nothing, so a subclass overrides only the
 * placement events it needs.
 */
package com.valvozo.android;

public abstract class ColorTvAdListener {
    public void onAdLoaded(String placement) {}

    public void onAdError(String placement, ColorTvError error) {}

    @Deprecated
    public void onAdClosed(String placement) {}

    public void onAdClosed(String placement, boolean watched) {}

    public void onAdExpired(String placement) {}
}
