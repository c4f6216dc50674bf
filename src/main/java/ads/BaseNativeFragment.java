/*
 * Shared base for full-screen native ad fragments: loadAdData copies the auto-close duration, the
 * timer visibility flag and the ad from an AdResponse, and a subclass calls startAutoClose once
 * its content is shown. startAutoClose either pauses the ad because a show is pending or runs a
 * timer that finishes the host activity when it expires. The ad survives recreation as a JSON
 * string in the saved state. Subclasses supply the timer layout and the pause and resume
 * behaviour, and they read the shared countdown, click listener and scale animator.
 */
package ads;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;

import com.valvozo.android.ColorTvSdk;
import com.valvozo.android.AppComponent.ComponentHolder;
import com.valvozo.android.ui.CountdownTimerLayout;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNativeFragment extends Fragment {

    protected Countdown countdown;
    protected View.OnClickListener clickListener;
    private CountDownTimer countDownTimer;
    private CountdownTimerLayout timerLayout;
    private boolean showTimer;
    private int timeoutMillis;
    protected AdResponse.Ad ad;
    /**
     * Set by the host before the content is shown; startAutoClose uses it up once by pausing the
     * ad instead of starting the timer.
     */
    protected boolean pendingShow;
    AnimationHelper scaleAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scaleAnimator = ComponentHolder.getInstance().getAnimationHelper();
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * Only the ad is restored, so after recreation timeoutMillis and showTimer keep their defaults
     * of 0 and false and startAutoClose starts no timer. If parsing fails, ad keeps whatever value
     * it had.
     */
    private void restoreState(Bundle savedInstanceState) {
        try {
            JSONObject json = new JSONObject(savedInstanceState.getString("ad"));
            ad = new AdResponse.Ad(json);
        } catch (JSONException e) {
            if (ColorTvSdk.isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ad", ad.toString());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void setCountdown(Countdown countdown) {
        this.countdown = countdown;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected void setTimerLayout(CountdownTimerLayout timerLayout) {
        this.timerLayout = timerLayout;
    }

    protected void startAutoClose() {
        if (pendingShow) {
            pauseAd();
            pendingShow = false;
        } else if (timeoutMillis > 0) {
            if (showTimer && timerLayout != null) {
                timerLayout.setTotalMillis(timeoutMillis);
                timerLayout.setVisibility(View.VISIBLE);
            }
            countDownTimer = createTimer(timeoutMillis);
            countDownTimer.start();
        }
    }

    @NonNull
    private CountDownTimer createTimer(int timeoutMillis) {
        // The timer ticks every 50 ms so the progress view moves smoothly, and progress is given
        // as the remaining milliseconds, the same unit passed to setTotalMillis.
        return new CountDownTimer(timeoutMillis, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (showTimer && timerLayout != null) {
                    timerLayout.setProgress((int) millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                getActivity().finish();
            }
        };
    }

    public void hideTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (timerLayout != null) {
            timerLayout.setVisibility(View.GONE);
        }
    }

    public void loadAdData(AdResponse response) {
        int autoCloseDuration = response.getAutoCloseDuration();
        // Seconds become milliseconds for the timer, e.g. an auto-close duration of 15 gives
        // 15000.
        timeoutMillis = (int) TimeUnit.SECONDS.toMillis(autoCloseDuration);
        showTimer = response.isAutoCloseVisible();
        ad = response.getAd();
    }

    public abstract void pauseAd();

    public abstract void resumeAd();

    public void setPendingShow(boolean pendingShow) {
        this.pendingShow = pendingShow;
    }

}
