/*
 * Static front end of the SDK. init builds the single instance, has AppComponent inject its
 * services, stores device data and resolves the advertising id in the background. Ad and
 * recommendation loads are deduplicated per placement through loadingAds and loadingContent. They
 * are handed to ColorTvApiClient with AdLoadCallback or ContentLoadCallback and end in
 * onAdLoaded/onAdError or notifyContentLoaded/notifyContentError, which clear the loading mark and
 * inform the listener. scheduleExpiry posts per-placement expiry runnables on a shared Handler,
 * and the show methods cancel them before starting an activity. It also polls earned-currency URLs
 * with a 2-second throttle and reports ExoPlayer playback events for the current video id.
 */
package com.valvozo.android;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.valvozo.android.ColorTvError.ErrorCode;
import com.valvozo.android.storage.ConfigStore;
import com.valvozo.android.storage.CurrencyCache;
import com.valvozo.android.storage.ManagedCache;
import com.valvozo.android.storage.RecentAdsStorage;
import com.valvozo.android.storage.RecentRecommendationsStorage;
import com.valvozo.android.storage.UserProfile;
import com.valvozo.android.ui.AdActivity;
import com.valvozo.android.ui.ContentRecommendationActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ads.AdResponse;
import ads.BaseResponse;
import ads.CurrencyReward;
import ads.DateParser;
import ads.HttpRequester;
import ads.HttpResponse;
import ads.ImageLoader;
import ads.MediaPreloader;
import ads.RecommendationsResponse;
import ads.SdkUtils;
import ads.SessionTracker;
import ads.ThreadDispatcher;

import static com.valvozo.android.ColorTvSdk.getOnCurrencyEarnedListeners;
import static com.valvozo.android.ColorTvSdk.isDebugMode;
import static ads.NetworkUtils.isConnected;
import static ads.SdkLog.logDebug;
import static ads.SdkLog.logError;
import static ads.SdkLog.logInfo;
import static ads.SdkUtils.formatLog;
import static ads.ThreadDispatcher.ThreadType.MAIN;
import static ads.ThreadDispatcher.ThreadType.NETWORK;

public class ColorTvManager {
    /**
     * Null until setupSdk runs. checkInitialized tests it, and the callbacks dereference it
     * directly.
     */
    static ColorTvManager instance;
    /**
     * Application context, used by AdvertisingIdClient and other context-dependent calls.
     */
    static Context appContext;

    private static ColorTvAdListener adListener;
    private static ColorTvContentRecommendationListener contentListener;

    /**
     * Placements whose ad fetch is in flight. An entry is added in loadAdForPlacement and removed
     * only in onAdLoaded or onAdError.
     */
    private static Set<String> loadingAds = new HashSet<>();
    private static Set<String> loadingContent = new HashSet<>();
    /**
     * JSON boolean field that marks a currency response as earned.
     */
    private static String statusKey = "status";
    /**
     * Delay of 5000 ms before the follow-up currency poll in scheduleNextPoll.
     */
    private static long pollIntervalMillis = TimeUnit.SECONDS.toMillis(5);
    /**
     * Expiry runnable per placement, kept so that showAd can remove it from the handler. A new
     * schedule for the same placement replaces the map entry.
     */
    static Map<String, Runnable> adCallbacks = new HashMap<>();
    static Map<String, Runnable> contentCallbacks = new HashMap<>();
    /**
     * A no-argument Handler binds to the Looper of the thread that first initializes this class.
     * Expiry runnables run on that thread.
     */
    private static Handler handler = new Handler();
    /**
     * Read by the load callbacks when a response arrives, not when the load is requested.
     */
    static boolean autoShow = true;

    /**
     * The instance fields below are filled by AppComponent's inject in setupSdk and are not
     * assigned anywhere in this class.
     */
    ConfigStore storage;
    ThreadDispatcher executor;
    ColorTvApiClient adService;
    SessionTracker session;
    RecentAdsStorage adStorage;
    RecentRecommendationsStorage contentStorage;
    UserProfile userProfile;
    AdInteractionManager contentHandler;
    MediaPreloader videoLoader;
    ImageLoader imageLoader;

