// Stand-in for the game engine's CoronaActivity (the engine is not served). It creates the runtime
// with its Lua state; after the tasks sent from onCreate it runs the main script (the file named
// by the system property corona.main), then tells every runtime listener onLoaded and onStarted.
// Activity results go to the handler registered under the request code.
package com.ansca.corona;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaError;

import java.util.HashMap;
import java.util.Map;

public class CoronaActivity extends Activity {
	public interface OnActivityResultHandler {
		void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data);
	}

	private final Map<Integer, OnActivityResultHandler> resultHandlers = new HashMap<>();
	private int nextRequestCode = 1;
	private CoronaRuntime runtime;
	private CoronaRuntimeTaskDispatcher dispatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LuaState luaState = new LuaState();
		runtime = new CoronaRuntime(luaState);
		dispatcher = new CoronaRuntimeTaskDispatcher(luaState);
		CoronaEnvironment.setRuntime(this, runtime);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				startRuntime();
			}
		});
	}

	private void startRuntime() {
		String script = System.getProperty("corona.main");
		if (script != null) {
			try {
				runtime.getLuaState().runFile(script);
			} catch (LuaError e) {
				System.err.println("Lua error: " + e.getMessage());
			}
		}
		for (CoronaRuntimeListener listener : CoronaEnvironment.getListeners()) {
			listener.onLoaded(runtime);
		}
		for (CoronaRuntimeListener listener : CoronaEnvironment.getListeners()) {
			listener.onStarted(runtime);
		}
	}

	@Override
	protected void onDestroy() {
		for (CoronaRuntimeListener listener : CoronaEnvironment.getListeners()) {
			listener.onExiting(runtime);
		}
		runtime.getLuaState().close();
		if (CoronaEnvironment.getCoronaActivity() == this) {
			CoronaEnvironment.setRuntime(null, null);
		}
		super.onDestroy();
	}

	public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
		return dispatcher;
	}

	public int registerActivityResultHandler(OnActivityResultHandler handler) {
		int requestCode = nextRequestCode++;
		resultHandlers.put(requestCode, handler);
		return requestCode;
	}

	public void unregisterActivityResultHandler(OnActivityResultHandler handler) {
		resultHandlers.values().remove(handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		OnActivityResultHandler handler = resultHandlers.get(requestCode);
		if (handler != null) {
			handler.onHandleActivityResult(this, requestCode, resultCode, data);
		}
	}
}
