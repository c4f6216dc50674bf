package com.ansca.corona;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The host's part: starts the manifest's launcher activity (with its application), lets the engine
 * run the Lua file named by -Dcorona.main, works the main looper until things settle, plays the
 * user's part in the ad screens started for a result, then destroys the activity.
 * -Dtv=true puts the device in television UI mode.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dcorona.main=examples/main.lua -Dtv=true
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final long SETTLE_MILLIS = 30000;

    @Test
    public void run() throws InterruptedException {
        if (Boolean.getBoolean("tv")) {
            UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
            shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        ActivityController<EvsaFenCoronaActivity> controller = Robolectric.buildActivity(EvsaFenCoronaActivity.class).setup();
        settle(controller.get());
        controller.pause().stop().destroy();
    }

    /**
     * Runs the main looper, with its clock, until nothing has happened for a second, or the
     * activity finishes; ad screens that the activity starts for a result are run in turn.
     */
    static void settle(Activity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + SETTLE_MILLIS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline && !activity.isFinishing()
                && System.currentTimeMillis() - quietSince < 1000) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.IntentForResult adScreen = shadowOf(activity).getNextStartedActivityForResult();
            if (adScreen != null) {
                playAdScreen(activity, adScreen.intent, adScreen.requestCode);
                busy = true;
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    private static void playAdScreen(Activity activity, Intent intent, int requestCode) throws InterruptedException {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            System.out.println("[host] ad screen " + screen.getSimpleName() + " started for request " + requestCode);
            long deadline = System.currentTimeMillis() + SETTLE_MILLIS;
            while (!controller.get().isFinishing() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            ShadowActivity shadow = shadowOf(controller.get());
            controller.pause().stop().destroy();
            System.out.println("[host] ad screen closed with " + shadow.getResultCode() + " " + shadow.getResultIntent().getExtras());
            shadowOf(activity).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
