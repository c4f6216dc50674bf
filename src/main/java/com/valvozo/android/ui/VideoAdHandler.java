/*
 * Handler for a video-only ad. attach loads the ad, creates a skip countdown when the ad has
 * seconds to skip, and puts a video fragment into the video layout; the activity finishes when the
 * video ends. Back is swallowed until the countdown goes idle. An ad with no skip time gets no
 * countdown, so back is never let through.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.view.KeyEvent;

import com.valvozo.android.R;

import ads.AdResponse;
import ads.Countdown;
import ads.SdkLog;
import ads.VideoFragment;

public class VideoAdHandler extends BaseAdActivityHandler {

    /**
     * Null when the ad has no skip time, in which case handleKeyEvent treats the countdown as
     * never finished.
     */
    private Countdown videoProgress;

    public static BaseAdActivityHandler create(String adKey) {
        BaseAdActivityHandler delegate = new VideoAdHandler();
        delegate.setAdKey(adKey);
        return delegate;
    }

    @Override
    public void attach(Activity activity) {
        super.attach(activity);

        AdResponse ad = getAd();

        // A null ad finishes the activity without setting any layout.
        if (ad != null && ad.getItems().get(0) != null) {
            if (ad.getSecondsToSkip() > 0) {
                videoProgress = new Countdown();
                videoProgress.setDuration(ad.getSecondsToSkip());
            }

            activity.setContentView(R.layout.color_tv_activity_video);

            VideoFragment fragment = VideoFragment.newInstance(adKey);
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            transaction.replace(R.id.layoutFragment, fragment);
            transaction.commit();

            // commit only schedules the transaction, so the countdown and callback set here still
            // reach the fragment before it is attached.
            fragment.setCountdown(videoProgress);
            fragment.setCallback(new VideoFragment.VideoCallback() {
                @Override
                public void onFinished() {
                    activity.finish();
                }

                @Override
                public void onPaused() {
                }
            });
        } else {
            SdkLog.logError("Video ad was not available");
            activity.finish();
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean backPressed = keyCode == KeyEvent.KEYCODE_BACK;
        boolean isProgressFinished = videoProgress != null && videoProgress.isIdle();

        // Back closes the video only once the skip countdown has ended, and then the ad counts as
        // not watched; before that, back is swallowed.
        if (activity != null && backPressed && isProgressFinished) {
            activity.getIntent().putExtra("adWatchedExtraKey", false);
        }

        // Example: back with the countdown idle returns the base's false, so the activity handles
        // back itself. Back before that, or with no countdown, returns true, and so does any other
        // key.
        return !backPressed || !isProgressFinished || super.handleKeyEvent(event);
    }
}
