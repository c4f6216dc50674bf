// Stand-in for the Fyber mediation SDK's RewardedVideoMediationAdapter (not served): the base of
// an adapter's rewarded video part. What the adapter reports to the mediation SDK is logged and
// kept in order ("validation:<result>", "started", "played", "closed").
package com.fyber.ads.videos.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.mediation.MediationAdapter;
import com.fyber.utils.FyberLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class RewardedVideoMediationAdapter<V extends MediationAdapter> {
	protected V mAdapter;
	private final List<String> reportedEvents = new ArrayList<>();

	public RewardedVideoMediationAdapter(V adapter) {
		mAdapter = adapter;
	}

	public abstract void videosAvailable(Context context);

	public abstract void startPrecaching();

	public abstract void startVideo(Activity activity);

	/** What the adapter has reported to the mediation SDK, in order. */
	public List<String> getReportedEvents() {
		return reportedEvents;
	}

	private void report(String event) {
		FyberLogger.i(mAdapter.getName(), "Reported to mediation: " + event);
		reportedEvents.add(event);
	}

	protected void sendValidationEvent(TPNVideoValidationResult result) {
		report("validation:" + result);
	}

	protected void notifyVideoStarted() {
		report("started");
	}

	protected void setVideoPlayed() {
		report("played");
	}

	protected void notifyCloseEngagement() {
		report("closed");
	}
}
