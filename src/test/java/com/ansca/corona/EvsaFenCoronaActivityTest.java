/*
 * Starts the activity with short Lua main scripts through LuaScript and checks what the pollfish,
 * fyber and colortv Lua libraries report to a script's listener. Results are checked by reading
 * Lua globals back. RECORD gives each script an events array that stores every listener call as
 * phase:status:message, so a test can assert the exact callback sequence by index. tearDown
 * destroys whichever controller run created last.
 */
package com.ansca.corona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.valvozo.android.SdkHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import adbackend.AdBackend;

@RunWith(RobolectricTestRunner.class)
public class EvsaFenCoronaActivityTest {
    /**
     * The middle field is e.status when set, else e.isError. That is why pollfish and colortv
     * events show true or false there, while fyber events carry a status word.
     */
    private static final String RECORD = "events = {}\n"
            + "local function record(e) events[#events + 1] = e.phase .. ':' .. tostring(e.status or e.isError) .. ':' .. tostring(e.message) end\n";
    /**
     * After a successful init the script loads a video and an interstitial, and it shows each one
     * as soon as its loaded event arrives, using the event's phase as the ad type.
     */
    private static final String FYBER = RECORD
            + "fyber.init({appID = '12345', token = 'token', listener = function(e)\n"
            + "  record(e)\n"
            + "  if e.phase == 'init' and e.status == 'success' then fyber.load('video'); fyber.load('interstitial') end\n"
            + "  if e.status == 'loaded' then fyber.show(e.phase) end\n"
            + "end})\n";

    private ActivityController<EvsaFenCoronaActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    private Activity run(String lua) throws IOException {
        controller = LuaScript.run(EvsaFenCoronaActivity.class, lua);
        return controller.get();
    }

    @Test
    public void startSetsTheNativeGlobalsAndTheImmersiveFlags() throws IOException {
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // Set before the activity starts so the native globals are written with the television
        // mode in place.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Activity activity = run("libraries = type(pollfish.init) .. type(fyber.load) .. type(colortv.show)");
        assertEquals("35", LuaScript.get("androidApiLevel"));
        assertEquals("true", LuaScript.get("native_ISANDROIDTV"));
        assertEquals("false", LuaScript.get("native_ISFIRETV"));
        assertEquals("false", LuaScript.get("native_ISFIRETVSTICK"));
        assertEquals("true", LuaScript.get("hasSetNativeBools"));
        // One type call for a function from each library; a missing library table would stop the
        // script before libraries is set.
        assertEquals("functionfunctionfunction", LuaScript.get("libraries"));
        assertEquals(0x1406, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void pollfishSurveysReachTheListener() throws IOException {
        // Surveys are shown only for the first two surveyReceived events, and the third is
        // recorded but not shown. The first show completes, and the second reports the user as not
        // eligible.
        run(RECORD + "shows = 0\n"
                + "pollfish.init({appID = 'key', listener = function(e)\n"
                + "  record(e)\n"
                + "  if e.phase == 'surveyReceived' and shows < 2 then\n"
                + "    shows = shows + 1; available = pollfish.hasSurveyAvailable(); pollfish.show()\n"
                + "  end\n"
                + "end})\n");
        String[] expected = {"init:false:Application Id set successfully.", "surveyReceived:false:There is a survey available now",
                "pollfishOpened:false:Survey opened", "surveyComplete:false:Pollfish survey completed", "pollfishClosed:false:Survey closed",
                "surveyReceived:false:There is a survey available now", "pollfishOpened:false:Survey opened",
                "userNotEligible:false:Survey completed, user was not eligible", "pollfishClosed:false:Survey closed",
                "surveyReceived:false:There is a survey available now"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], LuaScript.get("events." + (i + 1)));
        }
        assertEquals("true", LuaScript.get("available"));
    }

    @Test
    public void pollfishInitWithoutAppIdIsAnError() throws IOException {
        run(RECORD + "pollfish.init({listener = record})\n");
        assertEquals("init:true:Application Id is missing.", LuaScript.get("events.1"));
        assertNull(LuaScript.get("events.2"));
    }

