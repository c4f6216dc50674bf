/*
 * Installs a process-wide uncaught-exception handler that saves each crash's stack trace and asks
 * the API client to send stored reports, then hands the crash on to the handler that was installed
 * before. The handler fields are static, so only the first instance installs anything. That
 * handler keeps using the first instance's storage and client.
 */
package ads;

import android.support.annotation.NonNull;

import com.valvozo.android.ColorTvApiClient;
import com.valvozo.android.storage.CrashStorage;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReporter {
    private static Thread.UncaughtExceptionHandler previousHandler;
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private ColorTvApiClient adService;
    private CrashStorage storage;

    public CrashReporter(CrashStorage storage, ColorTvApiClient adService) {
        this.storage = storage;
        this.adService = adService;

        // Later instances skip installation, which avoids chaining this handler to itself. On
        // first setup, any reports saved by an earlier crash are sent right away.
        if (defaultHandler == null) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            defaultHandler = createHandler();
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            adService.sendCrashReports();
        }
    }

    @NonNull
    private Thread.UncaughtExceptionHandler createHandler() {
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, final Throwable throwable) {
                // The report is stored on the crashing thread, before the previous handler ends the
                // process; the SDK client sends it on its network thread.
                reportCrash(throwable);

                if (previousHandler != null) {
                    // Passing the crash on keeps the platform's normal crash behaviour, such as
                    // ending the process, after the report is saved.
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        };
    }

    private void reportCrash(Throwable throwable) {
        // The full trace, including any causes, is printed into an in-memory writer and becomes
        // the stored report text.
        String crashReport = stackTraceToString(throwable);
        SdkLog.logError(crashReport);
        storage.saveCrash(crashReport);
        adService.sendCrashReports();
    }

    private String stackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        return writer.toString();
    }
}
