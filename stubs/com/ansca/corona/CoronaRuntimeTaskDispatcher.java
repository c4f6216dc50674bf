// Stand-in for the game engine's CoronaRuntimeTaskDispatcher: the runtime thread is the main
// looper, so a task sent from any thread is posted there and runs with the state's runtime.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
	private final LuaState luaState;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public CoronaRuntimeTaskDispatcher(LuaState luaState) {
		this.luaState = luaState;
	}

	public void send(final CoronaRuntimeTask task) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				CoronaRuntime runtime = CoronaEnvironment.getRuntime(luaState);
				if (runtime != null && !runtime.wasDisposed()) {
					task.executeUsing(runtime);
				}
			}
		});
	}
}
