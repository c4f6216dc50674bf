/*
 * Robolectric tests drive the ad SDK through its static entry points against a local AdBackend
 * server, then check both the listener callbacks and the request lines the backend recorded.
 * Before each test a new backend starts, and SdkHost.start rebuilds the SDK state and initialises
 * it for "test-app" on a device whose id is "device-1". The ad and currency listeners append short
 * strings to one shared callbacks list. SDK work ends on the main looper and a network thread, so
 * each step is followed by SdkHost.settle, which advances the looper clock while real time passes,
 * before anything is asserted.
 */
package com.valvozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.valvozo.android.storage.CrashStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adbackend.AdBackend;
import ads.AdResponse;

@RunWith(RobolectricTestRunner.class)
public class ColorTvSdkTest {
    /**
     * Local ad server that answers every SDK request and logs it; tests that stop it start a new
     * one so tearDown can stop it again.
     */
    private AdBackend backend;
    private Activity activity;
    /**
     * Each callback as one string, such as "error Missing NETWORK_ERROR"; assertions compare its
     * toString, e.g. "[loaded Flash, expired Flash]", so both order and count matter there.
     */
    private final List<String> callbacks = new ArrayList<>();

    /**
     * Records load, error and expiry events with the placement and, for errors, the error code
     * name.
     */
    private final ColorTvAdListener adListener = new ColorTvAdListener() {
        @Override
        public void onAdLoaded(String placement) {
            callbacks.add("loaded " + placement);
        }

        @Override
        public void onAdError(String placement, ColorTvError error) {
            callbacks.add("error " + placement + " " + error.getErrorCode());
        }

        @Override
        public void onAdExpired(String placement) {
            callbacks.add("expired " + placement);
        }
    };

    /**
     * Records placement, amount and currency type, e.g. "currency AppLaunch 25 coins".
     */
    private final OnCurrencyEarnedListener currencyListener = (placement, amount, type) ->
            callbacks.add("currency " + placement + " " + amount + " " + type);

    /**
     * Rebuilds the SDK as a new launch would, then registers both listeners with it; tests call
     * this again for a non-television device or a second launch.
     */
    private void start(boolean television) throws ReflectiveOperationException {
        activity = SdkHost.start(television);
        ColorTvSdk.registerAdListener(adListener);
        ColorTvSdk.addOnCurrencyEarnedListener(currencyListener);
    }

    @Before
    public void setUp() throws Exception {
        backend = AdBackend.start();
        // Every test begins on a television device; nothingLoadsOffTelevision restarts with false.
        start(true);
    }

    @After
    public void tearDown() {
        // SdkHost.reset leaves currency listeners in place, so they are cleared here to keep one
        // test's listener out of the next.
        ColorTvSdk.clearOnCurrencyEarnedListeners();
        backend.stop();
    }

