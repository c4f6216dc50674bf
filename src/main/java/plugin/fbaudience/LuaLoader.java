package plugin.fbaudience;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

// This corresponds to the name of the Lua library,
// e.g. [Lua] require "plugin.library"
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	
	private static final String EVENT_NAME = "pluginfbaudienceevent";
	private CoronaActivity fParentActivity; // to get a reference to the current Corona activity
	/**
	 * Never set from Lua in this class; the init listener is held in fbNativeAdCallbackKey
	 * instead, and that is the reference released when the runtime exits.
	 */
	private int fListener;
	private boolean isDebug = true;
	private CoronaRuntimeTaskDispatcher myRuntimeTaskDispatcher;

	private NativeAd[] nativeAds;
	private String[] placementStrings;
	/**
	 * REFNIL until init registers a listener; callbacks compare against REFNIL.
	 */
	private int fbNativeAdCallbackKey = CoronaLua.REFNIL;

	/** Create an instance */
	public LuaLoader() {
		fListener = CoronaLua.REFNIL;
		// Set up this plugin to listen for Corona runtime events which are
		// delivered to CoronaRuntimeListener interface methods below.
		CoronaEnvironment.addRuntimeListener(this);
	}

	/**
	 * Called when this plugin is being loaded via the Lua require() function.
	 * <p>
	 * Note that this method will be called everytime a new CoronaActivity has
	 * been launched. This means that you'll need to re-initialize this plugin
	 * here.
	 * <p>
	 * Warning! This method is not called on the main UI thread.
	 * @param L Reference to the Lua state that the require() function was
	 *            called from.
	 * @return Returns the number of values that the require() function will
	 *         return. Expected to return 1, the library that the require()
	 *         function is loading.
	 */
	@Override
	public int invoke(LuaState L) {
		// Fetch the parent Corona activity to access its methods
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

		// require() fails with an exception when no Corona activity exists.
		if (activity == null) {
			throw new IllegalArgumentException("Activity cannot be null.");
		}

		fParentActivity = activity;

		myRuntimeTaskDispatcher = new CoronaRuntimeTaskDispatcher(L);

		// Set up a table of functions which we want to be available to
		// Lua scripts via the object returned by the require() call.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new ShowFBNativeAdWrapper(),
				new InitFBNativeAdWrapper(),
				new ClickFBNativeAdWrapper(),
				new RegisterFBNativeAdShownWrapper(),
				new RefreshFBNativeAdWrapper(),
		};

		// Register the "library" of Lua functions
		String libName = L.toString(1);
		// Lua functions are registered under the name passed as the first argument to require().
		L.register(libName, luaFunctions);

		// The "library" of Lua functions is now available to Lua scripts inside
		// the library returned by the require() call inside of Lua.

		// Returning 1 indicates that the Lua require() function will
		// return the "library" of Lua function calls.
		return 1;
	}

	// This method in the CoronaRuntimeListener interface is called just AFTER
	// the Corona runtime executes the Lua "main.lua" script. Note that this
	// event can be triggered more than once per CoronaActivity so it is
	// important not to allocate any shared reources here.
	@Override
	public void onLoaded(CoronaRuntime runtime) {
	}

	// This method in the CoronaRuntimeListener interface is called just AFTER
	// the Corona runtime begins running the Lua application.
	@Override
	public void onStarted(CoronaRuntime runtime) {
	}

	// This method in the CoronaRuntimeListener interface is called just AFTER
	// the Corona runtime has been suspended, which pauses all rendering, audio,
	// timers, and other Corona related operations. This can happen when another
	// Android activity is in focus, such as another CoronaActivity.
	@Override
	public void onSuspended(CoronaRuntime runtime) {
	}

	// This method in the CoronaRuntimeListener interface is called just AFTER
	// the Corona runtime has been resumed after a suspend.
	@Override
	public void onResumed(CoronaRuntime runtime) {
	}

	// This method in the CoronaRuntimeListener interface is called just BEFORE
	// the Corona runtime terminates from an exit() call.
	@Override
	public void onExiting(CoronaRuntime runtime) {
		// Can call 'deleteRef()' here to destroy your callback's Lua ref.
		CoronaLua.deleteRef(runtime.getLuaState(), fbNativeAdCallbackKey);
		fbNativeAdCallbackKey = CoronaLua.REFNIL;
	}


	// Debugging messages
	private void debugPrint(String message) {
		if (isDebug) {
			Log.d("Corona", message);
		}
	}

	/**
	 * Lua passes a 1-based index, converted here to 0-based; with no number it uses 0, the first
	 * placement.
	 */
	private int showFBNativeAd(LuaState L) {
		int placementIndex = 0;
		if (L.isNumber(-1)) {
			// Index 2 from Lua becomes array slot 1; an index outside 1..placement count throws
			// ArrayIndexOutOfBoundsException.
			placementIndex = L.checkInteger(-1);
			placementIndex = placementIndex - 1;
		}

		final int finalPlacementIndex = placementIndex;

		// The NativeAd must be built on the UI thread, so creation is posted there.
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

		activity.runOnUiThread(new Runnable() {
			public void run() {
				CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				if (activity != null) {
					final int placementIndex = finalPlacementIndex;
					// Replaces any previous ad for this slot; init must have run or nativeAds is
					// null.
					nativeAds[placementIndex] = new NativeAd(activity, placementStrings[placementIndex]);
					nativeAds[placementIndex].setAdListener(new AdListener() {
						@Override
						public void onError(Ad ad, AdError error) {
							// Native ad failed to load
							debugPrint("showFBNativeAd onError");

							// Events report the index back to Lua as 1-based.
							final int fi_placementIndex = placementIndex + 1;
							final String fi_placementId = placementStrings[placementIndex];

							// Lua callbacks run through the runtime dispatcher, never directly
							// from the ad SDK thread.
							CoronaRuntimeTask task = new CoronaRuntimeTask() {
								public void executeUsing(CoronaRuntime runtime) {

									LuaState luaState = runtime.getLuaState();

									try {
										// Without a registered listener the event is dropped
										// silently.
										if (CoronaLua.REFNIL != fbNativeAdCallbackKey) {

											CoronaLua.newEvent(luaState, "fbaudience");

											luaState.pushString("load");
											luaState.setField(-2, "phase");

											luaState.pushBoolean(true);
											luaState.setField(-2, "isError");

											luaState.pushInteger(fi_placementIndex);
											luaState.setField(-2, "placementIndex");

											luaState.pushString(fi_placementId);
											luaState.setField(-2, "placementId");

											CoronaLua.dispatchEvent(luaState, fbNativeAdCallbackKey, 0);
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							};
							myRuntimeTaskDispatcher.send(task);
						}

						@Override
						public void onAdLoaded(Ad ad) {
							debugPrint("showFBNativeAd onAdLoaded");
							// A stale ad that finishes after a refresh no longer matches the slot
							// and is ignored.
							if (ad == nativeAds[placementIndex]) {
								// Native ad is loaded and ready to be displayed;
								// ads replaced by a newer request for this placement are ignored.
								// Retrieve all the info in this thread
								final String fs_coverImageURL = nativeAds[placementIndex].getAdCoverImage().getUrl();
								// All ad data is read before dispatch so the Lua task does not
								// touch the NativeAd.
								final int fi_coverImageWidth = nativeAds[placementIndex].getAdCoverImage().getWidth();
								final int fi_coverImageHeight = nativeAds[placementIndex].getAdCoverImage().getHeight();

								final int fi_placementIndex = placementIndex + 1;
								final String fi_placementId = placementStrings[placementIndex];
								final String fs_title = nativeAds[placementIndex].getAdTitle();
								final String fs_body = nativeAds[placementIndex].getAdBody();
								final String fs_CTA = nativeAds[placementIndex].getAdCallToAction();
								final String fs_adChoicesIcon = nativeAds[placementIndex].getAdChoicesIcon().getUrl();
								final int fi_adChoicesWidth = nativeAds[placementIndex].getAdChoicesIcon().getWidth();
								final int fi_adChoicesHeight = nativeAds[placementIndex].getAdChoicesIcon().getHeight();
								final String fs_adChoicesLinkUrl = nativeAds[placementIndex].getAdChoicesLinkUrl();

								// Send an event to lua with said info
								CoronaRuntimeTask task = new CoronaRuntimeTask() {
									public void executeUsing(CoronaRuntime runtime) {

										LuaState luaState = runtime.getLuaState();

										try {
											if (CoronaLua.REFNIL != fbNativeAdCallbackKey) {

												CoronaLua.newEvent(luaState, "fbaudience");

												luaState.pushString("show");
												luaState.setField(-2, "phase");

												luaState.pushBoolean(false);
												luaState.setField(-2, "isError");

												luaState.pushString(fs_coverImageURL);
												luaState.setField(-2, "coverurl");

												luaState.pushInteger(fi_coverImageWidth);
												luaState.setField(-2, "coverwidth");

												luaState.pushInteger(fi_coverImageHeight);
												luaState.setField(-2, "coverheight");

												luaState.pushString(fs_title);
												luaState.setField(-2, "title");

												luaState.pushString(fs_body);
												luaState.setField(-2, "body");

												luaState.pushString(fs_CTA);
												luaState.setField(-2, "callToAction");

												luaState.pushString(fi_placementId);
												luaState.setField(-2, "placementId");

												luaState.pushInteger(fi_placementIndex);
												luaState.setField(-2, "placementIndex");

												luaState.pushString(fs_adChoicesIcon);
												luaState.setField(-2, "adChoicesIconURL");

												luaState.pushInteger(fi_adChoicesWidth);
												luaState.setField(-2, "adChoicesWidth");

												luaState.pushInteger(fi_adChoicesHeight);
												luaState.setField(-2, "adChoicesHeight");

												luaState.pushString(fs_adChoicesLinkUrl);
												luaState.setField(-2, "adChoicesURL");

												CoronaLua.dispatchEvent(luaState, fbNativeAdCallbackKey, 0);

											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								};
								myRuntimeTaskDispatcher.send(task);
							}
						}

						@Override
						public void onAdClicked(Ad ad) {
							// Native ad clicked
							debugPrint("showFBNativeAd onAdClicked");
						}

					});

					// Debug mode registers a test device before each load.
					if (isDebug) {
						AdSettings.addTestDevice("TEST_DEVICE_HASH_PLACEHOLDER");
					}

					nativeAds[placementIndex].loadAd();
				}
			}
		});

		return 0;
	}


	// Methods called from lua
	public int registerFBNativeAdShown(LuaState L) {
		debugPrint("registerFBNativeAdShown start");

		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity != null) {
			if (L.isNumber(-1)) {
				int placementIndex = L.checkInteger(-1);
				placementIndex = placementIndex - 1;

				// Impressions are reported by local broadcast on the SDK action name plus the ad
				// id; the ad must have been created by show.
				Intent impressionIntent = new Intent("com.facebook.ads.native.impression:" + nativeAds[placementIndex].getId());
				LocalBroadcastManager.getInstance(activity).sendBroadcast(impressionIntent);

				debugPrint("registerFBNativeAdShown end");
			} else {
				debugPrint("registerFBNativeAdShown no index provided");
			}
		}

		return 0;
	}

	public int clickFBNativeAd(LuaState L) {

		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity != null) {
			if (L.isNumber(-1)) {

				int placementIndex = L.checkInteger(-1);
				debugPrint("click called with lua number " + placementIndex);

				placementIndex = placementIndex - 1;
				debugPrint("changed to java number " + placementIndex);

				debugPrint("clickFBNativeAd start");
				// Clicks use the same broadcast scheme with the click action name.
				Intent clickIntent = new Intent("com.facebook.ads.native.click:" + nativeAds[placementIndex].getId());
				LocalBroadcastManager.getInstance(activity).sendBroadcast(clickIntent);

				debugPrint("clickFBNativeAd end");
			} else {
				debugPrint("clickFBNativeAd no index provided");
			}
		}

		return 0;
	}

	/**
	 * Expects (placement id table, listener function, debug boolean); any type mismatch is caught
	 * and only printed, so no init event reaches Lua.
	 */
	public int init(LuaState L) {

		final int luaIDTableIndex = 1;
		final int luaListenerIndex = 2;
		final int luaDebugIndex = 3;

		try {

			L.checkType(luaIDTableIndex, LuaType.TABLE);
			L.checkType(luaListenerIndex, LuaType.FUNCTION);
			L.checkType(luaDebugIndex, LuaType.BOOLEAN);

			// Load the lua listener, releasing the one from an earlier init
			if (fbNativeAdCallbackKey != CoronaLua.REFNIL) {
				CoronaLua.deleteRef(L, fbNativeAdCallbackKey);
			}
			fbNativeAdCallbackKey = CoronaLua.newRef(L, luaListenerIndex);
			debugPrint("facebook native listener registered");

			isDebug = L.checkBoolean(luaDebugIndex);

			// Parse the input table to Java and store each placement id
			final int arrayLength = L.length(luaIDTableIndex);

			// Arrays are replaced on every init, dropping ads created by earlier calls.
			nativeAds = new NativeAd[arrayLength];
			placementStrings = new String[arrayLength];

			debugPrint("table length = " + arrayLength);
			debugPrint("nativeAds length = " + nativeAds.length);
			debugPrint("placementStrings length = " + placementStrings.length);

			if (arrayLength > 0) {
				// Reads the Lua array from 1 to its length into 0-based slots, popping each value
				// to keep the stack level.
				for (int index = 1; index <= arrayLength; index++) {
					L.rawGet(luaIDTableIndex, index);
					// A non-string entry is stored as whatever toString returns for it, possibly
					// null.
					String valueString = L.toString(-1);
					placementStrings[index - 1] = valueString;
					debugPrint("placementID " + (index - 1) + " received " + valueString);
					L.pop(1);
				}
			}

			// Send success back to lua
			CoronaRuntimeTask task = new CoronaRuntimeTask() {
				public void executeUsing(CoronaRuntime runtime) {

					LuaState luaState = runtime.getLuaState();

					try {
						if (CoronaLua.REFNIL != fbNativeAdCallbackKey) {

							CoronaLua.newEvent(luaState, "fbaudience");

							luaState.pushString("init");
							luaState.setField(-2, "phase");

							luaState.pushBoolean(false);
							luaState.setField(-2, "isError");

							luaState.pushString("Application Id set successfully.");
							luaState.setField(-2, "message");

							CoronaLua.dispatchEvent(luaState, fbNativeAdCallbackKey, 0);

						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			myRuntimeTaskDispatcher.send(task);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return 0;
	}


	/**
	 * Destroys the current ad then reloads; the index stays on the stack, so showFBNativeAd reads
	 * the same number.
	 */
	private int refresh(LuaState L) {
		if (L.isNumber(-1)) {

			int placementIndex = L.checkInteger(-1);
			debugPrint("refresh called with lua number " + placementIndex);

			placementIndex = placementIndex - 1;
			debugPrint("which becomes java number " + placementIndex);

			// Fails with NullPointerException if show was never called for this slot.
			nativeAds[placementIndex].destroy();

			// Load a new ad
			showFBNativeAd(L);
		}
		return 0;
	}

	private class ShowFBNativeAdWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			// These names are the keys of the Lua library table.
			return "show";
		}

		@Override
		public int invoke(LuaState L) {
			return showFBNativeAd(L);
		}
	}

	private class RegisterFBNativeAdShownWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "registerShown";
		}

		@Override
		public int invoke(LuaState L) {
			return registerFBNativeAdShown(L);
		}
	}

	private class ClickFBNativeAdWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "click";
		}

		@Override
		public int invoke(LuaState L) {
			return clickFBNativeAd(L);
		}

	}

	private class InitFBNativeAdWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			return init(L);
		}

	}

	private class RefreshFBNativeAdWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "refresh";
		}

		@Override
		public int invoke(LuaState L) {
			return refresh(L);
		}
	}
}
