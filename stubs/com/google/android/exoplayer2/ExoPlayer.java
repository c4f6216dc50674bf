// Replacement for ExoPlayer 2's ExoPlayer interface (ExoPlayer 2.x is not served): the player
// states and the event listener that the ad SDK's video tracking implements.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface ExoPlayer {
	int STATE_IDLE = 1;
	int STATE_BUFFERING = 2;
	int STATE_READY = 3;
	int STATE_ENDED = 4;

	interface EventListener {
		void onLoadingChanged(boolean isLoading);

		void onPlayerStateChanged(boolean playWhenReady, int playbackState);

		void onTimelineChanged(Timeline timeline, Object manifest);

		void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

		void onPlayerError(ExoPlaybackException error);

		void onPositionDiscontinuity();
	}

	void addListener(EventListener listener);

	boolean getPlayWhenReady();

	long getCurrentPosition();
}
