/*
 * Shows the recommendation grid cached for a placement, picking a TV or non-TV fragment layout.
 * start() refuses a second launch while one is flagged as playing. onCreate reads the response
 * from the shared storage and finishes at once when there is none or it has no items. On a real
 * close, onDestroy removes the cached response and notifies the manager. Key and touch events go
 * first to any overlay, then to the grid fragment.
 */
package com.valvozo.android.ui;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valvozo.android.AppComponent;
import com.valvozo.android.ColorTvManager;
import com.valvozo.android.storage.RecentRecommendationsStorage;

import ads.KeyRepeatFilter;
import ads.OverlayManager;
import ads.RecommendationsResponse;
import ads.SdkInitializer;
import ads.SdkLog;

public class ContentRecommendationActivity extends LegacyDestroyAwareActivity {
    private BaseGridFragment gridFragment;
    private KeyRepeatFilter keyHandler;
    private RecommendationsResponse recommendation;
    private RecentRecommendationsStorage storage;
    private String placement;

    /**
     * Set in start() and cleared in onDestroy, so one screen at a time can be requested.
     */
    private static boolean isPlaying = false;

    public static void start(@NonNull final String placement, @NonNull final Context context) {
        if (!isPlaying) {
            isPlaying = true;
            final Intent intent = new Intent(context, ContentRecommendationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("placement", placement);
            context.startActivity(intent);
        } else {
            SdkLog.logWarning("Content recommendation is already being played");
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the component lookups below, which depend on the SDK being initialized.
        SdkInitializer.initialize(this);
        keyHandler = AppComponent.ComponentHolder.getInstance().getKeyRepeatFilter();
        placement = getIntent().getStringExtra("placement");
        storage = AppComponent.ComponentHolder.getInstance().getRecentRecommendationsStorage();
        // storage.get returns null when the entry is missing, expired or unparsable.
        recommendation = storage.get(placement);
        if (null != recommendation && !recommendation.getItems().isEmpty()) {
            showFragment();
        } else {
            SdkLog.logError("Recommendation Center was not available");
            finish();
        }
    }

    private void showFragment() {
        final FragmentManager fragmentManager = getFragmentManager();
        // After recreation the fragment manager may still hold the grid under this tag; reusing it
        // keeps a second copy from being added.
        gridFragment =
                (BaseGridFragment) fragmentManager.findFragmentByTag("grid_center_fragment");

        if (null == gridFragment) {
            // TV devices get the featured grid and other devices the center grid, both built from
            // the same response.
            gridFragment = ColorTvManager.isTvDevice() ?
                    FeaturedGridFragment.newInstance(recommendation)
                    : CenterGridFragment.newInstance(recommendation);
            commitFragment(fragmentManager);
        }
    }

    private void commitFragment(@NonNull final FragmentManager fragmentManager) {
        // Placing the fragment in android.R.id.content makes it the whole screen without a
        // separate layout for the activity.
        fragmentManager
                .beginTransaction()
                .replace(android.R.id.content, gridFragment, "grid_center_fragment")
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen recreated for a configuration change keeps its recommendation and is not closed.
        if (!isChangingConfigurations()) {
            // If removeAndRemember was already called for this placement, the storage skips this
            // removal and just resets its marker.
            storage.remove(placement);
            ColorTvManager.notifyContentClosed(placement);
        }
        storage = null;
        // Cleared even on a configuration change; the recreated activity does not go through
        // start().
        isPlaying = false;
        System.gc();
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull final KeyEvent event) {
        // The repeat filter runs with a 300 ms argument; a key it consumes never reaches the grid
        // fragment.
        return OverlayManager.isOverlayShowing() ||
                keyHandler.consumeKeyPress(event, 300L) ||
                gridFragment.handleKeyEvent(event) ||
                super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull final MotionEvent ev) {
        // Touches go to the fragment only when no overlay is showing, and to the default dispatch
        // only when the fragment does not handle them.
        return OverlayManager.isOverlayShowing() ||
                gridFragment.handleTouchEvent(ev) ||
                super.dispatchTouchEvent(ev);
    }
}
