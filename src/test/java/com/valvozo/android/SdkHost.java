package com.valvozo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;

import ads.CrashReporter;

/** Test helper: the host device and app around the ad SDK. */
public final class SdkHost {
    private SdkHost() {
    }

    /** The SDK keeps its state in statics; each start is afresh, as in a new process. */
    public static void reset() throws ReflectiveOperationException {
        // Clears the SDK's statics so that the next start behaves as in a new process. The
        // uncaught-exception handler is restored only if the crash reporter installed one.
        ColorTvManager.instance = null;
        set(AppComponent.ComponentHolder.class, "sInstance", null);
        if (get(CrashReporter.class, "defaultHandler") != null) {
            Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) get(CrashReporter.class, "previousHandler"));
            set(CrashReporter.class, "defaultHandler", null);
        }
        for (String loading : new String[] {"loadingAds", "loadingContent"}) {
            ((Collection<?>) get(ColorTvManager.class, loading)).clear();
        }
    }

    /**
     * Static fields only: the receiver is null.
     */
    private static Object get(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A host activity on a device of the given UI mode, where media plays, with the SDK initialised
     * for "test-app".
     */
    public static Activity start(boolean television) throws ReflectiveOperationException {
        reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This ANDROID_ID appears as deviceid and identifierForAds in the SDK's requests.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        UiModeManager uiMode = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiMode).setCurrentModeType(television ? Configuration.UI_MODE_TYPE_TELEVISION : Configuration.UI_MODE_TYPE_NORMAL);
        // Every media source reports a duration of 2000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ColorTvSdk.init(activity, "test-app");
        return activity;
    }

    /** Works the main looper, with its clock, while the SDK's network thread answers. */
    public static void settle(long millis) throws InterruptedException {
        // Steps of 50 ms, rounded up: settle(120) runs three steps, 150 ms. The real sleep in each
        // step gives the network thread time to answer before the next slice of looper time.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Opens the screen that the SDK started from the application context. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        // The SDK starts its screens from the application context, so the intent is taken from the
        // application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(screen, started).setup();
    }
}
