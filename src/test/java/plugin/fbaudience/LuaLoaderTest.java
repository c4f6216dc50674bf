/*
 * Robolectric tests run Lua scripts in a CoronaActivity with LuaScript.run, load the
 * plugin.fbaudience module, and read Lua globals back as strings with LuaScript.get. Most tests
 * share INIT, which initialises three placements and appends every event table to the global
 * events, so events.1 is the init event and later entries come from the calls each test appends.
 * Each test stores its controller so tearDown can destroy the activity.
 */
package plugin.fbaudience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.LuaScript;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
	/**
	 * Placement ids are indexed 1 to 3 from Lua; the second, nofill, is expected to fail its load.
	 */
	private static final String INIT = "local fb = require 'plugin.fbaudience'\n"
			+ "events = {}\n"
			+ "fb.init({'111_222', 'nofill', '333_444'}, function(e) events[#events + 1] = e end, false)\n";

	/**
	 * Every test must set this, since tearDown calls destroy on it.
	 */
	private ActivityController<CoronaActivity> controller;

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void showsAdsAndReportsImpressionsAndClicks() throws IOException {
		final List<String> broadcasts = new ArrayList<>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getAction());
			}
		};
		// Impression and click for the third placement arrive as local broadcasts whose action
		// ends with its id.
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		manager.registerReceiver(receiver, new IntentFilter("com.facebook.ads.native.impression:333_444"));
		manager.registerReceiver(receiver, new IntentFilter("com.facebook.ads.native.click:333_444"));

		// show, registerShown and click on index 3 must give the show event and exactly two
		// broadcasts, the impression before the click.
		controller = LuaScript.run(CoronaActivity.class, INIT + "fb.show(3)\nfb.registerShown(3)\nfb.click(3)\n");

		assertEquals("init", LuaScript.get("events.1.phase"));
		assertEquals("false", LuaScript.get("events.1.isError"));
		assertEquals("show", LuaScript.get("events.2.phase"));
		assertEquals("3", LuaScript.get("events.2.placementIndex"));
		assertEquals("333_444", LuaScript.get("events.2.placementId"));
		assertEquals("Ad 333_444", LuaScript.get("events.2.title"));
		assertEquals("Install Now", LuaScript.get("events.2.callToAction"));
		assertEquals("1200", LuaScript.get("events.2.coverwidth"));
		assertEquals("40", LuaScript.get("events.2.adChoicesHeight"));
		assertEquals(2, broadcasts.size());
		assertEquals("com.facebook.ads.native.impression:333_444", broadcasts.get(0));
		assertEquals("com.facebook.ads.native.click:333_444", broadcasts.get(1));
	}

	@Test
	public void showWithoutIndexUsesTheFirstPlacement() throws IOException {
		// show with no index falls back to index 1.
		controller = LuaScript.run(CoronaActivity.class, INIT + "fb.show()\n");
		assertEquals("1", LuaScript.get("events.2.placementIndex"));
		assertEquals("111_222", LuaScript.get("events.2.placementId"));
	}

	@Test
	public void failedLoadSendsLoadError() throws IOException {
		// Index 2 maps to nofill, so the second event is a load error rather than a show.
		controller = LuaScript.run(CoronaActivity.class, INIT + "fb.show(2)\n");
		assertEquals("load", LuaScript.get("events.2.phase"));
		assertEquals("true", LuaScript.get("events.2.isError"));
		assertEquals("2", LuaScript.get("events.2.placementIndex"));
		assertEquals("nofill", LuaScript.get("events.2.placementId"));
	}

	@Test
	public void refreshShowsTheSlotAgain() throws IOException {
		// The callback calls refresh(1) once, when the show event brings the count to two, so the
		// third event must be another show of index 1.
		controller = LuaScript.run(CoronaActivity.class, "local fb = require 'plugin.fbaudience'\n"
				+ "events = {}\n"
				+ "fb.init({'111_222'}, function(e)\n"
				+ "  events[#events + 1] = e\n"
				+ "  if #events == 2 then fb.refresh(1) end\n"
				+ "end, false)\n"
				+ "fb.show(1)\n");
		assertEquals("show", LuaScript.get("events.3.phase"));
		assertEquals("1", LuaScript.get("events.3.placementIndex"));
	}

	@Test
	public void initWithWrongTypesSendsNoEvent() throws IOException {
		// A string where the placement table belongs must produce no callback, so events stays
		// empty.
		controller = LuaScript.run(CoronaActivity.class,
				"events = {}\nrequire('plugin.fbaudience').init('111_222', function(e) events[#events + 1] = e end, false)\n");
		assertNull(LuaScript.get("events.1"));
	}
}
