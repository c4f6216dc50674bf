/*
 * Runs the MediaBrix adapter the way the mediation SDK would, under Robolectric, with the main
 * looper driven by hand. The adapter is started on its own thread and joined, and then the main
 * looper is drained. The test then asks whether videos are available and starts one. startVideo
 * only records an intent, so the helper activity is built from that intent, paused and resumed. It
 * prints whether the helper is finishing and which events the adapter reported.
 */
package com.fyber.mediation.mediabrix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fyber.mediation.mediabrix.rv.MediaBrixVideoHelperActivity;
import com.fyber.mediation.mediabrix.rv.MediaBrixVideoMediationAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

/**
 * Does the mediation SDK's part for the MediaBrix adapter: starts it with its configs, asks for a
 * video and plays it, printing what the adapter reports.
 * Run: mvn -B test -Dtest=MediationExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class MediationExample {
	@Test
	public void run() throws InterruptedException {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final HashMap<String, Object> configs = new HashMap<>();
		configs.put(MediaBrixMediationAdapter.APP_ID, "example-app");
		configs.put(MediaBrixMediationAdapter.BASE_URL, "https://mobile.example.com");
		configs.put(MediaBrixMediationAdapter.RESCUE_ZONE, "Example_Rescue");
		configs.put(MediaBrixMediationAdapter.REWARD_TEXT, "Watch a video for 10 coins");

		final MediaBrixMediationAdapter adapter = new MediaBrixMediationAdapter();
		// The mediation SDK starts adapters off the main thread.
		Thread start = new Thread(() -> System.out.println("startAdapter: " + adapter.startAdapter(activity, configs)));
		// join makes startAdapter return before anything posted to the main looper is run by
		// idle().
		start.start();
		start.join();
		idle();
		// Read only after the start thread has finished and the looper is idle.
		MediaBrixVideoMediationAdapter video = adapter.getVideoMediationAdapter();
		System.out.println("settings: " + adapter.getSettingsMap());

		video.videosAvailable(activity);
		idle();
		video.startVideo(activity);
		// Robolectric does not launch started activities, so the intent that startVideo fired is
		// taken here and the helper is built from it by hand.
		Intent started = shadowOf(activity).getNextStartedActivity();
		ActivityController<MediaBrixVideoHelperActivity> helper =
				Robolectric.buildActivity(MediaBrixVideoHelperActivity.class, started).setup();
		idle();
		// A pause and resume mimics the user leaving and coming back, and the finishing flag
		// printed next shows how the helper reacted.
		helper.pause().resume();
		System.out.println("helper finished: " + helper.get().isFinishing());
		System.out.println("reported: " + video.getReportedEvents());
	}

	private static void idle() {
		// Runs every task already due on the main looper without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
