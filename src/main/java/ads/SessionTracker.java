/*
 * Counts nested session starts so the API client sees one session per run of paired start and stop
 * calls. The first start opens the session and bumps the session counter. The stop that brings the
 * depth back to zero ends it and clears session-scoped storage, the image cache and the location
 * connection.
 */
package ads;

import com.valvozo.android.AppComponent.ComponentHolder;
import com.valvozo.android.ColorTvApiClient;
import com.valvozo.android.storage.ConfigStore;
import com.valvozo.android.storage.StatsStorage;

public class SessionTracker {
    /**
     * Number of start calls not yet matched by stop, with zero meaning no session is running.
     */
    int sessionDepth = 0;

    private final LocationProvider locationProvider;
    private ConfigStore storage;
    private StatsStorage statsStore;
    private ColorTvApiClient adService;

    public SessionTracker(ConfigStore storage, StatsStorage statsStore, ColorTvApiClient adService, LocationProvider locationProvider) {
        this.storage = storage;
        this.statsStore = statsStore;
        this.adService = adService;
        this.locationProvider = locationProvider;
    }

    /**
     * Methods for update/start/stop the session
     */
    public void pause() {
        //update the session only while one is running
        if (sessionDepth > 0) {
            adService.updateSession();
        }
    }

    public void start() {
        // Only the outermost start opens a session. Start, start, stop leaves depth 1, so the
        // session keeps running.
        if (sessionDepth == 0) {
            SdkLog.logDebug("SESSION: started");

            //increment the number of session and start the new one
            statsStore.increment(StatsStorage.StatsKey.SESSIONS_COUNT);
            adService.startSession();
        }

        sessionDepth++;
        SdkLog.logDebug("SESSION: " + sessionDepth);
    }

    public void stop() {
        sessionDepth--;

        //end the session and clear the session state
        if (sessionDepth == 0) {
            adService.endSession();
            // The stored session id is set to null so the next session does not reuse it.
            storage.putString(ConfigStore.StringKey.SESSION_ID, null);
            ComponentHolder.getInstance().getRecentAdsStorage().clear();
            ComponentHolder.getInstance().getRecentRecommendationsStorage().clear();
            ComponentHolder.getInstance().getImageCache().clear();

            // The location provider is disconnected only after session data and caches are
            // cleared.
            locationProvider.disconnect();
        }

        SdkLog.logDebug("SESSION: " + sessionDepth);
    }
}
