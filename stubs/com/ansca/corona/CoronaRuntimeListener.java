// Stand-in for the game engine's CoronaRuntimeListener (the engine is not served): told when a
// runtime has loaded, started, been suspended or resumed, and when it exits.
package com.ansca.corona;

public interface CoronaRuntimeListener {
	void onLoaded(CoronaRuntime runtime);

	void onStarted(CoronaRuntime runtime);

	void onSuspended(CoronaRuntime runtime);

	void onResumed(CoronaRuntime runtime);

	void onExiting(CoronaRuntime runtime);
}
