package com.evsafen.videogames;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;

/**
 * Detects Fire TV hardware by model code and exposes device type flags to Lua once main.lua has
 * run.
 */
public class CoronaApplication extends MultiDexApplication {

    public String MODELNAME = Build.MODEL;
    /**
     * Exact, case-insensitive model match; other models give false for every Fire TV flag.
     */
    public boolean ISFIRETVBOX = MODELNAME.equalsIgnoreCase("AFTB");
    public boolean ISFIRETVSTICK = (MODELNAME.equalsIgnoreCase("AFTM") || MODELNAME.equalsIgnoreCase("AFTT"));
    public boolean ISFIRETV = (ISFIRETVBOX || ISFIRETVSTICK);


    /** Called when the application is starting, before any other application objects have been created. */
    @Override
    public void onCreate() {
        // super.onCreate is not called here, so the MultiDex setup that depends on it does not run
        // from this method.
        CoronaEnvironment.addRuntimeListener( new CoronaRuntimeEventHandler() );
    }

    /** Implements Corona runtime event notifications. */
    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
        /** Called just after the Corona runtime has executed the "main.lua" file and initialized the entire project. */
        @Override
        public void onLoaded(CoronaRuntime runtime) {
            
            // The plugin native libraries are loaded only after main.lua has executed, not at
            // application start.
            System.loadLibrary( "plugin.openssl" );
            System.loadLibrary( "plugin.gameanalytics" );
            System.loadLibrary( "plugin.OneSignal" );


            LuaState luaState = runtime.getLuaState();

            // Each flag is pushed then popped into a Lua global, so the Lua stack is left
            // balanced.
            luaState.pushBoolean(ISFIRETV);
            luaState.setGlobal("native_ISFIRETV");

            luaState.pushBoolean(ISFIRETVSTICK);
            luaState.setGlobal("native_ISFIRETVSTICK");

            UiModeManager uiModeManager = (UiModeManager) getApplicationContext().getSystemService(Context.UI_MODE_SERVICE);
            // True only when the current UI mode is television; Fire TV detection above is
            // separate and may differ.
            boolean ISANDROIDTV = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
            luaState.pushBoolean(ISANDROIDTV);
            luaState.setGlobal("native_ISANDROIDTV");
            
        }

        /** Called just after the Corona runtime has been started. */
        @Override
        public void onStarted(CoronaRuntime runtime) {
        }

        /** Called just after the Corona runtime has been suspended which pauses all rendering, audio, timers, and other Corona related operations. */
        @Override
        public void onSuspended(CoronaRuntime runtime) {
        }

        /** Called just after the Corona runtime has been resumed after a suspend. */
        @Override
        public void onResumed(CoronaRuntime runtime) {
        }

        /** Called just before the Corona runtime terminates. */
        @Override
        public void onExiting(CoronaRuntime runtime) {
        }
    }
}