    @Test
    public void fyberLoadsAndShowsAds() throws Exception {
        Start.settle(run(FYBER));
        assertEquals("init:success:", LuaScript.get("events.1"));
        assertEquals("video:loaded:", LuaScript.get("events.2"));
        assertEquals("interstitial:loaded:", LuaScript.get("events.3"));
        assertEquals("interstitial:closed:ReasonUserClosedAd", LuaScript.get("events.4"));
        assertEquals("video:completed:", LuaScript.get("events.5"));
    }

    /**
     * Answers the next screen the activity started for a result with RESULT_OK and the given
     * extras, then idles so the Lua listener records the outcome.
     */
    private void result(Activity activity, Intent data) {
        ShadowActivity.IntentForResult offer = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).callOnActivityResult(offer.requestCode, Activity.RESULT_OK, data);
        LuaScript.idle();
    }

    @Test
    public void fyberResultsMapToStatuses() throws IOException {
        Activity activity = run(FYBER);
        // ReasonError with a message becomes showerror carrying that message for the interstitial,
        // and CLOSE_ABORTED becomes aborted for the video.
        result(activity, new Intent().putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonError).putExtra("ERROR_MESSAGE", "no fill"));
        result(activity, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_ABORTED"));
        assertEquals("interstitial:showerror:no fill", LuaScript.get("events.4"));
        assertEquals("video:aborted:", LuaScript.get("events.5"));

        // The first run's controller is destroyed before the second run; tearDown destroys the
        // second.
        controller.destroy();
        activity = run(FYBER);
        result(activity, new Intent().putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonUserClickedOnAd));
        result(activity, new Intent().putExtra("ENGAGEMENT_STATUS", "ERROR"));
        assertEquals("interstitial:closed:ReasonUserClickedOnAd", LuaScript.get("events.4"));
        assertEquals("video:showerror:", LuaScript.get("events.5"));
    }

    @Test
    public void colortvShowsAnAdAndRewardsItsVideo() throws Exception {
        // Only this colortv test needs the backend, so it is stopped in finally even when an
        // assertion fails.
        AdBackend backend = AdBackend.start();
        try {
            SdkHost.reset();
            Start.prepareDevice(true);
            Activity activity = run(RECORD + "colortv.init({appID = 'app', listener = function(e)\n"
                    + "  record(e)\n"
                    + "  if e.phase == 'init' then colortv.load('Reward') end\n"
                    + "  if e.phase == 'loaded' and not e.isError then colortv.show(e.placement) end\n"
                    + "end})\n");
            Start.settle(activity);
            assertEquals("init:false:Successfully initialised", LuaScript.get("events.1"));
            assertEquals("loaded:false:Successfully loaded", LuaScript.get("events.2"));
            assertEquals("closed:false:The ad was closed", LuaScript.get("events.3"));
            assertEquals("reward:false:50", LuaScript.get("events.4"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void colortvWithoutAppIdIsNotInitialised() throws Exception {
        SdkHost.reset();
        run(RECORD + "colortv.init({listener = record})\ncolortv.load('Reward')\ncolortv.show('Reward')\n");
        // After a failed init, load and show each report an error saying not initialised.
        assertEquals("init:true:Failed to initialise - check that app id and listener are both valid", LuaScript.get("events.1"));
        assertEquals("loaded:true:Not initialised", LuaScript.get("events.2"));
        assertEquals("show:true:Not initialised", LuaScript.get("events.3"));
    }

    @Test
    public void fyberWithoutAppIdFailsAndUnstartedLoadsAreOnlyLogged() throws IOException {
        // A load before init and a load after the failed init add no event; only the init failure
        // is recorded.
        run(RECORD + "fyber.load('video')\nfyber.init({token = 'token', listener = record})\nfyber.load('banner')\n");
        assertEquals("init:failed:", LuaScript.get("events.1"));
        assertNull(LuaScript.get("events.2"));
    }
}
