/*
 * Wraps one CountDownTimer so several listeners share its 50 ms ticks and finish event, and tracks
 * start and finish flags for callers. Call setDuration, then addListener and start. After reset,
 * both the timer and the listeners are gone, so all three steps must be repeated.
 */
package ads;

import android.os.CountDownTimer;

import java.util.LinkedList;
import java.util.List;

public class Countdown {
    private CountDownTimer timer;
    private long remainingMillis = 0;
    private List<CountdownListener> listeners = new LinkedList<>();
    private boolean started = false;
    private boolean finished = false;

    public interface CountdownListener {
        void onTick(long millis);
        void onFinish();
    }

    public void setDuration(long seconds) {
        // Seconds become milliseconds here, so 30 gives 30000, which the new timer then counts
        // down from.
        remainingMillis = seconds*1000;

        //create the new timer
        timer = new CountDownTimer(getRemainingMillis(), 50) {
            @Override
            public void onTick(long millis) {
                // The remaining time is stored on every tick so getRemainingMillis reflects the
                // last tick the timer delivered.
                remainingMillis = millis;

                for(CountdownListener listener: listeners) {
                    listener.onTick(millis);
                }
            }

            @Override
            public void onFinish() {
                finished = true;
                for(CountdownListener listener: listeners) {
                    listener.onFinish();
                }
            }
        };
    }

    public long getRemainingMillis() {
        return remainingMillis;
    }

    public void start() {
        // A second start is ignored until reset, and start does nothing before setDuration has
        // created a timer.
        if(!started && timer != null) {
            started = true;
            timer.start();
        }
    }

    public void reset() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }

        started = false;
        finished = false;
        // Listeners are dropped here, so anyone still interested must register again after the
        // next setDuration.
        listeners.clear();
    }

    public boolean isIdle() {
        // Idle covers both never started and already finished, so it is true before start and
        // after onFinish.
        return !started || finished;
    }

    public boolean isFinished() {
        return finished;
    }

    public void addListener(CountdownListener listener) {
        listeners.add(listener);
    }
}
