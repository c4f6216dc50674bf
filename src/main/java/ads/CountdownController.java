/*
 * Shows a countdown on a card and, when it runs out, clicks the card as a user would.
 * prepareCountdown sizes and shows the timer layout and builds a timer that must then be started;
 * cancelling stops the timer and hides the layout.
 */
package ads;

import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;

import com.valvozo.android.R;
import com.valvozo.android.ui.CountdownTimerLayout;

public class CountdownController implements AutoPlayable {

    private CountDownTimer timer;
    private CountdownTimerLayout timerLayout;
    private final View view;

    public CountdownController(View viewToAutoClick) {
        this.view = viewToAutoClick;
        timerLayout = (CountdownTimerLayout) viewToAutoClick.findViewById(R.id.ctlAutoPlayTimer);
    }

    @Override
    public void prepareCountdown(int countdownValue) {
        timerLayout.setTotalMillis(countdownValue);
        timerLayout.setVisibility(View.VISIBLE);
        timer = createTimer(countdownValue);
    }

    @NonNull
    private CountDownTimer createTimer(int countdownValue) {
        // Ticks every 50 ms and feeds the remaining milliseconds to the layout, so 5000 gives
        // about 100 updates before onFinish.
        return new CountDownTimer(countdownValue, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerLayout.setProgress((int) millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // callOnClick runs the listener without the click sound or accessibility event;
                // older platforms use performClick instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                    view.callOnClick();

                } else {
                    view.performClick();
                }
                timerLayout.setVisibility(View.INVISIBLE);
            }
        };
    }

    @Override
    public void startCountdown() {
        // The timer is null until prepareCountdown runs, so start and cancel before that do
        // nothing.
        if (timer != null) {
            timer.start();
        }
    }

    @Override
    public void cancelCountdown() {
        if (timer != null) {
            timer.cancel();
            timerLayout.setVisibility(View.INVISIBLE);
        }
    }

}
