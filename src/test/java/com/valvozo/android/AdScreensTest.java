/*
 * Drives the SDK's full-screen ad and recommendation activities end to end against the local
 * AdBackend on a 960x540 dp landscape screen. Each test loads and shows a placement through
 * ColorTvSdk, opens the activity through SdkHost, and clicks or plays through it. It then checks
 * the requests the backend logged, the screen's intents and state, and the callbacks written to
 * callbacks. setUp runs with television true, and some tests call start(false) for the phone
 * layouts.
 */
package com.valvozo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.valvozo.android.ui.AdActivity;
import com.valvozo.android.ui.ContentRecommendationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import adbackend.AdBackend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class AdScreensTest {
    private AdBackend backend;
    /**
     * Every listener call is logged as a short string, so a whole callback sequence can be checked
     * with one toString comparison.
     */
    private final List<String> callbacks = new ArrayList<>();
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        backend = AdBackend.start();
        start(true);
    }

    private void start(boolean television) throws Exception {
        SdkHost.start(television);
        // Both listeners write to the same list, so ad and recommendation callbacks show up in a
        // single order.
        ColorTvSdk.registerAdListener(new ColorTvAdListener() {
            @Override
            public void onAdClosed(String placement, boolean watched) {
                callbacks.add("closed " + placement + " watched=" + watched);
            }

            @Override
            public void onAdError(String placement, ColorTvError error) {
                callbacks.add("error " + placement + " " + error.getErrorCode());
            }
        });
        ColorTvSdk.registerContentRecommendationListener(new ColorTvContentRecommendationListener() {
            @Override
            public void onContentChosen(String videoId, String url) {
                callbacks.add("chosen " + videoId + " " + url);
            }

            @Override
            public void onClosed(String placement) {
                callbacks.add("closed " + placement);
            }
        });
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Activity show(String placement) throws Exception {
        ColorTvSdk.loadAd(placement);
        // The waits let the load finish before showAd, and let the opened screen fill in before
        // the test reads it.
        SdkHost.settle(2000);
        ColorTvSdk.showAd(placement);
        screen = SdkHost.open(AdActivity.class);
        SdkHost.settle(1000);
        return screen.get();
    }

    private void close() throws Exception {
        // The screen is torn down through pause, stop and destroy, then settled so the close
        // callback reaches the listener before callbacks is checked.
        screen.pause().stop().destroy();
        SdkHost.settle(300);
    }

    private boolean received(String request) {
        for (String line : backend.getReceived()) {
            // Prefix match, so a request can be named by method and path or by the start of its
            // body, such as {"sessionId".
            if (line.startsWith(request)) {
                return true;
            }
        }
        return false;
    }

    private static boolean back(Activity activity) {
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void interstitialInstallsThroughTheStore() throws Exception {
        Activity activity = show("AppLaunch");
        assertEquals("Turbo Racer", ((TextView) activity.findViewById(R.id.tvAppTitle)).getText().toString());
        assertEquals("1280 Ratings", ((TextView) activity.findViewById(R.id.tvAppReviews)).getText().toString());

        // Install sends a click-tracking POST and the click GET, and the store link that follows
        // is started as an activity.
        activity.findViewById(R.id.btnInstallNow).performClick();
        SdkHost.settle(1000);
        assertTrue(received("POST /clicktrack/ad-1 {}"));
        assertTrue(received("GET /click/ad-1"));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.racer", store.getDataString());

        activity.findViewById(R.id.ivCloseButton).performClick();
        assertTrue(activity.isFinishing());
        close();
        // Elsewhere was never loaded, so showing it yields a NO_ADS error after the earlier close.
        ColorTvSdk.showAd("Elsewhere");
        SdkHost.settle(100);
        assertEquals("[closed AppLaunch watched=true, error Elsewhere NO_ADS]", callbacks.toString());
    }

    @Test
    public void engagementSubscribesAnEmail() throws Exception {
        Activity activity = show("LevelUp");
        activity.findViewById(R.id.layoutActionButton).performClick();
        SdkHost.settle(500);
        EditText email = (EditText) activity.findViewById(R.id.etEmail);
        // An invalid address only raises a toast; the valid one is posted as JSON in the click
        // request's body.
        email.setText("not an address");
        activity.findViewById(R.id.btnFindOutMore).performClick();
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());

        email.setText("player@example.com");
        activity.findViewById(R.id.btnFindOutMore).performClick();
        SdkHost.settle(1500);
        assertTrue(received("POST /click/ad-2 {\"email\":\"player@example.com\"}"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutThankYou).getVisibility());
        activity.findViewById(R.id.btnThankYou).performClick();
        assertTrue(activity.isFinishing());
        close();
        assertEquals("[closed LevelUp watched=true]", callbacks.toString());
    }

    @Test
    public void engagementClosesItselfAfterItsTime() throws Exception {
        Activity activity = show("LevelUp");
        assertFalse(activity.isFinishing());
        // With no interaction the engagement screen finishes by itself within 4.5 simulated
        // seconds.
        SdkHost.settle(4500);
        assertTrue(activity.isFinishing());
        close();
    }

    /** Plays the ad's video as the device would: prepared, then played to its end. */
    private static void playVideo(Activity activity, boolean toTheEnd) {
        VideoView view = (VideoView) activity.findViewById(R.id.vVideo);
        ShadowVideoView video = shadowOf(view);
        MediaPlayer player = new MediaPlayer();
        video.setDuration(2000);
        if (!toTheEnd) {
            video.getOnPreparedListener().onPrepared(player);
        } else {
            view.seekTo(2000);
            view.pause();
            video.getOnCompletionListener().onCompletion(player);
        }
    }

    @Test
    public void videoIsTrackedAndItsSkipWaitsForTheCountdown() throws Exception {
        Activity activity = show("Reward");
        playVideo(activity, false);
        assertTrue("back is swallowed while the skip countdown runs", back(activity));
        assertFalse(activity.isFinishing());
        playVideo(activity, true);
        SdkHost.settle(1000);
        // Completion must send the impressions from both the wrapper and the inline VAST
        // responses, plus start and complete tracking, and then close the screen.
        assertTrue(received("GET /vastimp/wrapper"));
        assertTrue(received("GET /vastimp/inline"));
        assertTrue(received("GET /track/ad-3/start"));
        assertTrue(received("GET /track/ad-3/complete"));
        assertTrue(activity.isFinishing());
        close();
        assertEquals("[closed Reward watched=true]", callbacks.toString());
    }

    @Test
    public void aVideoThatFailsToStreamIsDownloadedAndPlayedWithOneImpression() throws Exception {
        Activity activity = show("Reward");
        playVideo(activity, false);
        VideoView view = (VideoView) activity.findViewById(R.id.vVideo);
        // After a stream error the screen plays the video from the local temp file, so the next
        // prepare and completion play that copy.
        shadowOf(view).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        SdkHost.settle(1000);
        assertTrue(shadowOf(view).getVideoURIString().endsWith("ColorTVTempVideoFile"));
        playVideo(activity, false);
        playVideo(activity, true);
        SdkHost.settle(1000);
        // The inline impression is counted across both plays and must appear once, so playing the
        // downloaded copy does not report it again.
        int impressions = 0;
        for (String line : backend.getReceived()) {
            impressions += line.startsWith("GET /vastimp/inline") ? 1 : 0;
        }
        assertEquals(1, impressions);
        assertTrue(activity.isFinishing());
        close();
    }

    @Test
    public void discoveryCenterShowsItsGridAndFeaturedAd() throws Exception {
        Activity activity = show("MainMenu");
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvGrid);
        // The grid has two items and the featured item is visible; clicking position 1 sends the
        // click for ad-5.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutFeaturedItem).getVisibility());
        grid.getLayoutManager().findViewByPosition(1).performClick();
        SdkHost.settle(1000);
        assertTrue(received("GET /click/ad-5"));
        activity.findViewById(R.id.ivGridCenterClose).performClick();
        assertTrue(activity.isFinishing());
        close();
        assertEquals("[closed MainMenu watched=true]", callbacks.toString());
    }

    private Activity showRecommendations() throws Exception {
        ColorTvSdk.loadContentRecommendation("VideoEnd", "trailer-100");
        SdkHost.settle(2000);
        ColorTvSdk.showContentRecommendation("VideoEnd");
        screen = SdkHost.open(ContentRecommendationActivity.class);
        SdkHost.settle(1500);
        return screen.get();
    }

    @Test
    public void recommendationGridReportsTheChosenVideo() throws Exception {
        Activity activity = showRecommendations();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvGrid);
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.getLayoutManager().findViewByPosition(0).performClick();
        SdkHost.settle(500);
        assertTrue(activity.isFinishing());
        close();
        // The chosen callback carries the first item's id and URL and comes before the closed
        // callback.
        assertEquals("[chosen trailer-101 videogames://video/101, closed VideoEnd]", callbacks.toString());
        assertTrue(received("POST /clicktrack/rec-101 {}"));
    }

    @Test
    public void screensKeepTheirGridWhenRecreated() throws Exception {
        Activity activity = show("MainMenu");
        // The recreated screen does not consume DPAD_LEFT, and closing it still gives exactly one
        // closed callback.
        activity = screen.recreate().get();
        SdkHost.settle(500);
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        close();
        assertEquals("[closed MainMenu watched=true]", callbacks.toString());

        // The second half runs on the phone layout with the list cleared. The recreated
        // recommendation screen must stay open with its 3 items and report nothing until it is
        // closed.
        start(false);
        callbacks.clear();
        showRecommendations();
        activity = screen.recreate().get();
        SdkHost.settle(500);
        assertFalse(activity.isFinishing());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvGrid)).getAdapter().getItemCount());
        assertEquals("[]", callbacks.toString());
        close();
        assertEquals("[closed VideoEnd]", callbacks.toString());
    }

    @Test
    public void phoneGridChoosesAndFavours() throws Exception {
        start(false);
        Activity activity = showRecommendations();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rvGrid);
        View first = grid.getLayoutManager().findViewByPosition(0);
        // The favourite icon posts to /fav/101 with the session id in the body; clicking the card
        // afterwards chooses it and closes the screen.
        first.findViewById(R.id.ivFavoriteIcon).performClick();
        SdkHost.settle(500);
        assertTrue(received("POST /fav/101 {\"sessionId\""));
        first.performClick();
        SdkHost.settle(500);
        assertTrue(activity.isFinishing());
        close();
        assertEquals("[chosen trailer-101 videogames://video/101, closed VideoEnd]", callbacks.toString());
    }
}
