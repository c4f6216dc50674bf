/*
 * Drives the SDK from Java on a Robolectric activity. It registers its listeners, sets the user
 * data and starts it with onCreate. It then loads seven ad placements and one recommendation and
 * shows four of the ads and the recommendation. Next it tracks an ExoPlayer's playback and sends
 * one manual video event, then shuts down with onDestroy. Between steps, settle advances the main
 * looper's clock in step with real time so the SDK's background work can answer and post its
 * results. The backend is started first and stopped last, and what it received is printed only
 * after onDestroy has had time to send its final requests.
 */
package com.valvozo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ansca.corona.Start;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.valvozo.android.storage.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import adbackend.AdBackend;

/**
 * Makes the ad SDK's public calls that Lua cannot reach, against the ad backend stand-in, on a TV,
 * shows each screen (the host playing the user's part as in the start), and prints each callback
 * and what the backend received.
 * Run: mvn -B test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /** Works the main looper, with its clock, while the SDK's network thread answers. */
    private static void settle(long millis) throws InterruptedException {
        // Steps of 50 ms, rounded up: settle(1500) makes 30 steps, and settle(120) makes 3 steps,
        // which is 150 ms.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives the network thread time, while idleFor only advances the
            // looper's virtual clock.
            Thread.sleep(50);
        }
    }

    @Test
    public void run() throws Exception {
        AdBackend backend = AdBackend.start();
        Start.prepareDevice(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorTvSdk.setDebugMode(true);
        ColorTvSdk.init(activity, "example-app");
        // All listeners are registered before any load, so no callback goes unprinted.
        ColorTvSdk.registerAdListener(new ColorTvAdListener() {
            @Override
            public void onAdLoaded(String placement) {
                System.out.println("[example] onAdLoaded " + placement);
            }

            @Override
            public void onAdError(String placement, ColorTvError error) {
                System.out.println("[example] onAdError " + placement + " " + error.getErrorCode() + " " + error.getErrorMessage());
            }

            @Override
            public void onAdClosed(String placement, boolean watched) {
                System.out.println("[example] onAdClosed " + placement + " watched=" + watched);
            }

            @Override
            public void onAdExpired(String placement) {
                System.out.println("[example] onAdExpired " + placement);
            }
        });
        ColorTvSdk.registerContentRecommendationListener(new ColorTvContentRecommendationListener() {
            @Override
            public void onLoaded(String placement) {
                System.out.println("[example] recommendations onLoaded " + placement);
            }

            @Override
            public void onError(String placement, ColorTvError error) {
                System.out.println("[example] recommendations onError " + placement + " " + error.getErrorMessage());
            }

            @Override
            public void onClosed(String placement) {
                System.out.println("[example] recommendations onClosed " + placement);
            }

            @Override
            public void onExpired(String placement) {
                System.out.println("[example] recommendations onExpired " + placement);
            }

            @Override
            public void onContentChosen(String videoId, String url) {
                System.out.println("[example] onContentChosen " + videoId + " " + url);
            }
        });
        ColorTvSdk.addOnCurrencyEarnedListener(new OnCurrencyEarnedListener() {
            @Override
            public void onCurrencyEarned(String placement, int amount, String type) {
                System.out.println("[example] onCurrencyEarned " + placement + " " + amount + " " + type);
            }
        });

        // User id, profile and referrer are set before onCreate, so they are already in place when
        // the SDK starts its work.
        ColorTvSdk.setUserId("player-42");
        UserProfile profile = ColorTvSdk.getUserProfile();
        profile.setAge(30);
        profile.setGender(UserProfile.Gender.FEMALE);
        profile.setKeywords("racing,puzzles");
        ColorTvSdk.registerReferrer(activity, "utm_source=example");
        ColorTvSdk.onCreate();
        settle(1500);

        // All seven loads are queued together, and the single settle(4000) that follows gives
        // their answers 80 steps to arrive.
        for (String placement : new String[] {"AppLaunch", "LevelUp", "Reward", "MainMenu", "Missing", "Broken", "Nothing"}) {
            ColorTvSdk.loadAd(placement);
        }
        ColorTvSdk.loadContentRecommendation("VideoEnd", "trailer-100");
        settle(4000);

        // Each screen, with the user's part played by the host.
        for (String placement : new String[] {"AppLaunch", "LevelUp", "Reward", "MainMenu"}) {
            ColorTvSdk.showAd(placement);
            Start.settle(activity);
        }
        ColorTvSdk.showContentRecommendation("VideoEnd");
        Start.settle(activity);

        SimpleExoPlayer player = new SimpleExoPlayer(3000);
        // Order matters: the video id is set, then the player is attached, then it is prepared and
        // played, so the playback that follows is tracked under that id.
        ColorTvSdk.setVideoIdForPlayerTracking("trailer-101");
        ColorTvSdk.setExoPlayerToTrackVideo(player);
        player.prepare();
        player.setPlayWhenReady(true);
        settle(1000);
        // Playback is switched off and straight back on after one second, and the three seconds
        // after that let it run.
        player.setPlayWhenReady(false);
        player.setPlayWhenReady(true);
        settle(3000);
        // A manual event for a different video id than the one the player tracks.
        ColorTvSdk.reportVideoTrackingEvent("trailer-102", "VIDEO_SHARED", 12);

        ColorTvSdk.onDestroy();
        // Gives the requests sent from onDestroy time to reach the backend before its list is
        // read.
        settle(1500);
        System.out.println("[example] the backend received:");
        for (String request : backend.getReceived()) {
            System.out.println("[backend] " + request);
        }
        backend.stop();
    }
}