    /**
     * True when any recorded line starts with the prefix; lines hold the method, the path with its
     * query, then the body, so a prefix can also pin the start of the JSON body.
     */
    private boolean received(String request) {
        for (String line : backend.getReceived()) {
            if (line.startsWith(request)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the response the SDK kept for a placement, letting tests inspect parsed ads after a
     * load.
     */
    private static AdResponse stored(String placement) {
        return AppComponent.ComponentHolder.getInstance().getRecentAdsStorage().get(placement);
    }

    @Test
    public void initRegistersTheInstallAndChecksItsArguments() throws Exception {
        // init already ran in setUp; waiting lets the install registration arrive, and its body
        // must begin with the sdkVersion field.
        SdkHost.settle(500);
        assertTrue(received("POST /app/inst/test-app?deviceid=device-1 {\"sdkVersion\":\"3.4.1\""));
        ColorTvSdk.registerReferrer(activity, "utm_source=test");
        SdkHost.settle(500);
        assertTrue(backend.getReceived().toString(), received("GET /ad/cnv/utm_source=test?app=test-app&deviceid=device-1"));

        // An empty app id and then a null context must each be rejected with
        // IllegalArgumentException; reaching the AssertionError means init accepted the pair.
        for (Object[] wrong : new Object[][] {{activity, ""}, {null, "test-app"}}) {
            try {
                ColorTvSdk.init((Context) wrong[0], (String) wrong[1]);
                throw new AssertionError("init accepted " + Arrays.toString(wrong));
            } catch (IllegalArgumentException expected) {
                // as coded
            }
        }
    }

    @Test
    public void eachAdTypeLoads() throws Exception {
        // Four placements load at once, so results are matched by containment; 3000 ms leaves time
        // for the video media to download.
        for (String placement : new String[] {"AppLaunch", "LevelUp", "Reward", "MainMenu"}) {
            ColorTvSdk.loadAd(placement);
        }
        SdkHost.settle(3000);
        assertTrue(callbacks.toString(), callbacks.containsAll(Arrays.asList(
                "loaded AppLaunch", "loaded LevelUp", "loaded Reward", "loaded MainMenu")));
        // The MainMenu response carries a featured item whose JSON id must be "ad-8".
        assertEquals("ad-8", stored("MainMenu").getFeaturedItem().getJson().getString("id"));

        // The wrapper is followed to the inline ad, whose 1080p file is chosen, probed and cached.
        AdResponse.Ad video = stored("Reward").getAd();
        // Both VAST documents are kept in order: the wrapper first, holding VASTAdTagURI, then the
        // inline one.
        assertEquals(2, video.getVastResponses().size());
        assertTrue(video.getVastResponses().get(0).contains("VASTAdTagURI"));
        // The smaller rendition must never be requested, so only the chosen file is downloaded.
        assertFalse(received("GET /media/small.mp4"));
        String media = backend.getBaseUrl() + "/media/ad.mp4";
        // The cache is keyed by the file's full URL on this backend; a non-empty file shows the
        // download finished.
        assertTrue(AppComponent.ComponentHolder.getInstance().getLongVideoCache().getCachedFile(media).length() > 0);

        callbacks.clear();
        // A second load of an already loaded placement is expected to report loaded again within
        // only 200 ms.
        ColorTvSdk.loadAd("AppLaunch");
        SdkHost.settle(200);
        assertEquals("[loaded AppLaunch]", callbacks.toString());
    }

    @Test
    public void loadErrorsCarryTheirCodes() throws Exception {
        // Three placements the backend cannot serve must each surface a distinct code:
        // NETWORK_ERROR, INTERNAL_SERVER_ERROR and NO_ADS.
        for (String placement : new String[] {"Missing", "Broken", "Nothing"}) {
            ColorTvSdk.loadAd(placement);
        }
        SdkHost.settle(1000);
        assertTrue(callbacks.toString(), callbacks.containsAll(Arrays.asList(
                "error Missing NETWORK_ERROR", "error Broken INTERNAL_SERVER_ERROR", "error Nothing NO_ADS")));

        callbacks.clear();
        // With the backend stopped the request cannot connect, which is reported as NETWORK_ERROR.
        backend.stop();
        ColorTvSdk.loadAd("AppLaunch");
        SdkHost.settle(1000);
        assertEquals("[error AppLaunch NETWORK_ERROR]", callbacks.toString());

        callbacks.clear();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network must also give NETWORK_ERROR, and within 200 ms.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ColorTvSdk.loadAd("AppLaunch");
        SdkHost.settle(200);
        assertEquals("[error AppLaunch NETWORK_ERROR]", callbacks.toString());
        // Started again so tearDown has a running backend to stop.
        backend = AdBackend.start();
    }

    @Test
    public void installedAppsAreFilteredOut() throws Exception {
        // Per the test name, ads for apps already installed are dropped, leaving NO_ADS, while the
        // /ad/info POST with device-1 as identifierForAds is still sent.
        ColorTvSdk.loadAd("Installed");
        SdkHost.settle(1000);
        assertEquals("[error Installed NO_ADS]", callbacks.toString());
        assertTrue(received("POST /ad/info/test-app {\"identifierForAds\":\"device-1\""));
    }

    @Test
    public void anAdExpiresAtItsValidUntil() throws Exception {
        // Flash's ad is valid only briefly: after loading, both real time, through the sleep, and
        // looper time, through settle, move on at least 2 s before expiry is expected.
        ColorTvSdk.loadAd("Flash");
        SdkHost.settle(500);
        assertEquals("[loaded Flash]", callbacks.toString());
        Thread.sleep(2000);
        SdkHost.settle(2000);
        assertEquals("[loaded Flash, expired Flash]", callbacks.toString());
    }

    @Test
    public void nothingLoadsOffTelevision() throws Exception {
        // On a normal-mode device a load gives no callback at all and sends no ad request.
        start(false);
        ColorTvSdk.loadAd("AppLaunch");
        SdkHost.settle(1000);
        assertEquals("[]", callbacks.toString());
        assertFalse(received("GET /ad/req"));
    }

    @Test
    public void recommendationsLoad() throws Exception {
        final List<String> content = new ArrayList<>();
        ColorTvSdk.registerContentRecommendationListener(new ColorTvContentRecommendationListener() {
            @Override
            public void onLoaded(String placement) {
                content.add("loaded " + placement);
            }

            @Override
            public void onError(String placement, ColorTvError error) {
                content.add("error " + placement + " " + error.getErrorCode());
            }
        });
        // The video id goes out as the videoId query parameter; Elsewhere has nothing to recommend
        // and ends as NO_ADS.
        ColorTvSdk.loadContentRecommendation("VideoEnd", "trailer-100");
        ColorTvSdk.loadContentRecommendation("Elsewhere");
        SdkHost.settle(2000);
        assertTrue(content.toString(), content.containsAll(Arrays.asList("loaded VideoEnd", "error Elsewhere NO_ADS")));
        assertTrue(received("GET /ct/rec/test-app/VideoEnd?videoId=trailer-100"));

        // A repeat load of the same placement and video must report loaded with no settle in
        // between, so the callback comes before loadContentRecommendation returns.
        ColorTvSdk.loadContentRecommendation("VideoEnd", "trailer-100");
        assertEquals("loaded VideoEnd", content.get(content.size() - 1));
    }

    @Test
    public void aClickedAdEarnsItsCurrency() throws Exception {
        ColorTvSdk.loadAd("AppLaunch");
        SdkHost.settle(1000);
        AdResponse.Ad ad = stored("AppLaunch").getAd();
        // The click is reported to /clicktrack with an empty body; the currency reaches the
        // listener only after ColorTvSdk.onCreate, 25 coins for AppLaunch.
        AppComponent.ComponentHolder.getInstance().getAdInteractionManager().handleClickAsync(ad);
        SdkHost.settle(1000);
        assertTrue(received("POST /clicktrack/ad-1 {}"));
        ColorTvSdk.onCreate();
        SdkHost.settle(1000);
        assertEquals("[loaded AppLaunch, currency AppLaunch 25 coins]", callbacks.toString());

        // Once the listener is removed, a second click and an explicit poll must add nothing,
        // leaving the two entries from before.
        ColorTvSdk.removeOnCurrencyEarnedListener(currencyListener);
        AppComponent.ComponentHolder.getInstance().getAdInteractionManager().handleClickAsync(ad);
        SdkHost.settle(2500);
        ColorTvManager.pollCurrency();
        SdkHost.settle(1000);
        assertEquals(2, callbacks.size());
    }

    @Test
    public void sessionsStartPingAndEnd() throws Exception {
        // Profile and user id set before onCreate must appear in the session start body as
        // thirdPartyUserId and user.age.
        ColorTvSdk.getUserProfile().setAge(30);
        ColorTvSdk.setUserId("player-1");
        ColorTvSdk.onCreate();
        SdkHost.settle(1000);
        assertTrue(received("POST /app/sess/test-app {\"identifierForAds\":\"device-1\""));
        // Keeps the last session start line, so the body checks look at the newest POST.
        String start = "";
        for (String line : backend.getReceived()) {
            start = line.startsWith("POST /app/sess/") ? line : start;
        }
        assertTrue(start, start.contains("\"thirdPartyUserId\":\"player-1\"") && start.contains("\"user\":{\"age\":30}"));

        // Advancing the looper 60 s must send a PUT ping carrying the session id session-1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        SdkHost.settle(500);
        assertTrue(received("PUT /app/sess/test-app {\"sessionId\":\"session-1\""));

        // onDestroy ends the session with a DELETE for the same id.
        ColorTvSdk.onDestroy();
        SdkHost.settle(500);
        assertTrue(received("DELETE /app/sess/test-app {\"sessionId\":\"session-1\""));
    }

    @Test
    public void anUpdateOfAnUnknownSessionStartsANewOne() throws Exception {
        // Seeds a session id the backend does not know; the first two session requests must then
        // be a POST and a PUT.
        AppComponent.ComponentHolder.getInstance().getConfigStore().putString(
                com.valvozo.android.storage.ConfigStore.StringKey.SESSION_ID, "stale");
        AppComponent.ComponentHolder.getInstance().getSessionTracker().start();
        SdkHost.settle(500);
        ColorTvSdk.setUserId("player-2");
        SdkHost.settle(1000);
        List<String> sessions = new ArrayList<>();
        for (String line : backend.getReceived()) {
            if (line.contains("/app/sess/")) {
                // Keeps method and path only: searching from index 5 skips the space after POST or
                // PUT, e.g. "PUT /app/sess/test-app".
                sessions.add(line.substring(0, line.indexOf(' ', 5)));
            }
        }
        assertEquals("[POST /app/sess/test-app, PUT /app/sess/test-app]", sessions.subList(0, 2).toString());
    }

    @Test
    public void aTrackedPlayerReportsItsEvents() throws Exception {
        // A 3000 ms clip: it starts at second 0, pauses and resumes at second 1, and completes at
        // second 3.
        SimpleExoPlayer player = new SimpleExoPlayer(3000);
        // The video id is set before the player is attached, and every event from the player
        // carries clip-1.
        ColorTvSdk.setVideoIdForPlayerTracking("clip-1");
        ColorTvSdk.setExoPlayerToTrackVideo(player);
        player.prepare();
        player.setPlayWhenReady(true);
        SdkHost.settle(1000);
        player.setPlayWhenReady(false);
        player.setPlayWhenReady(true);
        SdkHost.settle(2500);
        // A manually reported event keeps its own id and position, here clip-2 at 7 s.
        ColorTvSdk.reportVideoTrackingEvent("clip-2", "VIDEO_SHARED", 7);
        SdkHost.settle(500);
        List<String> events = new ArrayList<>();
        for (String line : backend.getReceived()) {
            if (line.startsWith("POST /ct/evt/test-app/")) {
                // Keeps the body from its videoId field on, so the events can be compared without
                // what precedes it.
                events.add(line.substring(line.indexOf("\"videoId\"")));
            }
        }
        assertEquals("[\"videoId\":\"clip-1\",\"eventType\":\"VIDEO_STARTED\",\"positionSeconds\":0}, "
                + "\"videoId\":\"clip-1\",\"eventType\":\"VIDEO_PAUSED\",\"positionSeconds\":1}, "
                + "\"videoId\":\"clip-1\",\"eventType\":\"VIDEO_RESUMED\",\"positionSeconds\":1}, "
                + "\"videoId\":\"clip-1\",\"eventType\":\"VIDEO_COMPLETED\",\"positionSeconds\":3}, "
                + "\"videoId\":\"clip-2\",\"eventType\":\"VIDEO_SHARED\",\"positionSeconds\":7}]", events.toString());
        // The event type is also sent in the path.
        assertTrue(received("POST /ct/evt/test-app/VIDEO_COMPLETED"));
    }

    @Test
    public void aCrashIsStoredAndSentAlsoAtTheNextStart() throws Exception {
        // The reset restores the handler that was set before init, so the recorder set next
        // becomes the one the SDK's crash handler passes on to, and it sees storage after the
        // crash is saved.
        SdkHost.settle(300);
        SdkHost.reset();
        List<Integer> storedAtExit = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) ->
                storedAtExit.add(new CrashStorage(activity).loadCrashes().length()));
        start(true);
        SdkHost.settle(300);
        // With the backend stopped the crash cannot be sent now and must stay in storage.
        backend.stop();
        // Invokes the current default handler, as the runtime would on an uncaught exception.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertEquals("stored before the process ends", "[1]", storedAtExit.toString());
        SdkHost.settle(1000);
        SdkHost.reset();
        // Removes the recorder before a second launch, which must post the stored crash, message
        // boom included, to /app/err.
        Thread.setDefaultUncaughtExceptionHandler(null);
        backend = AdBackend.start();
        start(true);
        SdkHost.settle(1000);
        assertTrue(received("POST /app/err/test-app {\"timestamp\":"));
        assertTrue(backend.getReceived().toString().contains("boom"));
    }
}
