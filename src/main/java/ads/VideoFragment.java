/*
 * Hosts a video ad for one placement, pairing a VideoView and countdown with a VideoAdPlayer
 * created in onViewCreated. The placement name comes from newInstance or the saved state and
 * selects the ad from the recent-ads storage. The fragment passes itself to the player and exposes
 * its views, ad and callback through getters. Lifecycle methods pause and resume the video and its
 * timer, record the position to seek back to, dismiss the player on stop and release it on
 * destroy.
 */
package ads;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.valvozo.android.AppComponent;
import com.valvozo.android.R;
import com.valvozo.android.ui.CountdownTimerLayout;
import com.valvozo.android.ui.widgets.ActionButtonView;

/**
 * Plays a placement's video ad with a countdown, an optional action button, and a blurred still
 * frame shown while paused. Playback logic lives in VideoAdPlayer.
 */
public class VideoFragment
        extends Fragment {

    private String placement;

    private CountdownTimerLayout countdownTimer;
    private VideoView videoView;
    private View videoFlickerMask;
    private ActionButtonView actionButton;
    private ImageView blurredScreenshot;

    private VideoAdPlayer playbackController;
    private VideoCallback callback;
    private AppComponent sdk;
    private ActionButton actionButtonConfig;
    private Countdown countdown;
    /**
     * Set from outside through setPausedByFocus; resumeFromBlur acts only while it is true and
     * then clears it.
     */
    private boolean pausedByFocus;
    private Bitmap blurredBitmap;
    /**
     * Video position in milliseconds recorded in onPause; zero means there is nothing to seek back
     * to.
     */
    private int resumePosition = 0;
    private AdResponse adPlacement;
    private boolean finished = false;

    public static VideoFragment newInstance(String placement) {
        VideoFragment videoFragment = new VideoFragment();
        videoFragment.setPlacement(placement);
        return videoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved placement is restored before the lookup below, so a recreated fragment finds
        // the same ad; a fresh one relies on newInstance having set it.
        if (savedInstanceState != null) {
            placement = savedInstanceState.getString("placement");
        }
        sdk = AppComponent.ComponentHolder.getInstance();
        adPlacement = sdk.getRecentAdsStorage().get(placement);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_tv_layout_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ScreenHelper.applyImmersiveMode(getActivity());
        super.onViewCreated(view, savedInstanceState);

        videoView = (VideoView) view.findViewById(R.id.vVideo);
        countdownTimer = (CountdownTimerLayout) view.findViewById(R.id.layoutCountdownTimer);
        actionButton = (ActionButtonView) view.findViewById(R.id.vActionButton);
        blurredScreenshot = (ImageView) view.findViewById(R.id.ivBlurredScreenshot);
        videoFlickerMask = view.findViewById(R.id.videoFlickerMask);

        // A config supplied before the view existed is applied here; later ones are applied at
        // once by setActionButtonConfig.
        if (actionButtonConfig != null) {
            actionButton.setActionButton(actionButtonConfig);
        }

        playbackController = new VideoAdPlayer(getActivity(), this);
        playbackController.setCountdown(countdown);
        playbackController.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first resume the position is still 0, so nothing happens and playback is left to the
        // player started in onViewCreated. After a pause, the video seeks to the recorded position
        // and plays.
        if (playbackController.isStarted() && resumePosition > 0) {
            videoView.seekTo(resumePosition);
            play();
        }
    }

    /**
     * When flagged by setPausedByFocus, this pauses playback, covers the video with a blurred
     * frame and clears the flag. A second call does nothing until the flag is set again.
     */
    public void resumeFromBlur(){
        if (pausedByFocus) {
            pause();
            showBlurredScreenshot();
            pausedByFocus = false;
        }
    }

    public void showBlurredScreenshot() {
        // The previous blurred bitmap is recycled before a new one replaces it, so the field holds
        // at most one; onDestroy recycles the last.
        if (blurredBitmap != null) {
            blurredBitmap.recycle();
        }
        blurredBitmap = BlurTask.blur(getActivity(), playbackController.captureFrame(), 20);
        blurredScreenshot.setImageBitmap(blurredBitmap);
        blurredScreenshot.setVisibility(View.VISIBLE);
    }

    public void hideBlurredScreenshot() {
        blurredScreenshot.setVisibility(View.GONE);
    }

    public void play() {
        videoView.start();
        // The timer calls run in the reverse order of pause, which stops the timer and then pauses
        // it.
        playbackController.resumeTimer();
        playbackController.startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playbackController.isStarted()) {
            pause();
            // The position is read after pausing so onResume can seek back to the frame where
            // playback stopped.
            resumePosition = videoView.getCurrentPosition();
        }
    }

    public void pause() {
        videoView.pause();
        playbackController.stopTimer();
        playbackController.pauseTimer();
    }

    @Override
    public void onStop() {
        videoFlickerMask.setVisibility(View.VISIBLE);
        super.onStop();
        playbackController.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("placement", placement);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (blurredBitmap != null) {
            blurredBitmap.recycle();
        }

        try {
            playbackController.release();
        } catch (NullPointerException ignored) {

        }
    }

    public void onVideoFinished() {
        // Stops the timer, masks the video and swaps the countdown for a close button before
        // notifying the callback, which may be unset.
        playbackController.pauseTimer();
        videoFlickerMask.setVisibility(View.VISIBLE);
        countdownTimer.showCloseButton();
        if (callback != null) {
            callback.onFinished();
        }
    }

    public void setProgress(int progress) {
        countdownTimer.setProgress(progress);
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public View getFlickerMask() {
        return videoFlickerMask;
    }

    public AdResponse getAdPlacement() {
        return adPlacement;
    }

    /**
     * Forwarded to the player only if it already exists; a callback set before onViewCreated is
     * just stored here.
     */
    public void setCallback(VideoCallback callback) {
        this.callback = callback;
        if (playbackController != null) {
            playbackController.setActionListener(callback);
        }
    }

    public VideoCallback getCallback() {
        return callback;
    }

    public ActionButtonView getActionButton() {
        return actionButton;
    }

    public void setActionButtonConfig(ActionButton actionButtonConfig) {
        this.actionButtonConfig = actionButtonConfig;
        if (actionButton != null && actionButtonConfig != null) {
            actionButton.setActionButton(actionButtonConfig);
        }
    }

    public void hideActionButton() {
        actionButton.clearAction();
        actionButton.setVisibility(View.GONE);
    }

    public void setTotalMillis(int totalMillis) {
        countdownTimer.setTotalMillis(totalMillis);
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setCountdown(Countdown countdown) {
        this.countdown = countdown;
    }

    public interface VideoCallback {
        void onFinished();

        void onPaused();
    }

    public void setPausedByFocus(boolean pausedByFocus) {
        this.pausedByFocus = pausedByFocus;
    }

    /**
     * finished is set only here and read only by isFinished; nothing in this class changes
     * playback when it is set.
     */
    public void markFinished() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }
}
