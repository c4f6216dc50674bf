/*
 * Handler for a single ad shown in one activity. attach loads the ad into an AdSession and sets
 * the single-ad layout. It then shows a video fragment first when the ad has a click-through URL,
 * and otherwise goes straight to the native interstitial or engagement fragment. If the activity
 * is recreated and the container already holds a fragment, the fragments are found by tag instead.
 * Clicking the native ad or pausing the video opens the subscription step, either as the session's
 * action panel or as a subscription fragment. Back then dismisses it and resumes the video or
 * native ad.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.valvozo.android.AdInteractionManager;
import com.valvozo.android.R;

import ads.ActionButton;
import ads.AdResponse;
import ads.AdSession;
import ads.BaseNativeFragment;
import ads.NativeEngagementFragment;
import ads.NativeInterstitialFragment;
import ads.SdkLog;
import ads.SubscriptionFragment;
import ads.VideoFragment;

public class SingleAdHandler extends BaseAdActivityHandler {

    /**
     * Each fragment field is set when its fragment is created or restored and stays null
     * otherwise, which is why the isAdded checks test for null first.
     */
    private VideoFragment videoFragment;
    private SubscriptionFragment subscriptionFragment;
    private BaseNativeFragment singleAdFragment;
    /**
     * Created anew in prepareAd. It holds the ad and answers the questions that choose the
     * fragments and decide whether back may close.
     */
    private AdSession adController;

    /**
     * Shared by new and restored native fragments. It pauses the ad only when the ad has
     * engagement flags, then opens the subscription step without a video callback.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (adController.hasEngagementFlags()) {
                singleAdFragment.pauseAd();
            }
            showSubscription(null);
        }
    };

    public static BaseAdActivityHandler create(String adKey) {
        BaseAdActivityHandler delegate = new SingleAdHandler();
        delegate.setAdKey(adKey);
        return delegate;
    }

    @Override
    public void attach(Activity activity) {
        super.attach(activity);

        // An ad that is not available finishes the activity, and nothing is shown.
        if (prepareAd(activity)) {
            return;
        }

        showAd();
    }

    /**
     * Returns true when attach should stop. A null ad or one with no items finishes the activity
     * and leaves the content view unset.
     */
    private boolean prepareAd(Activity activity) {
        boolean shouldFinish = true;
        adController = new AdSession();

        AdResponse ad = getAd();
        if (ad != null && ad.getItems().size() >= 1) {
            adController.setAd(ad);
            shouldFinish = false;
            activity.setContentView(R.layout.color_tv_activity_single_ad);
        } else {
            SdkLog.logError("Ad was not available");
            activity.finish();
        }

        return shouldFinish;
    }


    private void showAd() {
        // A fragment already in the container means the activity was recreated.
        if (!hasLayoutFragment()) {
            if (adController.hasClickThroughUrl()) {
                showVideoFragment();
            } else {
                showSingleAd();
            }
        } else {
            restoreFragments();
        }
    }

    private boolean hasLayoutFragment() {
        return activity.getFragmentManager().findFragmentById(R.id.layoutFragment) != null;
    }

    /**
     * The subscription fragment is restored first, so the video and native restores can see it and
     * stay paused behind it.
     */
    private void restoreFragments() {
        restoreSubscriptionFragment();
        restoreVideoFragment();
        restoreSingleAdFragment();
    }

    private void restoreSubscriptionFragment() {
        Fragment fragmentByTag = activity.getFragmentManager().findFragmentByTag("SubscriptionFragment");
        if (fragmentByTag != null) {
            subscriptionFragment = (SubscriptionFragment) fragmentByTag;
        }
    }

    private void restoreVideoFragment() {
        Fragment fragmentByTag = activity.getFragmentManager().findFragmentByTag("VideoFragment");
        if (fragmentByTag != null) {
            videoFragment = (VideoFragment) fragmentByTag;
            // A restored fragment is a new instance, so its button config, countdown and callback
            // are set again.
            configureVideoFragment();
            if (subscriptionFragment != null) {
                videoFragment.setPausedByFocus(true);
            }
        }
    }

    private void restoreSingleAdFragment() {
        Fragment fragmentByTag = activity.getFragmentManager().findFragmentByTag("SingleAdFragment");
        if (fragmentByTag != null) {
            singleAdFragment = (BaseNativeFragment) fragmentByTag;
            singleAdFragment.setClickListener(clickListener);
            if (subscriptionFragment != null) {
                singleAdFragment.setPendingShow(true);
            }
        }
    }

    private void showVideoFragment() {
        // Configured before commit, so the fragment has its callbacks when the transaction runs.
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        videoFragment = VideoFragment.newInstance(adKey);
        configureVideoFragment();
        transaction.replace(R.id.layoutFragment, videoFragment, "VideoFragment");
        transaction.commit();
    }

    private void configureVideoFragment() {
        ActionButton config = adController.getAdInfo().getActionButton();
        // Zero coordinates are filled in on the same object, so the return value is not needed.
        // Example: x 0, y 300 becomes x 1475, y 300.
        applySizeDefaults(config);

        videoFragment.setActionButtonConfig(config);
        videoFragment.setCountdown(adController.getTimer());
        videoFragment.setCallback(new VideoFragment.VideoCallback() {
            @Override
            public void onFinished() {
                // When the video ends, the session is closed and the native ad follows, unless the
                // activity is already finishing.
                adController.close();
                if (!activity.isFinishing()) {
                    showSingleAd();
                }
            }

            @Override
            public void onPaused() {
                // For engagement ads a blurred screenshot covers the paused video. The
                // subscription step gets a callback that restarts play if the redirect fails.
                videoFragment.pause();
                if (adController.hasEngagementFlags()) {
                    videoFragment.showBlurredScreenshot();
                }
                showSubscription(createVideoCallback());
            }
        });
    }

    private ActionButton applySizeDefaults(ActionButton config) {
        if (config != null) {
            if (config.getXPosition() == 0) {
                config.setXPosition(1475);
            }
            if (config.getYPosition() == 0) {
                config.setYPosition(950);
            }
        }

        return config;
    }

    /**
     * onSuccess does nothing; only a failed redirect restarts the video.
     */
    public AdInteractionManager.RedirectCallback createVideoCallback() {
        return new AdInteractionManager.RedirectCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                videoFragment.play();
            }
        };
    }

    /**
     * video is null when the request comes from the native ad click.
     */
    public void showSubscription(AdInteractionManager.RedirectCallback video) {
        if (adController.hasActionPanel()) {
            adController.show(activity, video);
        } else {
            showSubscriptionFragment();
        }
    }

    private void showSubscriptionFragment() {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        subscriptionFragment = SubscriptionFragment.newInstance(adController.getAdInfo());
        // add rather than replace keeps the video or native fragment underneath it in the same
        // container.
        transaction.add(R.id.layoutFragment, subscriptionFragment, "SubscriptionFragment");
        transaction.commit();
    }

    private boolean isSubscriptionAdded() {
        return subscriptionFragment != null && subscriptionFragment.isAdded();
    }

    private void showSingleAd() {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        setupSingleAd();
        // An unsupported ad type has no fragment, and setupSingleAd has finished the activity.
        if (singleAdFragment != null) {
            transaction.replace(R.id.layoutFragment, singleAdFragment, "SingleAdFragment");
            transaction.commit();
        }
    }

    private void setupSingleAd() {
        singleAdFragment = pickAdFragment();

        if (singleAdFragment != null) {
            singleAdFragment.setCountdown(adController.getTimer());
            singleAdFragment.setClickListener(clickListener);
        } else {
            SdkLog.logError("Unsupported action type");
            activity.finish();
        }
    }

    private BaseNativeFragment pickAdFragment() {
        BaseNativeFragment fragment = null;

        // Interstitial wins when both checks hold. When neither holds, the result is null.
        if (adController.isInterstitial()) {
            fragment = NativeInterstitialFragment.create(adController.getAd());
        } else if (adController.isEngagement()) {
            fragment = NativeEngagementFragment.create(adController.getAd());
        }

        return fragment;
    }

    @Override
    public void closeActivity() {
        // Finishes only while a subscription fragment is added and awaiting a response; otherwise
        // nothing happens, and the base overlay dismissal is not used.
        if (isSubscriptionAdded() && subscriptionFragment.isAwaitingResponse()) {
            activity.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once the session reports it was shown, leaving the activity hides the overlay and
        // finishes the activity.
        if (adController.wasShown()) {
            adController.hideOverlay();
            activity.finish();
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        boolean handled = false;

        // Any key hides the native ad's timer.
        if (singleAdFragment != null && singleAdFragment.isAdded()) {
            singleAdFragment.hideTimer();
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back pressed during the video, with no subscription on screen, marks the ad as not
            // watched for onAdClosed.
            if (isVideoAdded() && !isSubscriptionAdded()) {
                activity.getIntent().putExtra("adWatchedExtraKey", false);
            }
        }

        // While the subscription is added, back is always consumed: it stops an active voice
        // overlay if there is one, and otherwise dismisses the subscription.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isSubscriptionAdded()) {
            if (subscriptionFragment.isVoiceOverlayShown()) {
                subscriptionFragment.stopVoiceRecognition();
            } else {
                handleBack();
            }
            handled = true;
        } else {
            // Otherwise back is consumed while the session does not allow closing, which keeps the
            // activity open. Other keys fall through to the base, which returns false.
            handled = (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !adController.canClose()) || super.handleKeyEvent(event);
        }

        return handled;
    }

    private void handleBack() {
        // The video takes precedence over the native fragment.
        if (isVideoAdded()) {
            dismissSubscription();
        } else if (isSingleAdShowing()) {
            closeSingleAd();
        }
    }

    private boolean isVideoAdded() {
        return videoFragment != null && videoFragment.isAdded();
    }

    public boolean isSingleAdShowing() {
        return singleAdFragment != null && singleAdFragment.isAdded();
    }

    private void dismissSubscription() {
        // A subscription awaiting a response ends the video ad: closing is allowed and the next
        // video finish closes the activity.
        if (subscriptionFragment.isAwaitingResponse()) {
            endVideoAd();
        }
        videoFragment.hideBlurredScreenshot();
        // For a finished video, the finish handling runs again. With endVideoAd's callback this
        // finishes the activity; with the original callback it shows the native ad.
        if (!videoFragment.isFinished()) {
            videoFragment.play();
        } else {
            videoFragment.onVideoFinished();
        }
        removeSubscriptionFragment();
    }

    private void removeSubscriptionFragment() {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.remove(subscriptionFragment);
        transaction.commit();
    }

    private void endVideoAd() {
        adController.setAllowClose(true);
        videoFragment.setCallback(new VideoFragment.VideoCallback() {
            @Override
            public void onFinished() {
                activity.finish();
            }

            @Override
            public void onPaused() {
            }
        });
        videoFragment.hideActionButton();
    }

    private void closeSingleAd() {
        removeSubscriptionFragment();
        singleAdFragment.resumeAd();
        // The field still refers to the removed fragment, and its awaiting state decides whether
        // the activity finishes.
        if (subscriptionFragment.isAwaitingResponse()) {
            activity.finish();
        }
    }
}
