package com.ansca.corona;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.time.Duration;

import adbackend.AdBackend;

/**
 * The host's part: starts the manifest's launcher activity (with its application), lets the engine
 * run the Lua file named by -Dcorona.main, works the main looper until things settle, plays the
 * user's part in the ad screens started meanwhile (watching each to its end, leaving with Back one
 * that stays open), then destroys the activity. The ad backend stand-in runs meanwhile.
 * -Dtv=true puts the device in television UI mode.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dcorona.main=examples/main.lua -Dtv=true
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Upper bound, 30 seconds of wall time, on one settle and on each ad screen, so that a screen
     * that never finishes cannot hang the run.
     */
    private static final long SETTLE_MILLIS = 30000;
    /** Work posted for up to this far ahead (such as the ad SDK's next currency poll) is waited for. */
    private static final long PENDING_MILLIS = 6000;
    /** When the main looper's clock was last brought up to the wall clock. */
    private static long inStepAt;

    @Test
    public void run() throws InterruptedException, IOException {
        // Started first and stopped last, so it answers for the activity's whole life.
        AdBackend backend = AdBackend.start();
        // Boolean.getBoolean reads the system property "tv". If it is absent or is anything but
        // "true" (in any case), the device is not a TV.
        prepareDevice(Boolean.getBoolean("tv"));
        // setup() takes the launcher activity through creation until it is resumed and visible.
        ActivityController<EvsaFenCoronaActivity> controller = Robolectric.buildActivity(EvsaFenCoronaActivity.class).setup();
        settle(controller.get());
        // The activity is torn down before the backend stops, so requests made while it closes
        // still get answers.
        controller.pause().stop().destroy();
        backend.stop();
    }

    /**
     * The device: its own id (which the ad SDK falls back to without Google Play services), its UI
     * mode, and media that plays.
     */
    public static void prepareDevice(boolean television) {
        // Set before any activity is built, so the SDK finds this id the first time it looks.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        if (television) {
            UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
            shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        // Any media it is given plays, two seconds long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /**
     * Runs the main looper, with its clock in step with the wall clock, until nothing has happened
     * or been due soon for a second, or the activity finishes; the ad screens that are started
     * meanwhile (for a result, or from the application as the ad SDK does) are run in turn.
     */
    public static void settle(Activity activity) throws InterruptedException {
        // This caps the whole settle, however busy the app stays.
        long deadline = System.currentTimeMillis() + SETTLE_MILLIS;
        long quietSince = System.currentTimeMillis();
        // Reset here so the first pass moves the clock only by the time since now. Time that
        // passed before, such as SdkExample's own idleFor steps, is not counted twice.
        inStepAt = quietSince;
        // Stops at the deadline, when the activity finishes, or after one second in which nothing
        // was busy.
        while (System.currentTimeMillis() < deadline && !activity.isFinishing()
                && System.currentTimeMillis() - quietSince < 1000) {
            // A zero time is taken as nothing queued. Any other value is an uptime. For example,
            // work due at uptime 12000 with the clock at 8000 is 4000 ms away, under
            // PENDING_MILLIS, so it counts as busy. Work due at 15000 is 7000 ms away and does not
            // keep the loop going.
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            // Read before pass(), which would run that work.
            boolean busy = !next.isZero() && next.toMillis() - SystemClock.uptimeMillis() < PENDING_MILLIS;
            pass(100);
            // Each call takes one started screen off the queue, so one screen is played per turn.
            ShadowActivity.IntentForResult adScreen = shadowOf(activity).getNextStartedActivityForResult();
            // Intents with no explicit component are dropped, not built.
            if (adScreen != null && adScreen.intent.getComponent() != null) {
                playAdScreen(activity, adScreen.intent, adScreen.requestCode);
                // Playing a screen counts as activity and starts the quiet second over.
                busy = true;
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /**
     * Builds the started screen from its class name and plays its video. It then waits for the
     * screen to finish, then hands its result to the activity when one was asked for.
     */
    private static void playAdScreen(Activity activity, Intent intent, int requestCode) throws InterruptedException {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            System.out.println("[host] ad screen " + screen.getSimpleName() + " started for request " + requestCode);
            // One second for the screen's own setup work before the video is played.
            pass(1000);
            playVideo(controller.get());
            long deadline = System.currentTimeMillis() + SETTLE_MILLIS;
            // Each turn includes a pass(100), so tenths counts tenths of a second and 60 is about
            // six seconds.
            for (int tenths = 0; !controller.get().isFinishing() && System.currentTimeMillis() < deadline; tenths++) {
                if (tenths == 60) {
                    // A screen still open after six seconds is left with Back.
                    controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                pass(100);
            }
            // The app runs on for a moment while the system takes the finished screen away.
            for (int i = 0; i < 10; i++) {
                pass(50);
            }
            // Taken before destroy so the result the screen set can still be read afterwards.
            ShadowActivity shadow = shadowOf(controller.get());
            controller.pause().stop().destroy();
            // startActivity uses request code -1, so a negative code means no result is expected.
            if (requestCode >= 0) {
                System.out.println("[host] ad screen closed with " + shadow.getResultCode() + " " + shadow.getResultIntent().getExtras());
                shadowOf(activity).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
            } else {
                System.out.println("[host] ad screen closed");
            }
        } catch (ClassNotFoundException e) {
            // An unknown screen class ends the run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the time pass, runs the main looper's work that fell due, then brings its clock up to
     * the wall clock, so that no work runs sooner than on a device.
     */
    private static void pass(long millis) throws InterruptedException {
        // Sleeps first, so the SDK's real network thread has time to answer before due work runs.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
        long now = System.currentTimeMillis();
        // The clock moves by the real time since the last step, work included. A 100 ms sleep with
        // 5 ms of work moves it 105 ms. Work that falls due through this move waits for the next
        // pass.
        ShadowSystemClock.advanceBy(Duration.ofMillis(now - inStepAt));
        inStepAt = now;
    }

    /** The device's part in a screen that shows a video: it is prepared, then played to its end. */
    private static void playVideo(Activity screen) {
        // Screens with no such view, or where it is not a VideoView, are left alone.
        View view = screen.findViewById(com.valvozo.android.R.id.vVideo);
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            MediaPlayer player = new MediaPlayer();
            // Matches the two-second length that prepareDevice gives every medium.
            video.setDuration(2000);
            // The listeners are called directly, in a device's order: prepared, seek to the end,
            // pause, completion.
            video.getOnPreparedListener().onPrepared(player);
            ((VideoView) view).seekTo(2000);
            ((VideoView) view).pause();
            video.getOnCompletionListener().onCompletion(player);
        }
    }
}
