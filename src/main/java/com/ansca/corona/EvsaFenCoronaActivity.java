/*
 * Bridges a Lua game runtime to several Android ad and survey SDKs, and keeps the window in
 * immersive full-screen mode. onCreate posts a runtime task that publishes device globals and
 * registers the Lua tables "pollfish", "fyber", "colortv" and, conditionally, "ogury", whose
 * functions are the NamedJavaFunction wrappers below. Lua calls run on the runtime thread, store
 * options and a listener reference, and then post SDK work to the UI thread. SDK callbacks come
 * back through tasks sent to myRuntimeTaskDispatcher, which build an event table and dispatch it
 * to the stored listener only when its reference is not REFNIL. The dispatcher is set in onCreate,
 * so every callback path needs onCreate to have run first.
 */
package com.ansca.corona;

import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.valvozo.android.ColorTvAdListener;
import com.valvozo.android.ColorTvError;
import com.valvozo.android.ColorTvSdk;
import com.valvozo.android.OnCurrencyEarnedListener;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.utils.FyberLogger;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.main.PollFish;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is itself the survey SDK's listener for opened, closed, received, not-available,
 * completed and not-eligible callbacks, and each callback turns into a "pollfish" Lua event except
 * the not-available one.
 */
public class EvsaFenCoronaActivity extends CoronaActivity implements PollfishSurveyCompletedListener, PollfishOpenedListener, PollfishClosedListener, PollfishSurveyReceivedListener, PollfishSurveyNotAvailableListener, PollfishUserNotEligibleListener {

    // fyber
    private static final String TAG = "Corona FYBER";
    /**
     * Request codes returned by registerActivityResultHandler in FyberShow, kept so each result
     * handler can check that the result it receives belongs to its own ad launch.
     */
    private static int rewarded_video_request_code;
    private static int interstitial_request_code;

    /**
     * Static, so every instance shares them: a request callback stores the ready-to-launch ad
     * intent here, FyberShow launches it, and both failure callbacks and the result handlers reset
     * it to null, so non-null means an ad was loaded and not yet shown.
     */
    protected static Intent video_intent = null;
    protected static Intent interstitial_intent = null;

    /**
     * Lua registry references to each library's listener function, created by CoronaLua.newRef in
     * the matching init; REFNIL means no callable listener was passed, and each dispatch helper
     * then drops its event.
     */
    private int colortvLuaFunctionReferenceKey;
    private int fyberLuaFunctionReferenceKey;
    private int oguryLuaFunctionReferenceKey;
    private int pollfishLuaFunctionReferenceKey;
    /**
     * Obtained in onCreate; every SDK callback sends its Lua work through this dispatcher so
     * LuaState is only touched on the runtime's own thread.
     */
    private CoronaRuntimeTaskDispatcher myRuntimeTaskDispatcher;

    private EvsaFenCoronaActivity mainAct;

