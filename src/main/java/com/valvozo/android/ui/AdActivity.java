/*
 * Full-screen host for one ad at a time, choosing a handler by the item type passed in the launch
 * intent and forwarding its lifecycle, key and permission events to that handler. start() launches
 * it only while no other instance is flagged as playing, and onDestroy clears that flag. The
 * handler is told the ad closed on each destroy except one caused by a configuration change. Keys
 * go first to any overlay, then to the handler, then to the default handling.
 */
package com.valvozo.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.valvozo.android.ItemType;

import ads.OverlayManager;
import ads.SdkLog;

public class AdActivity extends LegacyDestroyAwareActivity {
    /**
     * Intent extra key, equal to the simple name of ItemType.
     */
    public static String itemTypeExtra = ItemType.class.getSimpleName();
    public static String placementExtra = "placement";

    /**
     * Handler for the current item type, set in onCreate and cleared once the ad is closed.
     */
    private BaseAdActivityHandler strategy;
    private PermissionListener permissionListener;
    private static boolean isPlaying = false; //Only one AdActivity is allowed at a time

    public interface PermissionListener {
        void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void start(@NonNull final ItemType itemType,
                             @NonNull final String placement,
                             @NonNull final Context context) {
        // The flag is set before the activity exists and cleared only in onDestroy, so a second
        // start in between is refused with a warning.
        if (!isPlaying) {
            isPlaying = true;
            final Intent intent = new Intent(context, AdActivity.class);
            // Needed because the caller may pass a non-activity context, which cannot start an
            // activity without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Sent as the ordinal, so the order of ItemType's constants must match on both ends.
            intent.putExtra(itemTypeExtra, itemType.ordinal());
            intent.putExtra(placementExtra, placement);
            context.startActivity(intent);
        } else {
            SdkLog.logWarning(
                    "An ad is currently being played, " +
                    "ad for placement: " + placement + " not shown"
            );
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ItemType itemType =
                ItemType.fromOrdinal(getIntent().getIntExtra(itemTypeExtra, -1));
        final String placement = getIntent().getStringExtra(placementExtra);
        // INTERSTITIAL and ENGAGEMENT share one handler; any other type finishes without setting a
        // handler.
        switch (itemType) {
            case DISCOVERY_CENTER:
                strategy = DiscoveryCenterHandler.create(placement); break;
            case INTERSTITIAL:
            case ENGAGEMENT:
                strategy = SingleAdHandler.create(placement); break;
            case VIDEO:
                strategy = VideoAdHandler.create(placement); break;
            default:
                finish();
                return;
        }
        SdkLog.logDebug("Strategy: " + strategy);
        // Attached only after the handler is chosen and the activity is created, so the handler
        // can work with this activity.
        strategy.attach(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared on every destroy, configuration changes included, so start() is open again once
        // this instance is gone.
        isPlaying = false;
        if (null != strategy && !isChangingConfigurations()) {
            // onAdClosed runs on every destroy but one for a configuration change, whose recreated
            // activity shows the same ad again.
            strategy.onAdClosed();
            // Dropping the handler keeps onAdClosed from running again for this instance.
            strategy = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        strategy.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen hands control to the handler's closeActivity, not only to pause
        // handling.
        strategy.closeActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        strategy.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        strategy.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        strategy.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull final KeyEvent event) {
        // A visible overlay swallows every key; the handler sees a key only when no overlay is
        // shown, and the default dispatch runs only when the handler returns false.
        return OverlayManager.isOverlayShowing() ||
                strategy.handleKeyEvent(event) ||
                super.dispatchKeyEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String permissions[],
                                           @NonNull final int[] grantResults) {
        // Results are dropped when no listener is set; only the latest listener from
        // setPermissionListener receives them.
        if (null != permissionListener)
            permissionListener.onPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setPermissionListener(final PermissionListener listener) {
        permissionListener = listener;
    }
}
