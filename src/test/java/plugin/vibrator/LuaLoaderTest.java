/*
 * Runs Lua scripts that require plugin.vibrator inside a Robolectric CoronaActivity and checks the
 * results through Robolectric's shadow of the system Vibrator. The shadow comes from the test's
 * application rather than from the activity, so state set by one script is still seen after the
 * next script replaces the activity.
 */
package plugin.vibrator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.LuaScript;
import com.naef.jnlua.LuaState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
	private ActivityController<CoronaActivity> controller;

	/**
	 * Destroys the previous activity first, so only one runs at a time and each script starts in a
	 * new one.
	 */
	private void runScript(String lua) throws IOException {
		if (controller != null) {
			controller.destroy();
		}
		controller = LuaScript.run(CoronaActivity.class, lua);
	}

	private ShadowVibrator vibrator() {
		Context context = RuntimeEnvironment.getApplication();
		return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
	}

	@Test
	public void vibratesFromLua() throws IOException {
		runScript("local vibrator = require 'plugin.vibrator'\n"
				+ "has = vibrator.hasVibrator()\n"
				+ "vibrator.vibrate(250)\n"
				+ "ms = vibrator.vibrate({0, 100, 50, 200}, 2)\n");
		assertEquals("true", LuaScript.get("has"));
		// A vibrate call with a pattern leaves ms as nil, which is read back as null.
		assertNull(LuaScript.get("ms"));
		assertArrayEquals(new long[] {0, 100, 50, 200}, vibrator().getPattern());
		// The Lua repeat index 2 is expected to arrive as the Android index 1.
		assertEquals(1, vibrator().getRepeat());
		assertTrue(vibrator().isVibrating());

		// This is the same Vibrator shadow as above, so a cancel from a new activity still shows
		// on it.
		runScript("require('plugin.vibrator').cancel()");
		assertTrue(vibrator().isCancelled());
	}

	@Test
	public void repeatIndexIsClampedToThePattern() throws IOException {
		// Each pair is a Lua repeat index and the Android index expected for a four-entry pattern:
		// 3 gives 2, anything at or below 1 gives 0, and 10 is held to the last index, 3.
		int[][] cases = {{0, 0}, {1, 0}, {-5, 0}, {3, 2}, {10, 3}};
		for (int[] repeat : cases) {
			runScript("require('plugin.vibrator').vibrate({0, 100, 50, 200}, " + repeat[0] + ")");
			assertEquals("repeat " + repeat[0], repeat[1], vibrator().getRepeat());
		}
	}

	@Test
	public void oddPatternIsIgnored() throws IOException {
		// A pattern with three entries is expected to leave the vibrator untouched.
		runScript("require('plugin.vibrator').vibrate({100, 50, 100})");
		assertNull(vibrator().getPattern());
		assertFalse(vibrator().isVibrating());
	}

	@Test
	public void noActivityGivesNoValues() {
		// No activity is started here, so both calls are expected to return zero results and push
		// nothing onto the new state.
		LuaState L = new LuaState();
		LuaLoader loader = new LuaLoader();
		assertEquals(0, loader.hasVibrator(L));
		assertEquals(0, loader.vibrate(L));
		assertEquals(0, L.getTop());
	}
}