    /**
     * Runs on the UI thread because view flags may only be changed there; it looks the activity up
     * again inside run() and does nothing if none is current.
     */
    protected void setNavigationVisibility() {
        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
            public void run() {
                CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                if (coronaActivity != null) {
                    final View decorView = coronaActivity.getWindow().getDecorView();
                    // Sticky immersive mode hides both the status and navigation bars; with
                    // STICKY, bars revealed by a swipe hide themselves again after a moment.
                    int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    decorView.setSystemUiVisibility(uiOptions);
                    // When the system clears the FULLSCREEN bit (for example when bars reappear),
                    // the listener re-applies the flags, this time also adding
                    // LAYOUT_HIDE_NAVIGATION and LAYOUT_STABLE so content layout does not shift
                    // while bars come and go.
                    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int flags) {
                            if ((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Callback for rewarded-video requests started by FyberLoad with "video"; each outcome updates
     * video_intent and emits a "fyber" event whose phase is "video".
     */
    RequestCallback requestVideoCallback = new RequestCallback() {

        // onAdAvailable() will be called if an ad has been fetched and is available to be shown
        @Override
        public void onAdAvailable(Intent intent) {
            FyberLogger.d(TAG, "on Video Ad available");
            // Kept for FyberShow, which refuses to show a video while this is null.
            video_intent = intent;
            fyberCallback("video", "loaded", "", false);
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            FyberLogger.d(TAG, "Video ad not available");

            // Cleared so a stale intent from an earlier load can't be shown after a failed reload.
            video_intent = null;
            fyberCallback("video", "unavailable", "", true);
        }

        // onRequestError() will be called in case there was an error trying to fetch an ad
        @Override
        public void onRequestError(RequestError requestError) {
            FyberLogger.d(TAG, "Video onRequestError");

            video_intent = null;
            fyberCallback("video", "loaderror", "", true);
        }

    };

    /**
     * Same pattern as the video callback, but for interstitials: it fills or clears
     * interstitial_intent and reports phase "interstitial" with status "loaded", "unavailable" or
     * "loaderror".
     */
    RequestCallback requestInterstitialCallback = new RequestCallback() {

        // onAdAvailable() will be called if an ad has been fetched and is available to be shown
        @Override
        public void onAdAvailable(Intent intent) {
            FyberLogger.d(TAG, "on Interstitial Ad available");
            interstitial_intent = intent;
            fyberCallback("interstitial", "loaded", "", false);
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            FyberLogger.d(TAG, "on Interstitial Ad NOT available");
            interstitial_intent = null;
            fyberCallback("interstitial", "unavailable", "", true);
        }

        // onRequestError() will be called in case there was an error trying to fetch an ad
        @Override
        public void onRequestError(RequestError requestError) {
            FyberLogger.d(TAG, "on Interstitial Ad Request ERROR");
            interstitial_intent = null;
            fyberCallback("interstitial", "loaderror", "", true);
        }

    };

    /**
     * Device facts computed at construction and pushed to Lua as globals in onCreate's runtime
     * task.
     */
    public String MODELNAME = android.os.Build.MODEL;
    public int APILEVELNUMBER = android.os.Build.VERSION.SDK_INT;
    /**
     * Exact case-insensitive model matches: only "AFT" sets ISFIRETV, while "AFTM" or "AFTT" set
     * ISFIRETVSTICK; any longer or different model string leaves both false.
     */
    public boolean ISFIRETV = (MODELNAME.equalsIgnoreCase("AFT"));
    public boolean ISFIRETVSTICK = (MODELNAME.equalsIgnoreCase("AFTM") || MODELNAME.equalsIgnoreCase("AFTT"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationVisibility();


        Amplitude.getInstance().initialize(this, "YOUR_AMPLITUDE_API_KEY");
        mainAct = this;

        // Takes the package name and drops its first 12 characters to form the "game" user
        // property, e.g. a 20-character name gives its last 8 characters; the package name must be
        // at least 12 characters long or substring throws.
        String game = getApplicationContext().getPackageName();
        game = game.substring(12);
        Identify identify = new Identify().set("game", game);
        Amplitude.getInstance().identify(identify);

        Amplitude.getInstance().trackSessionEvents(true);
        // The task runs later on the Lua runtime thread, so the globals below are not yet set when
        // onCreate returns.
        myRuntimeTaskDispatcher = super.getRuntimeTaskDispatcher();
        CoronaRuntimeTask task = new CoronaRuntimeTask()
        {
            public void executeUsing(CoronaRuntime theRuntime)
            {
                try {
                    LuaState luaState = theRuntime.getLuaState();
                    luaState.pushInteger(APILEVELNUMBER);
                    luaState.setGlobal("androidApiLevel");
                    luaState.pushBoolean(ISFIRETV);
                    luaState.setGlobal("native_ISFIRETV");
                    luaState.pushBoolean(ISFIRETVSTICK);
                    luaState.setGlobal("native_ISFIRETVSTICK");

                    // Television mode is detected from the UI mode manager rather than the model
                    // string, so it covers TV devices the model checks above miss.
                    UiModeManager uiModeManager = (UiModeManager) getApplicationContext().getSystemService(CoronaActivity.UI_MODE_SERVICE);
                    boolean ISANDROIDTV = (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);

                    luaState.pushBoolean(ISANDROIDTV);
                    luaState.setGlobal("native_ISANDROIDTV");

                    // register builds a Lua table named "pollfish" from each wrapper's getName and
                    // leaves that table on the stack, which is why each register is followed by
                    // pop(1) to keep the stack balanced.
                    NamedJavaFunction[] luaFunctionsPollfish = {new InitWrapper(), new ShowWrapper(), new HideWrapper(), new HasSurveyAvailableWrapper()};
                    luaState.register("pollfish", luaFunctionsPollfish);
                    luaState.pop(1);

                    // The "ogury" table is only created when canUseOgury is true at the moment
                    // this task runs; otherwise Lua sees no such global.
                    if (canUseOgury) {
                        NamedJavaFunction[] luaFunctionsOgury = {new ShowOguryWrapper(), new InitOguryWrapper()};
                        luaState.register("ogury", luaFunctionsOgury);
                        luaState.pop(1);
                    }
                    NamedJavaFunction[] luaFunctionsFyber = {new FyberInit(), new FyberLoad(), new FyberShow()};
                    luaState.register("fyber", luaFunctionsFyber);
                    luaState.pop(1);

                    NamedJavaFunction[] luaFunctionsColorTV = {new ColorTVInitWrapper(), new ColorTVLoadWrapper(), new ColorTVShowWrapper()};
                    luaState.register("colortv", luaFunctionsColorTV);
                    luaState.pop(1);

                    // Set last, so Lua code that finds hasSetNativeBools true can rely on every
                    // global and table above; if any step throws, the catch skips the rest and
                    // this flag is never set.
                    luaState.pushBoolean(true);
                    luaState.setGlobal("hasSetNativeBools");
                } catch(Exception ex) {
                    ex.printStackTrace();
                }

            }
        };
        myRuntimeTaskDispatcher.send(task);
    }

    /**
     * The ColorTvSdk teardown and listener removal happen before super.onDestroy so the SDK
     * releases its hold on this activity's listeners first.
     */
    @Override
    protected void onDestroy()
    {
        ColorTvSdk.onDestroy();
        ColorTvSdk.clearOnCurrencyEarnedListeners();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Immersive flags are re-applied on resume and on every focus change because leaving and
     * regaining the window can bring the system bars back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setNavigationVisibility();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setNavigationVisibility();
    }

    /**
     * Fires Runtime:dispatchEvent with an event table named by phase, using the method-call
     * convention: the function gets the Runtime table itself as its first argument and the event
     * as its second.
     */
    public static void sendRuntimeEvent(LuaState luaState, String phase, HashMap<String,String> params, boolean isError) {

        // Stack after these steps: Runtime, then dispatchEvent, then a copy of Runtime pushed by
        // pushValue(-2) to serve as the self argument.
        luaState.getGlobal("Runtime");

        luaState.getField(-1, "dispatchEvent");

        luaState.pushValue(-2);

        // The event table's absolute index is saved so setField keeps targeting it while values
        // are pushed on top.
        luaState.newTable();
        int eventIndex = luaState.getTop();

        luaState.pushString(phase);
        luaState.setField(eventIndex, "name");

        // params are copied after "name" is set, so a params key of "name" overwrites the phase; a
        // null map adds nothing.
        if (params != null) {
            for (Map.Entry<String, String> param: params.entrySet()) {
                luaState.pushString(param.getValue());
                luaState.setField(eventIndex, param.getKey());
            }
        }

        // isError is written after params, so it always wins over a params entry with the same
        // key; call(2, 0) then consumes the function, self and event, and expects no results.
        luaState.pushBoolean(isError);
        luaState.setField(eventIndex, "isError");

        // Trigger the event
        luaState.call(2, 0);
    }

    // POLLFISH

    public String APPID = null;

    /**
     * Set true by a received survey and false by not-available, not-eligible and completed
     * callbacks; Lua reads it synchronously through pollfish.hasSurveyAvailable().
     */
    private boolean hasSurveyAvailable = false;

    /**
     * Does nothing until init has stored an APPID; after that it is re-run after a survey
     * completes, when the user is not eligible and on configuration changes, re-initialising the
     * SDK each time.
     */
    public void callPollfishInit() {
        if (APPID != null) {
            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                    if (coronaActivity != null) {
                        // The SDK panel is attached to the window's decor view at the bottom-left
                        // position, with the constant 5 passed as the SDK's numeric argument.
                        PollFish.customInit(coronaActivity, APPID, Position.BOTTOM_LEFT, 5, (ViewGroup)coronaActivity.getWindow().getDecorView());
                        // Hidden right after init so nothing appears until Lua calls
                        // pollfish.show().
                        PollFish.hide();
                    }
                }
            });
        }
    }

    @Override
    public void onPollfishClosed() {
        // The event is built on the runtime thread; it carries phase "pollfishClosed", isError
        // false and a fixed message, like the other survey events.
        CoronaRuntimeTask task = new CoronaRuntimeTask()
        {
            public void executeUsing(CoronaRuntime theRuntime)
            {
                LuaState luaState = theRuntime.getLuaState();
                try {
                    // REFNIL marks "no Lua listener". init sets it when the listener field is
                    // missing or not callable, and then the event is dropped.
                    if ( ( CoronaLua.REFNIL != pollfishLuaFunctionReferenceKey) ) {
                        CoronaLua.newEvent(luaState, "pollfish");
                        luaState.pushString("pollfishClosed");
                        luaState.setField(-2, "phase");
                        luaState.pushBoolean(false);
                        luaState.setField(-2, "isError");
                        luaState.pushString("Survey closed");
                        luaState.setField(-2, "message");
                        CoronaLua.dispatchEvent(luaState, pollfishLuaFunctionReferenceKey, 0);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        myRuntimeTaskDispatcher.send(task);
    }

    /**
     * Same event shape as onPollfishClosed, with phase "pollfishOpened".
     */
    @Override
    public void onPollfishOpened() {
        CoronaRuntimeTask task = new CoronaRuntimeTask()
        {
            public void executeUsing(CoronaRuntime theRuntime)
            {
        LuaState luaState = theRuntime.getLuaState();
        try {
            if ( ( CoronaLua.REFNIL != pollfishLuaFunctionReferenceKey) ) {
            CoronaLua.newEvent(luaState, "pollfish");
            luaState.pushString("pollfishOpened");
            luaState.setField(-2, "phase");
            luaState.pushBoolean(false);
            luaState.setField(-2, "isError");
            luaState.pushString("Survey opened");
            luaState.setField(-2, "message");
            CoronaLua.dispatchEvent(luaState, pollfishLuaFunctionReferenceKey, 0);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
            }
        };
        myRuntimeTaskDispatcher.send(task);
    }

    /**
     * Only the flag changes here; no Lua event is sent for this case.
     */
    @Override
    public void onPollfishSurveyNotAvailable() {
        hasSurveyAvailable = false;
    }

    /**
     * Clears the flag, sends phase "userNotEligible" with isError false, and re-initialises the
     * SDK; the re-init call runs right away while the event is queued for the runtime thread.
     */
    @Override
    public void onUserNotEligible() {

        hasSurveyAvailable = false;

        CoronaRuntimeTask task = new CoronaRuntimeTask()
        {
            public void executeUsing(CoronaRuntime theRuntime)
            {
        LuaState luaState = theRuntime.getLuaState();
        try {
            if ( ( CoronaLua.REFNIL != pollfishLuaFunctionReferenceKey) ) {
            CoronaLua.newEvent(luaState, "pollfish");
            luaState.pushString("userNotEligible");
            luaState.setField(-2, "phase");
            luaState.pushBoolean(false);
            luaState.setField(-2, "isError");
            luaState.pushString("Survey completed, user was not eligible");
            luaState.setField(-2, "message");
            CoronaLua.dispatchEvent(luaState, pollfishLuaFunctionReferenceKey, 0);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
            }
        };
        myRuntimeTaskDispatcher.send(task);

        callPollfishInit();
    }

    /**
     * Unlike the other callbacks, this event also carries playfulSurvey and surveyPrice, both
     * copied from the SDK arguments; it uses the phase "surveyReceived".
     */
    @Override
    public void onPollfishSurveyReceived(final boolean playfulSurvey, final int surveyPrice) {
        hasSurveyAvailable = true;

        CoronaRuntimeTask task = new CoronaRuntimeTask()
        {
            public void executeUsing(CoronaRuntime theRuntime)
            {
                LuaState luaState = theRuntime.getLuaState();
                try {
                    if ( ( CoronaLua.REFNIL != pollfishLuaFunctionReferenceKey) ) {
                        CoronaLua.newEvent(luaState, "pollfish");
                        luaState.pushString("surveyReceived");
                        luaState.setField(-2, "phase");
                        luaState.pushBoolean(false);
                        luaState.setField(-2, "isError");
                        luaState.pushBoolean(playfulSurvey);
                        luaState.setField(-2, "playfulSurvey");
                        luaState.pushInteger(surveyPrice);
                        luaState.setField(-2, "surveyPrice");
                        luaState.pushString("There is a survey available now");
                        luaState.setField(-2, "message");
                        CoronaLua.dispatchEvent(luaState, pollfishLuaFunctionReferenceKey, 0);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        myRuntimeTaskDispatcher.send(task);
    }

    /**
     * Reports phase "surveyComplete" with the same playfulSurvey and surveyPrice fields, then
     * re-initialises so the SDK can be set up for another survey.
     */
    @Override
    public void onPollfishSurveyCompleted(final boolean playfulSurvey, final int surveyPrice) {
        hasSurveyAvailable = false;

        CoronaRuntimeTask task = new CoronaRuntimeTask()
        {
            public void executeUsing(CoronaRuntime theRuntime)
            {
                LuaState luaState = theRuntime.getLuaState();
                try {
                    if ( ( CoronaLua.REFNIL != pollfishLuaFunctionReferenceKey) ) {
                        CoronaLua.newEvent(luaState, "pollfish");
                        luaState.pushString("surveyComplete");
                        luaState.setField(-2, "phase");
                        luaState.pushBoolean(false);
                        luaState.setField(-2, "isError");
                        luaState.pushBoolean(playfulSurvey);
                        luaState.setField(-2, "playfulSurvey");
                        luaState.pushInteger(surveyPrice);
                        luaState.setField(-2, "surveyPrice");
                        luaState.pushString("Pollfish survey completed");
                        luaState.setField(-2, "message");
                        CoronaLua.dispatchEvent(luaState, pollfishLuaFunctionReferenceKey, 0);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        myRuntimeTaskDispatcher.send(task);

        callPollfishInit();
    }

    /**
     * Re-initialising after a configuration change reattaches the panel to the decor view as it is
     * after the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        callPollfishInit();
    }

    // OGURY
    private boolean hasInitOgury = false;
    /**
     * Gates both the Lua registration of "ogury" in onCreate and the body of showOgury.
     */
    private boolean canUseOgury = false;

    /**
     * Backs pollfish.init(options): the options table must be on top of the stack, with an
     * optional listener function and an appID string. The result event is queued, so the listener
     * fires after this returns; the return value 0 means Lua receives no results.
     */
    public int init(LuaState luaState) {
        try {
            // A non-table argument only prints an error; the listener reference and APPID keep
            // whatever earlier calls left in them.
            if (luaState.isTable( -1 )) {
                luaState.getField(-1, "listener");
                if (CoronaLua.isListener(luaState, -1, "pollfish")) {
                    // newRef pins the listener in the Lua registry so it survives after this call
                    // returns and can be looked up later from callbacks.
                    pollfishLuaFunctionReferenceKey = CoronaLua.newRef(luaState, -1);
                } else {
                    pollfishLuaFunctionReferenceKey = CoronaLua.REFNIL;
                }
                // Each getField is matched by a pop(1) so the options table stays at index -1 for
                // the next lookup.
                luaState.pop(1);

                luaState.getField(-1, "appID");
                if (luaState.isString(-1)) {
                    APPID = luaState.checkString(-1);
                } else {
                    System.out.println( "Error: appID expected, got " + luaState.typeName(-1));
                }
                luaState.pop(1);
            } else {
                System.out.println( "Error: pollfish.init(), options table expected, got " + luaState.typeName(-1));
            }

            // APPID is an instance field, so an earlier successful init still counts: a later call
            // without appID reuses the old id and reports success.
            if (APPID != null) {
                callPollfishInit();
                CoronaRuntimeTask task = new CoronaRuntimeTask()
                {
                    public void executeUsing(CoronaRuntime theRuntime)
                    {
                        LuaState luaState = theRuntime.getLuaState();
                        try {
                            if ( ( CoronaLua.REFNIL != pollfishLuaFunctionReferenceKey) ) {
                                CoronaLua.newEvent(luaState, "pollfish");
                                luaState.pushString("init");
                                luaState.setField(-2, "phase");
                                luaState.pushBoolean(false);
                                luaState.setField(-2, "isError");
                                luaState.pushString("Application Id set successfully.");
                                luaState.setField(-2, "message");
                                CoronaLua.dispatchEvent(luaState, pollfishLuaFunctionReferenceKey, 0);
                            }
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                };
                myRuntimeTaskDispatcher.send(task);
            } else {
                // Without any APPID the SDK is never initialised and the listener gets phase
                // "init" with isError true.
                CoronaRuntimeTask task = new CoronaRuntimeTask()
                {
                    public void executeUsing(CoronaRuntime theRuntime)
                    {
                        LuaState luaState = theRuntime.getLuaState();
                        try {
                            if ( ( CoronaLua.REFNIL != pollfishLuaFunctionReferenceKey) ) {
                                CoronaLua.newEvent(luaState, "pollfish");
                                luaState.pushString("init");
                                luaState.setField(-2, "phase");
                                luaState.pushBoolean(true);
                                luaState.setField(-2, "isError");
                                luaState.pushString("Application Id is missing.");
                                luaState.setField(-2, "message");
                                CoronaLua.dispatchEvent(luaState, pollfishLuaFunctionReferenceKey, 0);
                            }
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                myRuntimeTaskDispatcher.send(task);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return 0;

    }

    /**
     * Backs pollfish.show(); the SDK call is posted to the UI thread and Lua gets no return value.
     */
    public int show(LuaState L) {
        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
            public void run() {
                CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                if (coronaActivity != null) {
                    PollFish.show();
                }
            }
        });
        return 0;
    }

    /**
     * Backs pollfish.hide(), posted to the UI thread the same way as show.
     */
    public int hide(LuaState L) {
        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
            public void run() {
                CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                if (coronaActivity != null) {
                    PollFish.hide();
                }
            }
        });
        return 0;
    }

    /**
     * Builds an "ogury" event with only phase and isError and dispatches it on the runtime thread
     * when a listener reference exists.
     */
    public void oguryCallback(final String phaseValue, final boolean isError) {

        CoronaRuntimeTask task = new CoronaRuntimeTask()
        {
            public void executeUsing(CoronaRuntime theRuntime)
            {
                LuaState luaState = theRuntime.getLuaState();
                try {
                    if ( ( CoronaLua.REFNIL != oguryLuaFunctionReferenceKey) ) {
                        CoronaLua.newEvent(luaState, "ogury");
                        luaState.pushString(phaseValue);
                        luaState.setField(-2, "phase");
                        luaState.pushBoolean(isError);
                        luaState.setField(-2, "isError");
                        CoronaLua.dispatchEvent(luaState, oguryLuaFunctionReferenceKey, 0);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        myRuntimeTaskDispatcher.send(task);
    }



    /**
     * Exposed to Lua as pollfish.show; the four pollfish wrappers exist only to give register a
     * name for each method.
     */
    private class ShowWrapper implements NamedJavaFunction
    {
        @Override
        public String getName() {
            return "show";
        }

        @Override
        public int invoke(LuaState L) {
            return show(L);
        }
    }

    private class HideWrapper implements NamedJavaFunction
    {
        @Override
        public String getName() {
            return "hide";
        }

        @Override
        public int invoke(LuaState L) {
            return hide(L);
        }
    }

    /**
     * Returns the flag directly on the calling thread; the 1 tells Lua one boolean result was
     * pushed.
     */
    private class HasSurveyAvailableWrapper implements NamedJavaFunction
    {
        @Override
        public String getName() {
            return "hasSurveyAvailable";
        }

        @Override
        public int invoke(LuaState L) {
            L.pushBoolean(hasSurveyAvailable);
            return 1;
        }
    }

    /**
     * Exposed as pollfish.init; the options table it receives is the first Lua argument, which is
     * also the stack top when only one argument is passed.
     */
    private class InitWrapper implements NamedJavaFunction
    {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            return init(L);
        }
    }

    /**
     * Backs ogury.show(); it only posts work when canUseOgury is true and, inside it, returns
     * early when ISFIRETV is set or the SDK is not marked initialised.
     */
    public int showOgury(LuaState L) {
        if (canUseOgury) {
            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                public void run() {
                    CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                    if (coronaActivity != null) {
                        if (ISFIRETV || !hasInitOgury) {
                            return;
                        }
                    }
                }
            });
        }
        return 0;
    }

    /**
     * Backs ogury.init(options) and only reads the listener field, storing its registry reference
     * or REFNIL.
     */
    public int initOgury(LuaState luaState) {


        if (luaState.isTable( -1 )) {
            luaState.getField(-1, "listener");
            if (CoronaLua.isListener(luaState, -1, "ogury")) {
                oguryLuaFunctionReferenceKey = CoronaLua.newRef(luaState, -1);
            } else {
                oguryLuaFunctionReferenceKey = CoronaLua.REFNIL;
            }
            luaState.pop(1);

        } else {
            System.out.println( "Error: ogury.show(), options table expected, got " + luaState.typeName(-1));
        }

        return 0;
    }

    /**
     * The "ogury" table gets its own "show" and "init", separate from the same names in the
     * "pollfish" table.
     */
    private class ShowOguryWrapper implements NamedJavaFunction
    {
        @Override
        public String getName() {
            return "show";
        }

        @Override
        public int invoke(LuaState L) {
            return showOgury(L);
        }
    }

    private class InitOguryWrapper implements NamedJavaFunction
    {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            return initOgury(L);
        }
    }

    // FYBER
    public String FYBER_APPID = null;
    /**
     * Token and app id stored by fyber.init and used once on the UI thread to start the SDK.
     */
    public String FYBER_TOKEN = null;

    /**
     * Set only after the SDK start succeeds; FyberLoad and FyberShow check it and only log when it
     * is false.
     */
    private boolean fyber_initialized = false;

    /**
     * Every "fyber" event has four fields: phase holds the ad kind or "init", status holds the
     * outcome, message holds the extras string, and isError.
     */
    private void fyberCallback(final String event, final String status, final String extras, final boolean isError) {

        CoronaRuntimeTask task = new CoronaRuntimeTask()
        {
            public void executeUsing(CoronaRuntime theRuntime)
            {
                LuaState luaState = theRuntime.getLuaState();
                try {
                    if ( ( CoronaLua.REFNIL != fyberLuaFunctionReferenceKey) ) {
                        CoronaLua.newEvent(luaState, "fyber");
                        luaState.pushString(event);
                        luaState.setField(-2, "phase");
                        luaState.pushString(status);
                        luaState.setField(-2, "status");
                        luaState.pushString(extras);
                        luaState.setField(-2, "message");
                        luaState.pushBoolean(isError);
                        luaState.setField(-2, "isError");
                        CoronaLua.dispatchEvent(luaState, fyberLuaFunctionReferenceKey, 0);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        myRuntimeTaskDispatcher.send(task);
    }


    /**
     * Backs fyber.init(options) with fields listener, token and appID; it parses on the runtime
     * thread and then starts the SDK on the UI thread, where success or failure is reported as
     * phase "init".
     */
    public class FyberInit implements NamedJavaFunction
    {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState luaState) {

            try {

                // Each field is optional: a wrong type only prints an error and leaves the stored
                // value unchanged, so a missing token or appID keeps the value from any earlier
                // call, or null on the first one.
                if (luaState.isTable( -1 )) {
                    luaState.getField(-1, "listener");
                    if (CoronaLua.isListener(luaState, -1, "fyber")) {
                        fyberLuaFunctionReferenceKey = CoronaLua.newRef(luaState, -1);
                    } else {
                        fyberLuaFunctionReferenceKey = CoronaLua.REFNIL;
                    }
                    luaState.pop(1);

                    luaState.getField(-1, "token");
                    if (luaState.isString(-1)) {
                        FYBER_TOKEN = luaState.checkString(-1);
                    } else {
                        System.out.println( "Error: appID expected, got " + luaState.typeName(-1));
                    }
                    luaState.pop(1);

                    luaState.getField(-1, "appID");
                    if (luaState.isString(-1)) {
                        FYBER_APPID = luaState.checkString(-1);
                    } else {
                        System.out.println( "Error: appID expected, got " + luaState.typeName(-1));
                    }
                    luaState.pop(1);

                } else {
                    System.out.println( "Error: fyber.init(), options table expected, got " + luaState.typeName(-1));
                }

                // The SDK start is always attempted, even if parsing failed, because this post
                // sits outside the table check.
                CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                        if (coronaActivity != null) {
                            FyberLogger.enableLogging(true);
                            try
                            {
                                // The SDK is started with the app id and security token, and asked
                                // to show its own notices when an ad completes or a reward is
                                // granted.
                                Fyber.with(FYBER_APPID, coronaActivity).withSecurityToken(FYBER_TOKEN).start()
                                        // notify the user when an ad completes or a reward is given
                                        .notifyUserOnCompletion(true).notifyUserOnReward(true);
                                // The flag is set before the success event is queued, so by the
                                // time the listener sees "success", load and show calls can go
                                // through.
                                fyber_initialized = true;
                                fyberCallback("init", "success", "", false);
                            } catch(IllegalArgumentException e) {
                                // Only IllegalArgumentException is caught here and reported as
                                // status "failed"; fyber_initialized stays false.
                                fyberCallback("init", "failed", "", true);
                                FyberLogger.d(TAG, e.getLocalizedMessage());
                            }
                        }
                    }
                });
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            return 0;
        }
    }

    /**
     * Backs fyber.load(kind), which starts an asynchronous request; the result reaches Lua later
     * through the request callbacks, not as a return value.
     */
    public class FyberLoad implements NamedJavaFunction
    {
        @Override
        public String getName() {
            return "load";
        }

        @Override
        public int invoke(LuaState luaState) {
            try {
                // Reads the first Lua argument, defaulting to "" when it is absent, so a call with
                // no arguments reaches the "Not ad type" log.
                final String fyber_action = luaState.checkString(1, "");
                CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                        if (coronaActivity != null) {

                            // Only "interstitial" and "video" are recognised; each request hands
                            // its result to the matching RequestCallback field.
                            if (fyber_initialized) {
                                if (fyber_action.equals("interstitial")) {
                                    FyberLogger.d(TAG, "LOAD INTERSTITIAL");
                                    InterstitialRequester.create(requestInterstitialCallback).request(coronaActivity);
                                } else if (fyber_action.equals("video")) {
                                    FyberLogger.d(TAG, "LOAD VIDEO");
                                    RewardedVideoRequester.create(requestVideoCallback).request(coronaActivity);
                                } else {
                                    Log.d("Corona", "Not ad type to load specified");
                                }
                            } else {
                                Log.d("Corona", "Fyber not initialised - cannot load ad");
                            }
                        }
                    }
                });
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            return 0;
        }

    }

    /**
     * Backs fyber.show(kind); it only launches when the intent for that kind was loaded and not
     * yet used, otherwise it just logs.
     */
    public class FyberShow implements NamedJavaFunction
    {
        @Override
        public String getName() {
            return "show";
        }

        @Override
        public int invoke(LuaState luaState) {
            try {
                final String fyber_action = luaState.checkString(1, "");

                CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                        if (coronaActivity != null) {

                            if (fyber_initialized) {
                                // Each show registers a fresh result handler and keeps its request
                                // code, so the handler can tell its own result from others.
                                if ((fyber_action.equals("interstitial")) && (interstitial_intent != null)) {
                                    FyberLogger.d(TAG, "SHOW INTERSTITIAL");
                                    interstitial_request_code = coronaActivity.registerActivityResultHandler(new CoronaInterstitialHandler());
                                    coronaActivity.startActivityForResult(interstitial_intent, interstitial_request_code);
                                } else if ((fyber_action.equals("video")) && (video_intent != null)) {
                                    FyberLogger.d(TAG, "SHOW VIDEO");
                                    rewarded_video_request_code = coronaActivity.registerActivityResultHandler(new CoronaVideoHandler());
                                    coronaActivity.startActivityForResult(video_intent, rewarded_video_request_code);
                                } else {
                                    Log.d("Corona", "No ad type given or intent = null");
                                }
                            } else {
                                Log.d("Corona", "Fyber not initialised - cannot load ad");
                            }
                        }
                    }
                });
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            return 0;
        }

    }

    /**
     * Handles the result of a launched rewarded video and maps the SDK's ENGAGEMENT_STATUS extra
     * to a "video" event.
     */
    private class CoronaVideoHandler implements CoronaActivity.OnActivityResultHandler
    {
        public CoronaVideoHandler() {}
        @Override
        public void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data) {
            FyberLogger.d(TAG, "on onHandleVideoActivityResult");

            // Unregistered and cleared before anything else, so each handler handles one result
            // and a video must be loaded again before it can be shown again.
            activity.unregisterActivityResultHandler(this);
            video_intent = null;
            // Results that are not RESULT_OK, or carry another request code, produce no Lua event.
            if (resultCode == CoronaActivity.RESULT_OK && requestCode == rewarded_video_request_code)
            {
                final String engagementStatus = data.getStringExtra("ENGAGEMENT_STATUS");

                // CLOSE_FINISHED becomes status "completed", CLOSE_ABORTED becomes "aborted" (not
                // an error) and ERROR becomes "showerror" with isError true; any other status
                // sends nothing.
                if(engagementStatus.equals("CLOSE_FINISHED"))
                {
                    FyberLogger.d(TAG, "The video has finished after completing. The user will be rewarded.");

                    fyberCallback("video", "completed", "", false);
                }
                else if(engagementStatus.equals("CLOSE_ABORTED"))
                {
                    FyberLogger.d(TAG, "The video has finished before completing. The user might have aborted it, either explicitly (by tapping the close button) or implicitly (by switching to another app) or it was interrupted by an asynchronous event like an incoming phone call.");

                    fyberCallback("video", "aborted", "", false);
                }
                else if(engagementStatus.equals("ERROR"))
                {
                    FyberLogger.d(TAG, "The video was interrupted or failed to play due to an error.");

                    fyberCallback("video", "showerror", "", true);
                }
            }
        }
    }

    /**
     * Handles the result of a launched interstitial, mirroring the video handler but reading a
     * serialised close reason.
     */
    private class CoronaInterstitialHandler implements CoronaActivity.OnActivityResultHandler
    {
        public CoronaInterstitialHandler() {}
        @Override
        public void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data) {
            FyberLogger.d(TAG, "on onHandleInterstitialActivityResult");

            // The intent is consumed by this one show, so another fyber.load("interstitial") is
            // needed before showing again.
            activity.unregisterActivityResultHandler(this);
            interstitial_intent = null;
            if (resultCode == CoronaActivity.RESULT_OK && requestCode == interstitial_request_code)
            {
                InterstitialAdCloseReason adStatus = (InterstitialAdCloseReason) data.getSerializableExtra("AD_STATUS");
                FyberLogger.d(TAG, "Interstitial closed with status - " + adStatus);

                // A ReasonError close sends status "showerror" with the SDK's error message text;
                // any other reason sends "closed" with the reason's string form as the message.
                if(adStatus.equals(InterstitialAdCloseReason.ReasonError))
                {
                    String error = data.getStringExtra("ERROR_MESSAGE");
                    FyberLogger.d(TAG, "Interstitial closed and error - " + error);

                    fyberCallback("interstitial", "showerror", error.toString(), true);
                }
                else
                {
                    fyberCallback("interstitial", "closed", adStatus.toString(), false);
                }
            }
        }
    }

    /**
     * Builds a "colortv" event with phase, placement, message and isError, and dispatches it on
     * the runtime thread when a listener reference exists.
     */
    private void colorTVCallback(final String event, final String placement, final String message, final boolean isError) {

        CoronaRuntimeTask task = new CoronaRuntimeTask()
        {
            public void executeUsing(CoronaRuntime theRuntime)
            {
                LuaState luaState = theRuntime.getLuaState();
                try {
                    if ( ( CoronaLua.REFNIL != colortvLuaFunctionReferenceKey) ) {
                        CoronaLua.newEvent(luaState, "colortv");
                        luaState.pushString(event);
                        luaState.setField(-2, "phase");
                        luaState.pushString(placement);
                        luaState.setField(-2, "placement");
                        luaState.pushString(message);
                        luaState.setField(-2, "message");
                        luaState.pushBoolean(isError);
                        luaState.setField(-2, "isError");
                        CoronaLua.dispatchEvent(luaState, colortvLuaFunctionReferenceKey, 0);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        myRuntimeTaskDispatcher.send(task);

    }

    /**
     * Options stored by colortv.init; COLORTV_DEBUG is false unless the options carry a boolean
     * isDebug.
     */
    public boolean COLORTV_DEBUG = false;
    public String COLORTV_APPID = null;
    private boolean colortv_initialized = false;

    /**
     * Backs colortv.init(options) with fields listener, isDebug and appID; it parses on the
     * runtime thread, then sets up the SDK and its listeners on the UI thread.
     */
    public class ColorTVInitWrapper implements NamedJavaFunction
    {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            try {

                if (L.isTable( -1 )) {
                    L.getField(-1, "listener");
                    if (CoronaLua.isListener(L, -1, "colortv")) {
                        colortvLuaFunctionReferenceKey = CoronaLua.newRef(L, -1);
                    } else {
                        colortvLuaFunctionReferenceKey = CoronaLua.REFNIL;
                    }
                    L.pop(1);

                    // A missing or non-boolean isDebug only prints an error and leaves
                    // COLORTV_DEBUG as it was.
                    L.getField(-1, "isDebug");
                    if (L.isBoolean(-1)) {
                        COLORTV_DEBUG = L.checkBoolean(-1);
                    } else {
                        System.out.println( "Error: boolean expected, got " + L.typeName(-1));
                    }
                    L.pop(1);

                    L.getField(-1, "appID");
                    if (L.isString(-1)) {
                        COLORTV_APPID = L.checkString(-1);
                    } else {
                        System.out.println( "Error: appID expected, got " + L.typeName(-1));
                    }
                    L.pop(1);
                } else {
                    System.out.println( "Error: colortv.init(), options table expected, got " + L.typeName(-1));
                }

                // The SDK setup below is attempted even when the options were not a table, using
                // whatever values are already stored.
                CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                        if (coronaActivity != null) {
                            try {
                                    ColorTvAdListener colortvLoadlistener = new ColorTvAdListener() {
                                        @Override
                                        public void onAdLoaded(String placement) {
                                            colorTVCallback("loaded", placement, "Successfully loaded", false);
                                        }

                                        @Override
                                        public void onAdError(String placement, ColorTvError colorTvError) {
                                            // Load errors use the phase "loaded" with isError
                                            // true, so Lua tells success from failure by isError
                                            // rather than by phase.
                                            colorTVCallback("loaded", placement, colorTvError.getErrorMessage(), true);
                                        }

                                        @Override
                                        public void onAdClosed(String placement) {
                                            colorTVCallback("closed", placement, "The ad was closed", false);
                                        }

                                        @Override
                                        public void onAdExpired(String placement) {
                                            colorTVCallback("expired", placement, "The ad has expired", true);
                                        }
                                    };

                                    OnCurrencyEarnedListener colortvCurrencylistener = new OnCurrencyEarnedListener() {
                                        @Override
                                        public void onCurrencyEarned(String placement, int currencyAmount, String currencyType) {
                                            // The reward amount arrives as the message string,
                                            // e.g. 25 becomes "25"; currencyType is not forwarded.
                                            colorTVCallback("reward", placement, Integer.toString(currencyAmount), false);
                                        }
                                    };

                                    // Debug mode is set before init, and the listeners are
                                    // registered before onCreate, so they are in place before the
                                    // SDK starts.
                                    ColorTvSdk.setDebugMode(COLORTV_DEBUG);
                                    ColorTvSdk.init(coronaActivity, COLORTV_APPID);
                                    ColorTvSdk.setRecordAudioEnabled(false);
                                    ColorTvSdk.registerAdListener(colortvLoadlistener);
                                    ColorTvSdk.addOnCurrencyEarnedListener(colortvCurrencylistener);
                                    ColorTvSdk.onCreate();
                                    // The flag is only set once every setup call has run without
                                    // throwing; load and show calls check it.
                                    colortv_initialized = true;
                                    colorTVCallback("init", "", "Successfully initialised", false);
                                } catch (IllegalArgumentException e) {
                                    // Only IllegalArgumentException is reported as an init error;
                                    // colortv_initialized stays false.
                                    colorTVCallback("init", "", "Failed to initialise - check that app id and listener are both valid", true);
                                }
                            }
                    }
                });
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            return 0;
        }

    }

    /**
     * Backs colortv.load(placement); the first argument defaults to "", and the outcome arrives
     * later through the ad listener.
     */
    public class ColorTVLoadWrapper implements NamedJavaFunction
    {
        @Override
        public String getName() {
            return "load";
        }

        @Override
        public int invoke(LuaState L) {
            try {
                final String placement = L.checkString(1, "");
                CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                        if (coronaActivity != null) {
                            if (colortv_initialized) {
                                ColorTvSdk.loadAd(placement);
                            } else {
                                // Before init succeeds, load reports phase "loaded" with isError
                                // true instead of calling the SDK.
                                colorTVCallback("loaded", placement, "Not initialised", true);
                            }
                        }
                    }
                });
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Backs colortv.show(placement); a shown ad later reports "closed" or "reward" through the
     * listeners set up in init.
     */
    public class ColorTVShowWrapper implements NamedJavaFunction
    {
        @Override
        public String getName() {
            return "show";
        }

        @Override
        public int invoke(LuaState L) {
            try {
                final String placement = L.checkString(1, "");
                CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                        if (coronaActivity != null) {
                            if (colortv_initialized) {
                                ColorTvSdk.showAd(placement);
                            } else {
                                // Before init succeeds, show reports phase "show" with isError
                                // true.
                                colorTVCallback("show", placement, "Not initialised", true);
                            }
                        }
                    }
                });
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }
    }
}
