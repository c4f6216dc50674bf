/*
 * Checks the mediation adapter's start-up, its required-config checks and the video adapter it
 * creates, with a plain host activity. The configs helper supplies the four base settings. Tests
 * then check what startAdapter returns, the settings map built from the configs and the events the
 * video adapter reports.
 */
package com.fyber.mediation.mediabrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fyber.mediation.mediabrix.rv.MediaBrixVideoHelperActivity;
import com.fyber.mediation.mediabrix.rv.MediaBrixVideoMediationAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MediaBrixMediationAdapterTest {
	/**
	 * JUnit builds a new instance for each test method, so every test gets its own activity and
	 * adapter.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final MediaBrixMediationAdapter adapter = new MediaBrixMediationAdapter();

	private static HashMap<String, Object> configs() {
		HashMap<String, Object> configs = new HashMap<>();
		configs.put(MediaBrixMediationAdapter.APP_ID, "app");
		configs.put(MediaBrixMediationAdapter.BASE_URL, "https://mobile.example.com");
		configs.put(MediaBrixMediationAdapter.RESCUE_ZONE, "Rescue");
		configs.put(MediaBrixMediationAdapter.UID, "user-1");
		return configs;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsLoadsAndPlaysAVideo() throws InterruptedException {
		final HashMap<String, Object> configs = configs();
		configs.remove(MediaBrixMediationAdapter.UID);
		final boolean[] started = new boolean[1];
		// startAdapter runs on another thread, which is joined before the main looper is idled, so
		// work it posted to the main thread runs before the asserts. The array carries the result
		// out of the lambda.
		Thread start = new Thread(() -> started[0] = adapter.startAdapter(activity, configs));
		start.start();
		start.join();
		idle();
		assertTrue(started[0]);
		MediaBrixVideoMediationAdapter video = adapter.getVideoMediationAdapter();

		video.videosAvailable(activity);
		idle();
		video.startVideo(activity);
		ActivityController<MediaBrixVideoHelperActivity> helper = Robolectric.buildActivity(
				MediaBrixVideoHelperActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		idle();
		// A pause and resume ends the helper screen, which must then be finishing with the four
		// events reported in order.
		helper.pause().resume();

		assertTrue(helper.get().isFinishing());
		assertEquals(Arrays.asList("validation:Success", "started", "played", "closed"), video.getReportedEvents());
	}

	@Test
	public void missingRequiredConfigKeepsTheAdapterStopped() {
		// One required key at a time is emptied. Each must make startAdapter return false and
		// leave no video adapter.
		for (String key : new String[] {MediaBrixMediationAdapter.APP_ID, MediaBrixMediationAdapter.BASE_URL,
				MediaBrixMediationAdapter.RESCUE_ZONE}) {
			HashMap<String, Object> configs = configs();
			configs.put(key, "");
			assertFalse(key, adapter.startAdapter(activity, configs));
			assertEquals(null, adapter.getVideoMediationAdapter());
		}
	}

	@Test
	public void configsBecomeTheCustomisingMap() {
		HashMap<String, Object> configs = configs();
		configs.put(MediaBrixMediationAdapter.REWARD_TEXT, "10 coins");
		configs.put(MediaBrixMediationAdapter.OPT_IN_BUTTON_TEXT, "");
		configs.put(MediaBrixMediationAdapter.OPT_IN_MESSAGE_ENABLED, true);
		configs.put(MediaBrixMediationAdapter.GEO_ENABLED, false);
		assertTrue(adapter.startAdapter(activity, configs));

		HashMap<String, String> expected = new HashMap<>();
		expected.put("uid", "user-1");
		expected.put("rewardText", "10 coins");
		expected.put("useMBbutton", "true");
		expected.put("allowGeo", "NO");
		expected.put("allowCalendar", "YES");
		expected.put("allowCamera", "YES");
		// App id, base URL and rescue zone stay out of the map. Geo set to false reads NO, while
		// calendar and camera, never given, read YES.
		assertEquals(expected, adapter.getSettingsMap());
	}

	@Test
	public void videoAskedForBeforeTheSdkStartedIsAnError() {
		assertTrue(adapter.startAdapter(activity, configs()));
		MediaBrixVideoMediationAdapter video = adapter.getVideoMediationAdapter();
		// No idle follows startAdapter here, so the video request comes before start-up has run on
		// the main thread and reports validation:Error.
		video.videosAvailable(activity);
		assertEquals(Arrays.asList("validation:Error"), video.getReportedEvents());
	}
}