    /**
     * Initializes the SDK. Does nothing if it is already initialized.
     *
     * @param context Context used to access application resources.
     * @param appId Unique application identifier.
     */
    public static void init(Context context, String appId) {
        // Validation runs before the instance check, so a bad argument throws even when the SDK is
        // already initialized.
        validateInit(context, appId);
        if (instance == null) {
            // setupSdk must run first, because every following step uses instance and its injected
            // storage.
            setupSdk(context);
            setDeviceType(context);
            instance.storage.putString(ConfigStore.StringKey.APP_ID, appId);
            instance.collectDeviceInfo();
            fetchAdvertisingId();
            AppComponent.ComponentHolder.getInstance().getCrashReporter();
            // Records the screen width in pixels as SdkUtils' reference width.
            SdkUtils.setReferenceWidth(context.getResources().getDisplayMetrics().widthPixels);
        }
    }

    /**
     * Initializes the SDK without an application Id. Does nothing if it is already initialized.
     *
     * @param context Context used to access application resources.
     */
    public static void initWithoutAppId(Context context) {
        // Unlike init, this path skips argument checks, the device-type store and the reference
        // width.
        if (instance == null) {
            setupSdk(context);
            instance.collectDeviceInfo();
            fetchAdvertisingId();
            AppComponent.ComponentHolder.getInstance().getCrashReporter();
        }
    }

