// Replacement for ExoPlayer 2's player (ExoPlayer 2.x is not served): a plain player of a clip of
// a given length, driven by its caller. prepare() buffers and becomes ready; playback advances
// with the main looper's clock and ends at the clip's end; stop() goes idle.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements ExoPlayer {
	private final long durationMs;
	private final List<EventListener> listeners = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable end = new Runnable() {
		@Override
		public void run() {
			positionMs = durationMs;
			playingSince = -1;
			setState(STATE_ENDED);
		}
	};
	private int state = STATE_IDLE;
	private boolean playWhenReady;
	private long positionMs;
	private long playingSince = -1;

	public SimpleExoPlayer(long durationMs) {
		this.durationMs = durationMs;
	}

	@Override
	public void addListener(EventListener listener) {
		listeners.add(listener);
	}

	@Override
	public boolean getPlayWhenReady() {
		return playWhenReady;
	}

	@Override
	public long getCurrentPosition() {
		return playingSince < 0 ? positionMs : Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - playingSince);
	}

	public void prepare() {
		// Goes straight to READY with no media loaded, unlike ExoPlayer, which buffers its source
		// before it is ready.
		setState(STATE_BUFFERING);
		setState(STATE_READY);
	}

	public void setPlayWhenReady(boolean play) {
		positionMs = getCurrentPosition();
		playWhenReady = play;
		handler.removeCallbacks(end);
		playingSince = play && state == STATE_READY ? SystemClock.uptimeMillis() : -1;
		if (playingSince >= 0) {
			handler.postDelayed(end, durationMs - positionMs);
		}
		notifyState();
	}

	public void seekTo(long position) {
		positionMs = position;
		if (playingSince >= 0) {
			playingSince = SystemClock.uptimeMillis();
			handler.removeCallbacks(end);
			handler.postDelayed(end, durationMs - positionMs);
		}
		for (EventListener listener : listeners) {
			listener.onPositionDiscontinuity();
		}
	}

	public void stop() {
		positionMs = getCurrentPosition();
		playingSince = -1;
		handler.removeCallbacks(end);
		setState(STATE_IDLE);
	}

	private void setState(int newState) {
		state = newState;
		notifyState();
	}

	private void notifyState() {
		for (EventListener listener : listeners) {
			listener.onPlayerStateChanged(playWhenReady, state);
		}
	}
}
