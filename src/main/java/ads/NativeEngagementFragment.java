/*
 * Shows an engagement ad as a full-screen background image with an action button and a close
 * timer. onViewCreated binds the ad through a SubscriptionManager and loads the image behind a
 * non-dismissible overlay. Only after the image has loaded does it start auto close, the shared
 * countdown and a background blur of the image. The countdown drives the close timer until it
 * ends, and then the timer turns into a close button. pauseAd hides the controls and swaps in the
 * blurred image, resumeAd brings back the sharp one, and destruction recycles both bitmaps and
 * resets the countdown.
 */
package ads;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvozo.android.R;
import com.valvozo.android.AppComponent.ComponentHolder;
import com.valvozo.android.ui.CountdownTimerLayout;
import com.valvozo.android.ui.widgets.ActionButtonView;

public class NativeEngagementFragment extends BaseNativeFragment {
    private ActionButtonView actionButton;
    private ImageView fullscreenView;
    private CountdownTimerLayout closeTimer;
    private SubscriptionManager subscription;
    private Bitmap processedBitmap;
    private Bitmap fullscreenBitmap;
    /**
     * Set when pauseAd runs before the blur has finished, so that onBlurred applies the blurred
     * image as soon as it exists.
     */
    private boolean imageReady;
    private boolean paused = false;

    public static NativeEngagementFragment create(AdResponse response) {
        NativeEngagementFragment fragment = new NativeEngagementFragment();
        fragment.loadAdData(response);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_tv_layout_native_engagement, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bind Ad data and ensure its availability and that it can be displayed:
        subscription = new SubscriptionManager(getActivity());
        // If the manager rejects the ad, the activity ends before any view is bound.
        try {
            subscription.setAd(ad);
        } catch (IllegalArgumentException e) {
            SdkLog.logError("Error while showing engagement ad");
            getActivity().finish();
            return;
        }

        actionButton = ((ActionButtonView) view.findViewById(R.id.layoutActionButton));
        fullscreenView = (ImageView) view.findViewById(R.id.ivFullscreen);
        closeTimer = (CountdownTimerLayout) view.findViewById(R.id.layoutCloseTimer);
        setTimerLayout((CountdownTimerLayout) view.findViewById(R.id.autoCloseTimer));

        String url = subscription.getItem().getBackgroundUrl();
        OverlayManager.showOverlayNonDismissible(getActivity());
        ImageLoader imageLoader = ComponentHolder.getInstance().getImageLoader();
        imageLoader.display(url, fullscreenView, new ImageLoader.ImageListener() {
            @Override
            public void onLoaded() {
                OverlayManager.dismissOverlay(getActivity());
                // Kept as the sharp image that resumeAd puts back after a pause.
                fullscreenBitmap = ((BitmapDrawable) fullscreenView.getDrawable()).getBitmap();

                // The timers start only once the image is on screen, so the time spent loading is
                // not counted against the display time.
                startAutoClose();
                if (countdown != null) {
                    countdown.start();
                }

                BlurTask.BlurCallback listener = new BlurTask.BlurCallback() {
                    @Override
                    public void onBlurred(Bitmap bitmap) {
                        processedBitmap = bitmap;

                        // The blur runs on the network thread, so applying its result is posted to
                        // the main thread.
                        if (imageReady) {
                            ComponentHolder.getInstance().getThreadDispatcher().execute(ThreadDispatcher.ThreadType.MAIN,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            fullscreenView.setImageBitmap(processedBitmap);
                                        }
                                    });
                        }
                    }
                };
                BlurTask task = new BlurTask(getActivity(), fullscreenBitmap, listener);
                ComponentHolder.getInstance().getThreadDispatcher().execute(ThreadDispatcher.ThreadType.NETWORK, task);
            }

            @Override
            public void onFailed() {
                SdkLog.logWarning("Could not load fullscreen image");
                getActivity().finish();
            }
        });
        bindActionButton();
        // With a countdown, the close timer starts from the time the countdown has left. Without
        // one, the timer is zeroed and the close button appears at once.
        if (countdown != null) {
            closeTimer.setTotalMillis((int) countdown.getRemainingMillis());
            Countdown.CountdownListener listener = new Countdown.CountdownListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    updateProgress(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    onCloseTimerEnd();
                }
            };
            countdown.addListener(listener);
        } else {
            resetTimer();
            onCloseTimerEnd();
        }

        // Focus is enabled 600 ms after the view is created. The close timer becomes focusable
        // here only if the countdown is already over; otherwise setupCloseListeners does it when
        // the countdown ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                actionButton.setFocusable(true);
                if (countdown == null || countdown.isFinished()) {
                    closeTimer.setFocusable(true);
                }
                actionButton.requestFocus();
            }
        }, 600);

    }

    private void resetTimer() {
        closeTimer.setTotalMillis(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment owns both bitmaps and recycles them here to free their pixel memory.
        if (fullscreenBitmap != null) {
            fullscreenBitmap.recycle();
        }
        if (processedBitmap != null) {
            processedBitmap.recycle();
        }
        if (countdown != null) {
            countdown.reset();
        }
        subscription = null;
    }

    private void bindActionButton() {
        // The button content comes from the item held by the SubscriptionManager, not from ad
        // directly.
        ActionButton button = subscription.getItem().getActionButton();
        actionButton.setActionButton(button);
        actionButton.setOnClickListener(clickListener);
    }


    @Override
    public void pauseAd() {
        this.paused = true;
        hideContent();
        showImage();
    }

    private void hideContent() {
        // While the countdown is still running, the close timer stays visible during a pause; once
        // it has finished, the close button is hidden.
        if (countdown == null || countdown.isFinished()) {
            closeTimer.hideControls();
            closeTimer.setVisibility(View.GONE);
        }
        actionButton.setVisibility(View.GONE);
    }

    private void showImage() {
        if (processedBitmap != null) {
            fullscreenView.setImageBitmap(processedBitmap);
        } else {
            imageReady = true;
        }
    }

    @Override
    public void resumeAd() {
        this.paused = false;
        // A blur that finishes after the resume no longer replaces the sharp image.
        imageReady = false;
        showContent();
        fullscreenView.setImageBitmap(fullscreenBitmap);
    }

    private void showContent() {
        if (countdown == null || countdown.isFinished()) {
            closeTimer.showControls();
        }
        closeTimer.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.requestFocus();
    }

    public void updateProgress(long millisUntilFinished) {
        closeTimer.setProgress((int) millisUntilFinished);
    }

    public void onCloseTimerEnd() {
        closeTimer.showCloseButton();
        setupCloseListeners();
        // A countdown that ends while the ad is paused must not bring the close button back on
        // screen.
        if (paused) {
            closeTimer.setVisibility(View.GONE);
        }
    }

    private void setupCloseListeners() {
        // If the delayed focus setup has not run yet, the close timer stays unfocusable here and
        // that setup makes it focusable later.
        if (actionButton.isFocusable()) {
            closeTimer.setFocusable(true);
        }
        closeTimer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleAnimator.animateScale(v, 1, 1.2f, 300);
                } else {
                    scaleAnimator.animateScale(v, 1.2f, 1, 300);
                }
            }
        });
        closeTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void setCountdown(Countdown countdown) {
        this.countdown = countdown;
    }

    /**
     * This also rebinds the button when the view already exists, because bindActionButton only
     * copies the listener that was set before the view was created.
     */
    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (actionButton != null) {
            actionButton.setOnClickListener(clickListener);
        }
    }

}
