/*
 * Handler for the Discovery Center ad. attach loads the ad by key and shows it in a featured grid
 * fragment that fills the activity content. If the ad is missing or has no items, the activity is
 * finished instead. Key presses pass through a repeat filter first and then go to the grid
 * fragment, and every pause polls currency.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.KeyEvent;

import com.valvozo.android.AppComponent;
import com.valvozo.android.ColorTvManager;

import ads.AdResponse;
import ads.KeyRepeatFilter;
import ads.SdkLog;

public class DiscoveryCenterHandler extends BaseAdActivityHandler {

    private BaseGridFragment gridFragment;
    private AdResponse discoveryAd;
    private KeyRepeatFilter keyFilter;

    public static DiscoveryCenterHandler create(String adKey) {
        DiscoveryCenterHandler delegate = new DiscoveryCenterHandler();
        delegate.setAdKey(adKey);
        return delegate;
    }

    @Override
    public void attach(Activity activity) {
        super.attach(activity);
        keyFilter = AppComponent.ComponentHolder.getInstance().getKeyRepeatFilter();
        discoveryAd = getAd();

        // A null ad and an ad with an empty item list are treated the same way: both finish the
        // activity.
        if (discoveryAd != null && !discoveryAd.getItems().isEmpty()) {
            showGridFragment();
        } else {
            SdkLog.logError("Discovery Center ad was not available");
            activity.finish();
        }
    }

    private void showGridFragment() {
        FragmentManager fm = activity.getFragmentManager();
        // After recreation the fragment manager may already hold the grid, so a second one is not
        // added and the restored one takes the keys.
        Fragment existingFragment = fm.findFragmentByTag("grid_center_fragment");
        if (existingFragment == null) {
            addGridFragment(fm);
        } else {
            gridFragment = (BaseGridFragment) existingFragment;
        }
    }

    private void addGridFragment(FragmentManager fm) {
        // Replacing android.R.id.content puts the grid over the whole content area. The tag lets
        // showGridFragment find it again after recreation.
        gridFragment = FeaturedGridFragment.newInstance(discoveryAd);
        fm.beginTransaction()
                .replace(android.R.id.content, gridFragment, "grid_center_fragment")
                .commit();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Currency is polled on every pause, after the base no-op.
        ColorTvManager.pollCurrency();
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        // Drops the fragment reference once the ad is closed.
        gridFragment = null;
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Presses within 350 ms of the previous one are dropped first.
        return (keyFilter.consumeKeyPress(event, 350L)) || gridFragment.handleKeyEvent(event) || super.handleKeyEvent(event);
    }
}
