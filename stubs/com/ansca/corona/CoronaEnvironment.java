// Stand-in for the game engine's CoronaEnvironment: the current activity and runtime, and the
// runtime listeners of the process.
package com.ansca.corona;

import android.content.Context;

import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.List;

public class CoronaEnvironment {
	private static final List<CoronaRuntimeListener> listeners = new ArrayList<>();
	private static CoronaActivity activity;
	private static CoronaRuntime runtime;

	public static CoronaActivity getCoronaActivity() {
		return activity;
	}

	public static Context getApplicationContext() {
		return activity == null ? null : activity.getApplicationContext();
	}

	/**
	 * Listeners are kept for the whole process, and unlike the engine, this stub has no call to
	 * remove one.
	 */
	public static void addRuntimeListener(CoronaRuntimeListener listener) {
		listeners.add(listener);
	}

	static void setRuntime(CoronaActivity coronaActivity, CoronaRuntime coronaRuntime) {
		activity = coronaActivity;
		runtime = coronaRuntime;
	}

	static CoronaRuntime getRuntime(LuaState luaState) {
		return runtime != null && runtime.getLuaState() == luaState ? runtime : null;
	}

	static List<CoronaRuntimeListener> getListeners() {
		return new ArrayList<>(listeners);
	}
}
