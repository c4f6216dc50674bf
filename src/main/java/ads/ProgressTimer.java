package ads;

import android.os.Handler;
import android.widget.VideoView;

/**
 * Polls the VideoView every interval and reports remaining time until playback is near its end and
 * stopped.
 */
public abstract class ProgressTimer {
    private final VideoView videoView;
    private final long intervalMs;
    private long remainingMs;
    private boolean stopped = false;
    private boolean finished = false;
    private boolean paused = false;
    private Handler handler = new Handler();
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            synchronized (ProgressTimer.this) {
                // Returning without reposting ends the polling loop; resume or start must post
                // again.
                if (stopped || paused) { // nothing to do while stopped or paused
                    return;
                }

                remainingMs = videoView.getDuration() - videoView.getCurrentPosition();

                // The 300 ms slack covers players whose final position stops short of the
                // duration; requiring not-playing avoids finishing early while the last frames
                // still play.
                if (remainingMs <= 300 && !videoView.isPlaying()) {
                    finished = true;
                    onFinish();
                } else {
                    ProgressTimer.this.onTick(remainingMs);
                    handler.postDelayed(tick, intervalMs);
                }
            }
        }
    };

    public ProgressTimer(VideoView videoView, long intervalMs) {
        this.videoView = videoView;
        this.intervalMs = intervalMs;
    }

    /**
     * A tick still posted is dropped first, so there is never a second tick chain.
     */
    public final synchronized ProgressTimer start() {
        stopped = false;
        paused = false;
        finished = false;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, intervalMs);
        return this;
    }

    public final synchronized void stop() {
        stopped = true;
    }

    public final synchronized void pause() {
        paused = true;
    }

    /**
     * Only reposts when paused, and drops a tick still posted, so resume cannot add a second chain.
     */
    public final synchronized void resume() {
        if (paused) {
            paused = false;
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, intervalMs);
        }
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