    private static void validateInit(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException(formatLog("Empty appId!"));
        }
        if (context == null) {
            throw new IllegalArgumentException(formatLog("Context is null!"));
        }
    }

    private static void setDeviceType(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // isTvDevice later compares this stored mode type with UI_MODE_TYPE_TELEVISION.
        instance.storage.putLong(ConfigStore.LongKey.DEVICE_TYPE, uiModeManager.getCurrentModeType());
    }

    private static void setupSdk(Context context) {
        // The static field holds the application context, not the context that was passed in.
        appContext = context.getApplicationContext();
        instance = new ColorTvManager();
        // The component is created before inject, and inject fills the service fields of the new
        // instance.
        AppComponent.ComponentHolder.getOrCreate(appContext);
        AppComponent.ComponentHolder.getInstance().inject(instance);
    }

    /**
     * Set an interface to communicate with application.
     */
    public static void setContentRecommendationListener(ColorTvContentRecommendationListener contentRecommendationListener) {
        contentListener = contentRecommendationListener;
    }

    /**
     * Collects some initial device data
     */
    private void collectDeviceInfo(){
        // ANDROID_ID is stored as an initial advertising id, and fetchAdvertisingId overwrites it
        // when it finishes.
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        storage.putString(ConfigStore.StringKey.ADVERTISING_ID, androidId);
        try {
            // If the package lookup fails, APP_VERSION is left unset and only debug mode prints
            // the trace.
            String version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
            storage.putString(ConfigStore.StringKey.APP_VERSION, version);
        } catch (PackageManager.NameNotFoundException e) {
            if (isDebugMode()) {
                e.printStackTrace();
            }
        }
        logDebug("Initialized with appId: " + instance.storage.getString(ConfigStore.StringKey.APP_ID));
    }

    /**
     * Load an ad into a memory, ready for showing.
     *
     * @param adType Type of an ad.
     * @param placement Ad placement id.
     */
    static synchronized void loadAdForPlacement(String adType, String placement) {
        // Loads are ignored before init and on devices whose stored mode type is not television.
        if (!checkInitialized() || !isTvDevice()) return;
        if (!isConnected(appContext)) {
            onAdError(placement, ErrorCode.NETWORK_ERROR, "No network connection.");
        } else {
            // Set.add returns false when the placement is already present, which means a fetch for
            // it is in flight.
            boolean loading = !loadingAds.add(placement);
            if (loading || instance.adStorage.contains(placement)) {
                if (loading) {
                    logInfo("Ad for " + placement + " is still loading");
                } else {
                    logInfo("Ad for " + placement + " is already loaded.");
                    // The add above inserted the placement, and onAdLoaded removes it again, so an
                    // already stored ad leaves no loading mark.
                    onAdLoaded(placement);
                }
            } else {
                // From here AdLoadCallback drives the load, and the placement stays in loadingAds
                // until it reports success or error.
                instance.adService.fetchAd(
                        placement,
                        adType,
                        new AdLoadCallback(placement)
                );
            }
        }
    }

    /**
     * Arms an expiry notice at the response's validUntil time. An empty validUntil arms nothing.
     */
    static void scheduleExpiry(final String placement, final BaseResponse response, final ManagedCache cache, Map<String, Runnable> callbacks) {
        String validUntil = response.getValidUntil();
        if (TextUtils.isEmpty(validUntil)) {
            return;
        }
        Date validDate = DateParser.parseDefaultDate(validUntil);
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                // The notice fires only if the cache no longer holds the placement. An AdResponse
                // selects the ad listener, and any other response selects the content listener.
                if (!cache.contains(placement)) {
                    if (response instanceof AdResponse) {
                        onAdExpired(placement);
                    } else {
                        notifyContentExpired(placement);
                    }
                }
            }
        };
        callbacks.put(placement, callback);
        // The delay is validUntil minus now. Example: a value 10 minutes ahead gives 600,000 ms. A
        // time already past gives a negative delay, which the Handler treats as due at once.
        handler.postDelayed(callback, validDate.getTime() - Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Show a loaded ad.
     * @param placement Unique ad placement id to show the ad.
     */
    static synchronized void showAd(String placement) {
        if (!checkInitialized() || !isTvDevice()) return;
        AdResponse ad = instance.adStorage.get(placement);
        if (ad != null) {
            // Cancels the pending expiry notice before the ad activity starts.
            handler.removeCallbacks(adCallbacks.get(placement));
            AdActivity.start(ad.getItemType(), placement, appContext);
        } else {
            String errorMessage = "Ad for " + placement + " is not loaded! " +
                    "Please use ColorTvSdk.loadAd() method first.";
            onAdError(placement, ErrorCode.NO_ADS, errorMessage);
        }
    }

    /**
     * Resumes session tracking and polls for earned currency.
     */
    public static void resumeSession() {
        if (!checkInitialized()) return;
        instance.session.start();
        // Starting a session also triggers a currency poll, subject to the 2-second throttle.
        pollCurrency();
    }

    /**
     * Pauses session tracking.
     */
    public static void pauseSession() {
        if (!checkInitialized()) return;
        instance.session.stop();
    }

    /**
     * Stores the referrer. If the SDK is not initialized yet, it is written straight to storage;
     * otherwise it is also registered with the server.
     * @param context Context used to access storage
     * @param referrer Referrer value
     */
    public static void setReferrer(Context context, String referrer) {
        if (instance == null) {
            // Before init there is no instance, so a ConfigStore is built on the given context.
            // fetchAdvertisingId later calls registerReferrer after init.
            new ConfigStore(context).putString(ConfigStore.StringKey.REFERRER, referrer);
        } else {
            instance.storage.putString(ConfigStore.StringKey.REFERRER, referrer);
            instance.adService.registerReferrer();
        }
        logDebug("REFERRER: set to" + referrer);
    }

    static void setUserId(String userId) {
        if (!checkInitialized()) return;
        instance.storage.putString(ConfigStore.StringKey.USER_ID, userId);
        // Stores the id, then calls pause on the session tracker.
        instance.session.pause();
    }

    // Notify that ad is fetched and loaded.
    static void onAdLoaded(final String placement) {
        // Clearing the mark lets a later loadAdForPlacement fetch this placement again. It is
        // cleared even when no listener is set.
        loadingAds.remove(placement);
        if (adListener != null) {
            // Listener calls are posted to the MAIN thread, because this method is reached from
            // loader threads.
            instance.executor.execute(MAIN, new Runnable() {
                @Override
                public void run() {
                    adListener.onAdLoaded(placement);
                }
            });
        }
    }

    static void onAdError(final String placement, final ErrorCode code, final String message) {
        loadingAds.remove(placement);
        if (adListener != null) {
            instance.executor.execute(MAIN, new Runnable() {
                @Override
                public void run() {
                    adListener.onAdError(placement, new ColorTvError(code, message));
                }
            });
        }
    }

    // Polls for earned currency and notifies that the ad is closed
    public static void onAdClosed(final String placement, final boolean userCompleted) {
        // Polls at once and may poll again later, before the listener is told the ad closed.
        scheduleNextPoll();
        if (adListener != null) {
            instance.executor.execute(MAIN, new Runnable() {
                @Override
                public void run() {
                    adListener.onAdClosed(placement, userCompleted);
                    // Both listener overloads are called, the one with the completion flag first.
                    adListener.onAdClosed(placement);
                }
            });
        }
    }

    // Notify that ad is expired.
    public static void onAdExpired(final String placement) {
        if (adListener != null) {
            instance.executor.execute(MAIN, new Runnable() {
                @Override
                public void run() {
                    adListener.onAdExpired(placement);
                }
            });
        }
    }

    /**
     * Example: after an ad closes, the first poll writes its timestamp and runs in the background.
     * If the cache still lists currencies at the check, a second poll runs 5000 ms later, which is
     * past the 2000 ms throttle.
     */
    private static void scheduleNextPoll() {
        pollCurrency();
        if (!AppComponent.ComponentHolder.getInstance().getCurrencyCache().isEmpty()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollCurrency();
                }
            }, pollIntervalMillis);
        }
    }

    public static void pollCurrency() {
        if (wasPolledRecently()) return;
        // The timestamp is written before the request, so a second call within 2 s is skipped even
        // while the first is still running.
        instance.storage.putLong(ConfigStore.LongKey.LAST_POLL_TIMESTAMP, System.currentTimeMillis());
        instance.executor.execute(NETWORK, new Runnable() {
            @Override
            public void run() {
                CurrencyCache currencyCache = AppComponent.ComponentHolder.getInstance().getCurrencyCache();
                for (String uri : currencyCache.getCurrencies()) {
                    try {
                        HttpResponse response = AppComponent.ComponentHolder.getInstance().getHttpRequester()
                                .execute(uri, null, HttpRequester.HttpMethod.GET);
                        // A non-200 status or a false status field leaves the URI in the cache for
                        // the next poll.
                        if (response.getStatusCode() == HttpsURLConnection.HTTP_OK) {
                            handleCurrencyResponse(currencyCache, uri, response);
                        }
                    } catch (JSONException | IOException e) {
                        if (ColorTvSdk.isDebugMode()) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            private void handleCurrencyResponse(CurrencyCache currencyCache, final String uri, HttpResponse response) throws JSONException {
                JSONObject resObject = response.getJson();
                if (resObject.getBoolean(statusKey)) {
                    final CurrencyReward reward = new CurrencyReward(resObject);
                    // The URI is removed before notifying, so a later poll does not report the
                    // same reward twice.
                    currencyCache.removeCurrency(uri);
                    showCurrencyReward(reward);
                }
            }

            private void showCurrencyReward(final CurrencyReward reward) {
                // The reward is parsed on the network thread, but listeners are called on MAIN.
                instance.executor.execute(MAIN, new Runnable() {
                    @Override
                    public void run() {
                        notifyCurrencyEarned(reward.getPlacement(), reward.getCurrencyType(), reward.getCurrencyAmount());
                    }
                });
            }

            private void notifyCurrencyEarned(String placement, String currencyType, final int amount) {
                for (OnCurrencyEarnedListener listener : getOnCurrencyEarnedListeners()) {
                    listener.onCurrencyEarned(placement, amount, currencyType);
                }
            }
        });
    }

    private static boolean wasPolledRecently() {
        // Example: a stored timestamp 1500 ms old skips the poll, and one 2500 ms old allows it.
        return System.currentTimeMillis() - instance.storage.getLong(ConfigStore.LongKey.LAST_POLL_TIMESTAMP) < 2000;
    }

    /**
     * Resolves the advertising id in the background, falling back to the device settings,
     * and then registers the SDK and the referrer.
     */
    private static void fetchAdvertisingId() {
        // Runs on the NETWORK thread because getAdvertisingIdInfo blocks.
        instance.executor.execute(NETWORK, new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    instance.storage.putString(ConfigStore.StringKey.ADVERTISING_ID, adInfo.getId());
                    instance.storage.putBoolean(ConfigStore.BooleanKey.IS_LIMIT_AD_TRACKING_ENABLED, adInfo.isLimitAdTrackingEnabled());
                } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException | NoClassDefFoundError | NullPointerException e) {
                    logDebug("Please, provide Google Play Services to your app dependencies!");
                    // Fall back to the advertising_id setting, then to android_id
                    String id = Settings.Secure.getString(appContext.getContentResolver(), "advertising_id");
                    if (id == null || id.isEmpty()) {
                        id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                    instance.storage.putString(ConfigStore.StringKey.ADVERTISING_ID, id);
                }
                // Registration runs after an id has been stored on either path, so registerSdk
                // sees the resolved id.
                instance.adService.registerSdk();
                instance.adService.registerReferrer();
            }
        });
    }

    private static boolean checkInitialized() {
        if (instance == null) {
            // Logs the error and lets the caller return early.
            logError(formatLog("ColorTvSdk not initialized! Please, use ColorTvSdk.init() method before."));
        }
        return instance != null;
    }

    public static boolean isTvDevice() {
        // Dereferences instance, so callers check initialization first.
        return instance.storage.getLong(ConfigStore.LongKey.DEVICE_TYPE) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Set an interface to communicate with application.
     */
    public static void setAdListener(ColorTvAdListener adListener) {
        ColorTvManager.adListener = adListener;
    }

    /**
     * Get user profile, or null if the SDK is not initialized.
     */
    public static UserProfile getUserProfile() {
        // Returns null before init.
        return !checkInitialized() ? null : instance.userProfile;
    }

    /**
     * Enables or disables audio recording.
     * @param recordAudio Flag to enable/disable this functionality.
     */
    public static void setRecordAudioEnabled(boolean recordAudio) {
        if (!checkInitialized()) return;
        instance.storage.putBoolean(ConfigStore.BooleanKey.RECORD_AUDIO_ENABLED, recordAudio);
    }

    /**
     * Shows loaded Recommendation Center on the screen.
     *
     * @param placement Placement id.
     */
    public static void showContentRecommendation(String placement) {
        if (!checkInitialized()) return;
        // Unlike showAd, this does not check the device type.
        RecommendationsResponse recommendation = instance.contentStorage.get(placement);
        if (recommendation != null) {
            handler.removeCallbacks(contentCallbacks.get(placement));
            ContentRecommendationActivity.start(placement, appContext);
        } else {
            // Reported through the content listener on the calling thread.
            notifyContentError(placement, ErrorCode.NO_ADS,
                    "Content recommendation is not loaded! " +
                    "Please use ColorTvSdk.loadContentRecommendation() method first.");
        }
    }

    /**
     * Load Recommendation Center by its placement.
     *
     * @param placement Placement id.
     * @param videoId unique string value for a given video
     */
    public static void loadContentRecommendation(String placement, String videoId) {
        logDebug("Was asked to load content rec for " + placement + " placement with video id: " + videoId);
        loadContentRecommendationInternal(placement, videoId);
    }

    /**
     * Same deduplication as loadAdForPlacement, except that a cached entry counts only if it
     * matches videoId. A cached recommendation for another video triggers a new fetch.
     */
    static synchronized void loadContentRecommendationInternal(String placement, String videoId) {
        if (!checkInitialized()) return;
        if (!isConnected(appContext)) {
            notifyContentError(placement, ErrorCode.NETWORK_ERROR, "No network connection.");
        } else {
            boolean isLoading = !loadingContent.add(placement);
            if (isLoading || instance.contentStorage.containsWithValue(placement, videoId)) {
                if (isLoading) {
                    logInfo("Content recommendation is still loading");
                } else {
                    logInfo("Content recommendation is already loaded.");
                    // notifyContentLoaded removes the mark that the add above just inserted.
                    notifyContentLoaded(placement);
                }
            } else {
                logDebug("Content recommendation is about to load");
                instance.adService.fetchRecommendations(placement, videoId, new ContentLoadCallback(placement));
            }
        }
    }

    public static void onContentErrorCode(String placement, int code, String errorMessage) {
        // Maps the server's numeric code to an ErrorCode.
        notifyContentError(placement, ErrorCode.fromCode(code), errorMessage);
    }

    /**
     * Calls the listener directly on the calling thread, whereas notifyContentClosed and
     * notifyContentExpired post to MAIN.
     */
    public static void notifyContentError(String placement, ErrorCode errorCode, String errorMessage) {
        loadingContent.remove(placement);
        if (contentListener != null) {
            contentListener.onError(placement, new ColorTvError(errorCode, errorMessage));
        }

    }

    public static void notifyContentLoaded(String placement) {
        loadingContent.remove(placement);
        if (contentListener != null) {
            contentListener.onLoaded(placement);
        }
    }

    public static void notifyContentClosed(final String placement) {
        if (contentListener != null) {
            instance.executor.execute(MAIN, new Runnable() {
                @Override
                public void run() {
                    contentListener.onClosed(placement);
                }
            });
        }
    }

    public static void notifyContentExpired(final String placement) {
        if (contentListener != null) {
            instance.executor.execute(MAIN, new Runnable() {
                @Override
                public void run() {
                    contentListener.onExpired(placement);
                }
            });
        }
    }

    public static void onContentChosen(RecommendationsResponse.Recommendation item) {
        // Hands the click to the interaction manager asynchronously, then passes the item's
        // partner video id and URL to the listener.
        instance.contentHandler.handleClickAsync(item);
        if (contentListener != null) {
            contentListener.onContentChosen(item.getPartnerVideoId(), item.getUrl());
        }
    }

    public static void recordEvent(String appVideoId, String eventType, int videoPositionSeconds) {
        // Sends a playback event with the position in whole seconds to the server through the API
        // client.
        instance.adService.trackVideoEvent(appVideoId, eventType, videoPositionSeconds);
    }

    /**
     * Whether media of loaded ads and recommendations is preloaded. True by default.
     */
    public static void setAutoShow(boolean autoShow) {
        // Read when a load response arrives, so a change affects loads whose response comes in
        // later.
        ColorTvManager.autoShow = autoShow;
    }

    public static void trackPlayer(final ExoPlayer player) {
        // Reports start, resume, pause, stop and completion events for currentVideoId from
        // ExoPlayer state changes, with the position sampled once per second while playing.
        player.addListener(new ExoPlayer.EventListener() {
            // Last sampled position in whole seconds. Every event reports this value.
            private int positionSeconds;
            private final int intervalMillis = 1000;
            private final int thresholdMillis = 1000;
            // Time of the previous position discontinuity, used to debounce the pause reports.
            private long lastDiscontinuityMillis = 0;
            // This per-listener Handler shadows the static expiry handler.
            private Handler handler = new Handler();
            // Separates the first start from later resumes, and gates the pause and idle-stop
            // reports.
            private boolean started = false;
            private Runnable positionRunnable = new Runnable() {
                @Override
                public void run() {
                    tickPosition();
                }
            };

            @Override
            public void onLoadingChanged(boolean b) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Initial idle states, with position 0 and no playback requested, produce no
                // event.
                if (isInitialIdle(playWhenReady, playbackState)) {
                    return;
                }
                // READY maps to start or pause depending on playWhenReady, BUFFERING to pause,
                // IDLE after a start to stop, and ENDED to complete.
                if (playbackState == ExoPlayer.STATE_READY) {
                    handlePlayWhenReady(playWhenReady);
                } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    onPause();
                } else if (playbackState == ExoPlayer.STATE_IDLE && started) {
                    onStop();
                } else if (playbackState == ExoPlayer.STATE_ENDED) {
                    onComplete();
                }
            }

            private void handlePlayWhenReady(boolean playWhenReady) {
                if (playWhenReady) {
                    onStart();
                } else {
                    onPause();
                }
            }

            private void onStart() {
                tickPosition();
                if (!started) {
                    // The first READY with playWhenReady reports VIDEO_STARTED. Later ones report
                    // VIDEO_RESUMED.
                    recordEvent(currentVideoId, "VIDEO_STARTED", positionSeconds);
                    started = true;
                } else {
                    recordEvent(currentVideoId, "VIDEO_RESUMED", positionSeconds);
                }
            }

            private void onPause() {
                // Before the first start there is nothing to pause, so no event is sent.
                if (started) {
                    cancelPositionUpdates();
                    recordEvent(currentVideoId, "VIDEO_PAUSED", positionSeconds);
                }
            }

            private void onStop() {
                cancelPositionUpdates();
                recordEvent(currentVideoId, "VIDEO_STOPPED", positionSeconds);
            }

            private void onComplete() {
                cancelPositionUpdates();
                recordEvent(currentVideoId, "VIDEO_COMPLETED", positionSeconds);
                // Resetting the flag makes a replay report VIDEO_STARTED again.
                started = false;
            }

            private boolean isInitialIdle(boolean playWhenReady, int playbackState) {
                // True only at position 0 with playWhenReady false and a state other than READY.
                return player.getCurrentPosition() == 0 && !playWhenReady && playbackState != ExoPlayer.STATE_READY;
            }

            // Samples the position and reposts itself every 1000 ms, so the loop keeps going until
            // cancelPositionUpdates removes it.
            private synchronized void tickPosition() {
                updatePositionSeconds();
                handler.postDelayed(positionRunnable, intervalMillis);
            }

            // Stops the loop and takes a final sample, so the event that follows carries the
            // position at which playback stopped.
            private synchronized void cancelPositionUpdates() {
                handler.removeCallbacks(positionRunnable);
                updatePositionSeconds();
            }

            private synchronized void updatePositionSeconds() {
                // Truncates to whole seconds. Example: 12,750 ms becomes 12.
                positionSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(player.getCurrentPosition());
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object o) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                // A playback error is reported as VIDEO_STOPPED.
                onStop();
            }

            @Override
            public synchronized void onPositionDiscontinuity() {
                // Example: discontinuities 300 ms apart while playing report VIDEO_PAUSED only for
                // the first. The timestamp updates on every call, so a run of closely spaced jumps
                // keeps suppressing the reports.
                boolean recent = System.currentTimeMillis() - lastDiscontinuityMillis < thresholdMillis;
                if (player.getPlayWhenReady() && !recent) {
                    recordEvent(currentVideoId, "VIDEO_PAUSED", positionSeconds);
                }
                lastDiscontinuityMillis = System.currentTimeMillis();
            }
        });
    }

    /**
     * Read at the time of each event, so a change applies to the following events.
     */
    private static String currentVideoId;
    public static void setCurrentVideoId(String currentVideoId) {
        ColorTvManager.currentVideoId = currentVideoId;
    }
}
