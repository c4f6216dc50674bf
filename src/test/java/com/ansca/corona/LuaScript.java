package com.ansca.corona;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.naef.jnlua.LuaState;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Test helper: runs a Lua script as the engine's main script and reads Lua values back. */
public final class LuaScript {
	private LuaScript() {
	}

	/** Starts the activity with the script as its main script and idles the main looper. */
	public static <T extends Activity> ActivityController<T> run(Class<T> activityClass, String lua) throws IOException {
		File script = File.createTempFile("main", ".lua");
		script.deleteOnExit();
		Files.write(script.toPath(), lua.getBytes(StandardCharsets.UTF_8));
		// The script path reaches the engine only through this property while the activity is set
		// up. It is cleared in the finally block so that a later run without a script cannot pick
		// up this file.
		System.setProperty("corona.main", script.getPath());
		try {
			ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
			idle();
			return controller;
		} finally {
			System.clearProperty("corona.main");
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lua's tostring of a global path such as "events.2.title" in the current runtime; null for nil. */
	public static String get(String path) {
		final LuaState[] state = new LuaState[1];
		// The Lua state is read on the runtime's dispatcher, and the lambda can only hand it out
		// through an array. The idle that follows lets the task run before state[0] is read.
		CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(runtime -> state[0] = runtime.getLuaState());
		idle();
		LuaState L = state[0];
		String[] parts = path.split("\\.");
		// tostring is pushed under the value. After the walk, only the function and its one
		// argument remain for call(1, 1).
		L.getGlobal("tostring");
		L.getGlobal(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			if (parts[i].matches("\\d+")) {
				L.rawGet(-1, Integer.parseInt(parts[i]));
			} else {
				L.getField(-1, parts[i]);
			}
			// Drops the parent table so that the stack holds just tostring and the current value.
			L.remove(-2);
		}
		L.call(1, 1);
		String value = L.toString(-1);
		L.pop(1);
		// A Lua string whose text is "nil" also comes back as null.
		return "nil".equals(value) ? null : value;
	}
}
