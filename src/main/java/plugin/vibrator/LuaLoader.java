package plugin.vibrator;

import android.content.Context;
import android.os.Vibrator;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Corona plugin entry point. The constructor registers this object as a runtime listener, and
 * invoke builds the Lua library. All the listener callbacks are empty.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	/**
	 * Creates a new Lua interface to this plugin and registers it as a runtime listener.
	 */
	public LuaLoader() {
		CoronaEnvironment.addRuntimeListener(this);
	}

	/**
	 * Implements the Lua function call.
	 * Factory method for generating the library: registers its functions
	 * under the name passed as the first argument.
	 *
	 * @param L the current Lua state
	 * @return the number of values returned to Lua
	 */
	@Override
	public int invoke( LuaState L )
	{
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
					new HasVibratorWrapper(),
					new VibrateWrapper(),
					new CancelWrapper()
		};

		// The library name comes from the first Lua argument, so it must be a string.
		String libName = L.toString( 1 );
		// Returning 1 relies on register leaving the library table on the Lua stack for the
		// caller.
		L.register(libName, luaFunctions);

		// Return the number of results.
		return 1;
	}

	// ----------------------------------------------------------------------------
	// CoronaRuntimeListener
	// ----------------------------------------------------------------------------

	@Override
	public void onLoaded(CoronaRuntime runtime) {
		// Don't need to do anything
	}

	@Override
	public void onStarted(CoronaRuntime runtime) {

	}

	@Override
	public void onSuspended(CoronaRuntime runtime) {

	}

	@Override
	public void onResumed(CoronaRuntime runtime) {

	}

	@Override
	public void onExiting(CoronaRuntime runtime) {

	}

	private class HasVibratorWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "hasVibrator";
		}

		@Override
		public int invoke(LuaState L) {
			return hasVibrator(L);
		}
	}

	/**
	 * Pushes whether the device has a vibrator.
	 *
	 * @return the number of values pushed onto the Lua stack
	 */
	public int hasVibrator(LuaState L) {
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		// With no activity, nothing is pushed, so Lua receives nil rather than false.
		if (activity == null) {
			return 0;
		}

		Vibrator v = (Vibrator) CoronaEnvironment.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		L.pushBoolean(v.hasVibrator());

		return 1;
	}

	private class VibrateWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "vibrate";
		}

		@Override
		public int invoke(LuaState L) {
			return vibrate(L);
		}
	}

	/**
	 * Vibrates for a number of milliseconds or with a pattern, optionally repeated.
	 *
	 * @return the number of values pushed onto the Lua stack
	 */
	public int vibrate(LuaState L) {
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity == null) {
			return 0;
		}

		Vibrator v = (Vibrator) CoronaEnvironment.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

		// A number is treated as a single vibration length in milliseconds.
		if(L.isNumber(1)) { // if milliseconds is provided
			int milliseconds = L.checkInteger(1);
			v.vibrate(milliseconds);
		}

		else if (L.isTable(1)) { // if pattern is provided
			long[] pattern = L.checkJavaObject(1, long[].class);
			// An empty or odd-length pattern is ignored without an error.
			if(pattern.length > 0 && pattern.length % 2 == 0) {
				// -1 means the pattern plays once. Once a repeat argument is given, looping always
				// happens.
				int repeat = -1;

				if (L.isNumber(2)) { // if repeat is provided
					repeat = L.checkInteger(2);
					// Converts a 1-based Lua index to a 0-based pattern index, clamped to the
					// pattern. For a 4-entry pattern, 1 and 0 give 0, 3 gives 2, and 10 gives 3.
					if (repeat < 0) repeat = 0;
					if (repeat > 0) repeat--;
					if (repeat > pattern.length - 1) repeat = pattern.length - 1;
				}

				v.vibrate(pattern, repeat);
			}
		}

		return 0;
	}

	private class CancelWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "cancel";
		}

		@Override
		public int invoke(LuaState L) {
			return cancel(L);
		}
	}

	/**
	 * Stops any ongoing vibration.
	 *
	 * @return the number of values pushed onto the Lua stack
	 */
	public int cancel(LuaState L) {
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity == null) {
			return 0;
		}

		Vibrator v = (Vibrator) CoronaEnvironment.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		v.cancel();

		return 0;
	}

}
