/*
 * Sends the SDK's traffic to the ad backend: install and referrer registration, ad and
 * recommendation requests, the session lifecycle, crash upload, ad-info and video tracking events,
 * and loading of VAST ad chains. Most methods read identifiers from ConfigStore and hand the
 * blocking call to the ThreadDispatcher's NETWORK thread; ad and recommendation responses are then
 * reposted to MAIN. The session methods share one Handler for ping scheduling and retries. A
 * successful POST stores the session id that later PUT, DELETE, fetch and tracking calls read.
 * VAST loading follows wrapper tags one request at a time and keeps the wrapper chain and unused
 * sibling ads so it can backtrack when a branch fails.
 */
package com.valvozo.android;

import android.location.Location;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ads.AdLoadListener;
import ads.AdResponse;
import ads.HttpRequester;
import ads.HttpResponse;
import ads.ImageSelector;
import ads.LanScanner;
import ads.LocationProvider;
import ads.MediaFile;
import ads.ResponseListener;
import ads.SdkLog;
import ads.ThreadDispatcher;
import ads.VastAd;
import ads.VastParser;

import com.valvozo.android.storage.ConfigStore;
import com.valvozo.android.storage.CrashStorage;
import com.valvozo.android.storage.UserProfile;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class ColorTvApiClient {

  /**
   * Fixed delay before a failed session request is sent again; pings use the server's pingInterval
   * instead.
   */
  private static final long PING_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(1);
  private ThreadDispatcher executor;
  private AdApiClient api;
  private ConfigStore appStorage;
  private CrashStorage crashStore;
  private UserProfile userProfile;
  private LanScanner lanScanner;
  /**
   * new Handler() binds to the Looper of the constructing thread, so the client must be built on a
   * thread that has one; ping and retry runnables run on that thread.
   */
  private Handler handler;
  private HttpRequester httpRequester;
  private LocationProvider locationProvider;
  
  /**
   * One shared instance, so endSession can cancel a pending ping with removeCallbacks. Each ping
   * is a PUT with retry true, so a successful ping schedules the next one.
   */
  private Runnable pingRunnable = new Runnable() {
    @Override
    public void run() {
      pingSession();
    }
  };

  public ColorTvApiClient(ThreadDispatcher executor,
                          AdApiClient api,
                          ConfigStore appStorage,
                          CrashStorage crashStore,
                          LanScanner lanScanner,
                          UserProfile userProfile,
                          HttpRequester httpRequester,
                          LocationProvider locationProvider) {
    this.appStorage = appStorage;
    this.executor = executor;
    this.api = api;
    this.crashStore = crashStore;
    this.userProfile = userProfile;
    this.lanScanner = lanScanner;
    this.handler = new Handler();
    this.httpRequester = httpRequester;
    this.locationProvider = locationProvider;
  }

  /**
   * Registers at most once per install. It is skipped when the app id or advertising id is empty
   * or REGISTERED_INSTALLATION is set. The flag is set only on HTTP 200, so any other status or an
   * IOException leaves it unset and a later call tries again.
   */
  void registerSdk() {
    final String appId = appStorage.getString(ConfigStore.StringKey.APP_ID);
    final String advertisingId = appStorage.getString(ConfigStore.StringKey.ADVERTISING_ID);
    if (!TextUtils.isEmpty(appId)
            && !TextUtils.isEmpty(advertisingId)
            && !appStorage.isEnabled(ConfigStore.BooleanKey.REGISTERED_INSTALLATION)) {
      executor.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
        @Override
        public void run() {
          try {
            JSONObject body = new JSONObject();
            body.put("sdkVersion", "3.4.1");
            body.put("appVersion", appStorage.getString(ConfigStore.StringKey.APP_VERSION));
            HttpResponse response = api.sendInstall(appId, advertisingId, body.toString());
            // Only exactly 200 counts. Other 2xx codes are logged as failures and retried on the
            // next call.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
              SdkLog.logInfo("SERVER: Registered SDK");
              appStorage.putBoolean(ConfigStore.BooleanKey.REGISTERED_INSTALLATION, true);
            } else {
              SdkLog.logWarning("Error while registering SDK, status code: "
                      + response.getStatusCode());
            }
          } catch (IOException exception) {
            SdkLog.logWarning("Error while registering SDK because of server connection exception");
            if (ColorTvSdk.isDebugMode()) {
              exception.printStackTrace();
            }
          } catch (JSONException exception) {
            if (ColorTvSdk.isDebugMode()) {
              exception.printStackTrace();
            }
          }
        }
      });
    }
  }

  /**
   * Same once-only pattern as registerSdk, keyed on REGISTERED_REFERRER, and it also needs a
   * non-empty stored referrer.
   */
  void registerReferrer() {
    final String referrer = appStorage.getString(ConfigStore.StringKey.REFERRER);
    final String appId = appStorage.getString(ConfigStore.StringKey.APP_ID);
    final String advertisingId = appStorage.getString(ConfigStore.StringKey.ADVERTISING_ID);
    if (!TextUtils.isEmpty(referrer)
            && !TextUtils.isEmpty(appId)
            && !TextUtils.isEmpty(advertisingId)
            && !appStorage.isEnabled(ConfigStore.BooleanKey.REGISTERED_REFERRER)) {
      executor.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
        @Override
        public void run() {
          try {
            HttpResponse response = api.sendConversion(appId, advertisingId, referrer);
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
              SdkLog.logDebug("REFERRER: Successfully registered");
              appStorage.putBoolean(ConfigStore.BooleanKey.REGISTERED_REFERRER, true);
            } else {
              SdkLog.logWarning("Error while registering referrer, server response code "
                      + response.getStatusCode());
            }
          } catch (IOException exception) {
            SdkLog.logWarning("Error while registering referrer "
                    + "because of server connection exception");
            if (ColorTvSdk.isDebugMode()) {
              exception.printStackTrace();
            }
          }
        }
      });
    }
  }

  /**
   * Identifiers are read on the calling thread, so a session id stored after this call is not
   * sent. A response of any status goes to listener.onResponse on MAIN, while exceptions reach
   * listener.onException on the NETWORK thread.
   */
  void fetchAd(final String placement, final String adUnitId, final ResponseListener listener) {
    final String appId = appStorage.getString(ConfigStore.StringKey.APP_ID);
    final String advertisingId = appStorage.getString(ConfigStore.StringKey.ADVERTISING_ID);
    final String sessionId = appStorage.getString(ConfigStore.StringKey.SESSION_ID);
    executor.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
      @Override
      public void run() {
        try {
          final HttpResponse response = api
              .requestAd(appId, placement, advertisingId, adUnitId, sessionId);
          executor.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
            @Override
            public void run() {
              listener.onResponse(response);
            }
          });

        } catch (SocketTimeoutException e) {
          SdkLog.logWarning("Connection timeout, request has been cancelled.");
          listener.onException(e);
        } catch (IOException exception) {
          SdkLog.logError("Error while fetching ad because of server connection exception");
          listener.onException(exception);
          if (ColorTvSdk.isDebugMode()) {
            exception.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * POST: a success stores the returned sessionId and starts the ping cycle.
   */
  public void startSession() {
    logSession(HttpRequester.HttpMethod.POST, true);
  }

  /**
   * PUT with retry false: a success sends the session data but schedules no ping.
   */
  public void updateSession() {
    logSession(HttpRequester.HttpMethod.PUT, false);
  }

  /**
   * Called by pingRunnable; a 404 on this PUT starts a new session with POST instead.
   */
  public void pingSession() {
    logSession(HttpRequester.HttpMethod.PUT, true);
  }

  /**
   * DELETE; once the request and handleResponse finish without an exception, any pending ping is
   * removed.
   */
  public void endSession() {
    logSession(HttpRequester.HttpMethod.DELETE, false);
  }

  /**
   * Each stored crash is sent separately. Crashes that get a non-success response or an
   * IOException are written back for the next call, while entries that cannot be read as a
   * JSONObject are neither sent nor kept. Example: three stored crashes where the second gets a
   * 500 leave one crash in the store.
   */
  public void sendCrashReports() {
    executor.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
      @Override
      public void run() {
        JSONArray crashes = crashStore.loadCrashes();
        // With nothing stored, the method returns without writing, so the store is left as it was.
        if (crashes == null || crashes.length() == 0) {
          return;
        }
        String appId = appStorage.getString(ConfigStore.StringKey.APP_ID);
        JSONArray deadLetterQueue = new JSONArray();
        for (int i = 0; i < crashes.length(); i++) {
          try {
            JSONObject crash = crashes.getJSONObject(i);
            try {
              HttpResponse response = api.sendError(appId, crash);
              if (!response.isSuccessful()) {
                deadLetterQueue.put(crash);
              }
            } catch (IOException exception) {
              deadLetterQueue.put(crash);
              SdkLog.logError("Error while sending crash because of server connection exception");
              if (ColorTvSdk.isDebugMode()) {
                exception.printStackTrace();
              }
            }
          } catch (JSONException exception) {
            SdkLog.logError("Error while sending crash because could not parse JSON");
            if (ColorTvSdk.isDebugMode()) {
              exception.printStackTrace();
            }
          }
        }
        // Replaces the store with the failures only, which is an empty array when every send
        // succeeded.
        crashStore.writeCrashes(deadLetterQueue);
      }
    });
  }

  /**
   * retry only decides whether a successful response schedules the next ping; a failed request is
   * re-sent after a minute whatever its value.
   */
  private void logSession(HttpRequester.HttpMethod method, boolean retry) {
    executor.execute(ThreadDispatcher.ThreadType.NETWORK, createSessionRunnable(method, retry));
  }

  /**
   * The session id is captured when the runnable is built, not when it runs. A retry goes through
   * logSession again, so it builds a new runnable that reads the id afresh.
   */
  private Runnable createSessionRunnable(final HttpRequester.HttpMethod method, final boolean retry) {
    final String sessionId = appStorage.getString(ConfigStore.StringKey.SESSION_ID);
    return new Runnable() {
      @Override
      public void run() {
        try {
          // These values are read at run time on the NETWORK thread.
          String appId = appStorage.getString(ConfigStore.StringKey.APP_ID);
          String advertisingId = appStorage.getString(ConfigStore.StringKey.ADVERTISING_ID);
          String userId = appStorage.getString(ConfigStore.StringKey.USER_ID);
          JSONObject body = buildSessionBody(sessionId, advertisingId, userId);
          HttpResponse response = api.sendSession(appId, method, body);
          handleResponse(response, method, retry);
          // Reached only when sending and handleResponse threw nothing.
          if (method.equals(HttpRequester.HttpMethod.DELETE)) {
            handler.removeCallbacks(pingRunnable);
          }
        } catch (JSONException ex) {
          SdkLog.logWarning("Error while logging session, invalid JSON");
          if (ColorTvSdk.isDebugMode()) {
            ex.printStackTrace();
          }
        } catch (IOException ex) {
          SdkLog.logWarning("Error while logging session because of server connection exception");
          retryLater(method, retry);
          if (ColorTvSdk.isDebugMode()) {
            ex.printStackTrace();
          }
        }
      }

      // sessionId, location, user and devices are added only when present. identifierForAds,
      // appVersion and thirdPartyUserId are put as read, and org.json removes a key when it is put
      // with a null value.
      @NonNull
      private JSONObject buildSessionBody(String sessionId,
                                          String advertisingId,
                                          String userId) throws JSONException {
        JSONObject body = new JSONObject();
        if (!TextUtils.isEmpty(sessionId)) {
          body.put("sessionId", sessionId);
        }
        JSONObject location = locationToJson(locationProvider.getLocation());
        if (location != null) {
          body.put("location", location);
        }
        body.put("identifierForAds", advertisingId);
        body.put("sdkVersion", "3.4.1");
        body.put("appVersion", appStorage.getString(ConfigStore.StringKey.APP_VERSION));
        body.put("timezone", TimeZone.getDefault().getID());
        // getDisplayLanguage gives the language name in the default locale, such as "English", not
        // a code like "en".
        body.put("language", Locale.getDefault().getDisplayLanguage());
        body.put("thirdPartyUserId", userId);
        addUserInfo(body);
        addDevices(body);
        return body;
      }

      // Returns null rather than an empty object so the caller can leave the "location" key out.
      private JSONObject locationToJson(Location location) throws JSONException {
        JSONObject json = new JSONObject();
        if (location != null) {
          double latitude = location.getLatitude();
          double longitude = location.getLongitude();
          json.put("lat", latitude);
          json.put("lon", longitude);
        } else {
          json = null;
        }
        return json;
      }

      // The "devices" key is added only when the scanner reports at least one device.
      private void addDevices(JSONObject json) throws JSONException {
        JSONArray deviceArray = new JSONArray();
        String[] devices = lanScanner.getDevices();
        for (String device : devices) {
          deviceArray.put(device);
        }
        if (deviceArray.length() > 0) {
          json.put("devices", deviceArray);
        }
      }

      // A success stores the session id (for POST only) and, when retry is set, schedules a ping.
      // A 404 on a PUT starts a new POST session. Any other failure is re-sent after
      // PING_INTERVAL_MILLIS.
      private void handleResponse(HttpResponse response, HttpRequester.HttpMethod requestMethod,
                                  boolean retry) throws JSONException, IOException {
        if (response.isSuccessful()) {
          storeSessionId(response);
          if (retry) {
            schedulePing(response);
          }
        } else if (response.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND
            && requestMethod.equals(HttpRequester.HttpMethod.PUT)) {
          startSession();
        } else {
          retryLater(requestMethod, retry);
        }
      }

      // Tests the runnable's own method, which is the same value handleResponse received.
      // getString throws JSONException when sessionId is missing, and that error is not retried.
      private void storeSessionId(HttpResponse response) throws JSONException {
        if (method == HttpRequester.HttpMethod.POST) {
          String sessionId = response.getJson().getString("sessionId");
          appStorage.putString(ConfigStore.StringKey.SESSION_ID, sessionId);
        }
      }

      // pingInterval is in seconds. Example: 30 posts the ping after 30000 ms. A missing key gives
      // -1 and no ping, and 0 pings at once.
      private void schedulePing(HttpResponse response) throws JSONException {
        if (method != HttpRequester.HttpMethod.DELETE) {
          int pingIntervalSeconds = response.getJson().optInt("pingInterval", -1);
          if (pingIntervalSeconds >= 0) {
            long pingInterval = TimeUnit.SECONDS.toMillis(pingIntervalSeconds);
            handler.postDelayed(pingRunnable, pingInterval);
          }
        }
      }

      // Goes back through logSession, so the session id is re-read. There is no retry limit: each
      // failed attempt schedules another one.
      private void retryLater(final HttpRequester.HttpMethod requestMethod, final boolean retry) {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            logSession(requestMethod, retry);
          }
        }, PING_INTERVAL_MILLIS);
      }
    };
  }

  /**
   * Adds a "user" object only when at least one field is set: age above 0, a non-empty gender, or
   * non-empty keywords.
   */
  private void addUserInfo(JSONObject body) throws JSONException {
    JSONObject json = new JSONObject();
    int age = userProfile.getAge();
    String gender = userProfile.getGender();
    String keywords = userProfile.getKeywords();
    if (age > 0) {
      json.put("age", age);
    }
    if (!TextUtils.isEmpty(gender)) {
      json.put("gender", gender);
    }
    if (!TextUtils.isEmpty(keywords)) {
      json.put("keywords", keywords);
    }
    if (json.length() > 0) {
      body.put("user", json);
    }
  }

  /**
   * Sends and forgets: the response of sendAdInfo is not checked, and failures are only logged,
   * never queued again.
   */
  public void postAdInfo(final AdResponse.Ad ad, final int videoStatusCode) {
    executor.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
      @Override
      public void run() {
        try {
          String appId = appStorage.getString(ConfigStore.StringKey.APP_ID);
          String advertisingId = appStorage.getString(ConfigStore.StringKey.ADVERTISING_ID);
          String userId = appStorage.getString(ConfigStore.StringKey.USER_ID);
          JSONObject body = new JSONObject();
          body.put("identifierForAds", advertisingId);
          body.put("sdkVersion", "3.4.1");
          body.put("appVersion", appStorage.getString(ConfigStore.StringKey.APP_VERSION));
          body.put("thirdPartyUserId", userId);
          body.put("aid", ad.getAccountId());
          body.put("cid", ad.getCampaignId());
          body.put("statusCode", videoStatusCode);
          api.sendAdInfo(appId, body);
        } catch (JSONException ex) {
          SdkLog.logWarning("Error while posting ad info, invalid JSON");
          if (ColorTvSdk.isDebugMode()) {
            ex.printStackTrace();
          }
        } catch (IOException ex) {
          SdkLog.logWarning("Error while posting ad info because of server connection exception");
          if (ColorTvSdk.isDebugMode()) {
            ex.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Starts a chain with no recorded wrappers and no saved siblings; the listener receives exactly
   * one onAdLoaded or onError once the chain resolves.
   */
  public void fetchVast(AdResponse ad, AdLoadListener listener) {
    loadVastModel(ad.getAd().getMarkupUrl(),
        ad,
        new LinkedList<String>(),
        new TreeMap<Integer, List<VastAd>>(),
        listener);
  }

  /**
   * Loads a VAST document, following wrappers. Remaining sibling ads of each wrapper level are
   * kept in {@code fallbackModels}, keyed by the index in {@code fallbacks} they belong to.
   */
  private void loadVastModel(String url,
                             final AdResponse ad,
                             final List<String> fallbacks,
                             final TreeMap<Integer, List<VastAd>> fallbackModels,
                             final AdLoadListener listener) {
    
    // The request goes through the AdInteractionManager taken from the component singleton; its
    // callbacks drive every later step of the chain.
    AppComponent.ComponentHolder.getInstance().getAdInteractionManager().fetchVastAd(url,
        new ResponseListener() {
      @Override
      public void onResponse(HttpResponse response) {
        super.onResponse(response);
        try {
          processVastList(VastParser.parseAds(response.getBody()));
        } catch (ParserConfigurationException | SAXException | IOException error) {
          SdkLog.logWarning("Error while parsing VAST configuration");
          failWithFallback(ColorTvError.ErrorCode.INTERNAL_SERVER_ERROR,
              "Couldn't parse the VAST configuration", error);
        }
      }

      // Tries ads in order. A wrapper with a tag URI is followed and ends this call. An inline ad
      // whose best media file answers a GET with 2xx is accepted. Anything else falls to
      // nextFallback, which can switch to siblings saved at an outer wrapper level.
      private void processVastList(List<VastAd> vastList) {
        if (vastList.isEmpty()) {
          SdkLog.logWarning("VAST model is empty. Trying to get fallback VAST.");
          vastList = nextFallback(vastList);
        }
        while (!vastList.isEmpty()) {
          VastAd vastToTest = vastList.get(0);
          // Computed before the wrapper check but used only in the inline branch.
          MediaFile bestMedia = ImageSelector.selectBest(vastToTest.getMediaFiles());
          if (vastToTest.hasWrapper()) {
            // A wrapper with an empty tag URI falls through to nextFallback below.
            if (!vastToTest.getAdTagUri().isEmpty()) {
              followWrapper(vastList, vastToTest);
              return;
            } else {
              SdkLog.logWarning("VAST wrapper doesn't have VastAdTagUrl. Trying to get fallback VAST.");
            }
          } else if (!vastToTest.getMediaFiles().isEmpty()
              && isMediaAvailable(bestMedia.getUrl())) {
            acceptAd(vastToTest);
            return;
          } else {
            SdkLog.logWarning("Couldn't load ad media file. Trying to get fallback VAST.");
          }
          vastList = nextFallback(vastList);
        }
        // The loop ends only when every current and saved list has run out.
        if (vastList.isEmpty()) {
          SdkLog.logError("No more fallback VAST models. Loading VAST ad failed.");
          listener.onError(ColorTvError.ErrorCode.NO_ADS, "No ads are present in the VAST tag");
        }
      }

      private void followWrapper(List<VastAd> vastList, VastAd vastToTest) {
        rememberWrapper(vastList);
        loadVastModel(vastToTest.getAdTagUri(), ad, fallbacks, fallbackModels, listener);
      }

      // Records the wrapper's string form as the next chain entry and saves its remaining siblings
      // under that entry's index. Example: empty fallbacks and the list [W1, W2, W3] give
      // fallbacks [W1] and fallbackModels {0: [W2, W3]}.
      private void rememberWrapper(List<VastAd> vastList) {
        fallbacks.add(vastList.get(0).toString());
        trimWrappers(vastList, fallbacks.size() - 1);
      }

      private void trimWrappers(List<VastAd> vastList, int index) {
        vastList.remove(0); // Drop this one.
        if (!vastList.isEmpty()) {
          // Only non-empty lists are saved, so a list popped later always has an ad to try.
          fallbackModels.put(index, vastList);
        }
      }

      // The chain handed to the ad holds every followed wrapper, then the accepted inline ad, in
      // load order.
      private void acceptAd(VastAd vastToTest) {
        fallbacks.add(vastToTest.toString());
        ad.getAd().setVastResponses(fallbacks);
        listener.onAdLoaded(ad);
      }

      // Drops the head ad. When the list is then empty, it backtracks to the deepest saved
      // siblings (the highest key) and cuts fallbacks back to that key, forgetting that wrapper
      // and everything loaded under it. Example: fallbacks [W1, X1] with {0: [W2, W3]} become
      // fallbacks [] and the list [W2, W3].
      private List<VastAd> nextFallback(List<VastAd> vastList) {
        if (!vastList.isEmpty()) {
          vastList.remove(0);
        }
        if (vastList.isEmpty() && !fallbackModels.isEmpty()) {
          int modelIndex = fallbackModels.lastKey();
          removeFallbacksFrom(modelIndex);
          vastList = popFallbackList();
        }
        return vastList;
      }

      // Removes every entry from modelIndex to the end, leaving the entries before it.
      private void removeFallbacksFrom(int modelIndex) {
        while (modelIndex < fallbacks.size()) {
          fallbacks.remove(modelIndex);
        }
      }

      private List<VastAd> popFallbackList() {
        List<VastAd> vastList;
        int modelIndex = fallbackModels.lastKey();
        vastList = fallbackModels.get(modelIndex);
        fallbackModels.remove(modelIndex);
        return vastList;
      }

      // Used when the current document cannot be fetched or parsed. Starting from an empty list
      // makes nextFallback go straight to the saved siblings, and the error is reported only when
      // none are left.
      private void failWithFallback(ColorTvError.ErrorCode errorCode, String message,
                                    @Nullable Exception error) {
        List<VastAd> vastList = nextFallback(new ArrayList<VastAd>());
        if (!vastList.isEmpty()) {
          processVastList(vastList);
        } else {
          reportError(errorCode, message, error);
        }
      }

      private void reportError(ColorTvError.ErrorCode errorCode,
                               String message,
                               @Nullable Exception error) {
        if (ColorTvSdk.isDebugMode() && error != null) {
          error.printStackTrace();
        }
        listener.onError(errorCode, message);
      }

      @Override
      public void onResponseFailed(HttpResponse response) {
        failWithFallback(ColorTvError.ErrorCode.INTERNAL_SERVER_ERROR,
            "Response failed with code: " + response.getStatusCode(),
            null);
      }
      
      // The exception is not passed on, so no stack trace is printed even in debug mode.
      @Override
      public void onException(Exception ex) {
        failWithFallback(ColorTvError.ErrorCode.NETWORK_ERROR, "Request failed", null);
      }
    });
  }

  /**
   * Makes a blocking GET and returns true only for a 2xx status; an IOException gives false.
   */
  private boolean isMediaAvailable(String mediaUrl) {
    boolean available = false;
    try {
      HttpURLConnection connection
              = httpRequester.openConnection(mediaUrl, HttpRequester.HttpMethod.GET);
      if (connection.getResponseCode() >= 200 && connection.getResponseCode() < 300) {
        available = true;
      }
      connection.disconnect();

    } catch (IOException ignored) {
    }
    return available;
  }
    
  /**
   * Delivery works as in fetchAd. The session id is read on the calling thread, while the app id
   * is read on the NETWORK thread.
   */
  public void fetchRecommendations(final String placement,
                                   final String adUnitId,
                                   final ResponseListener listener) {
    final String sessionId = appStorage.getString(ConfigStore.StringKey.SESSION_ID);
    executor.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
      @Override
      public void run() {
        try {
          String appId = appStorage.getString(ConfigStore.StringKey.APP_ID);
          final HttpResponse response = api.requestRecommendations(appId, placement, adUnitId, sessionId);
          executor.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
            @Override
            public void run() {
              listener.onResponse(response);
            }
          });
        } catch (SocketTimeoutException e) {
          SdkLog.logWarning("Connection timeout, request has been cancelled.");
          listener.onException(e);
        } catch (IOException exception) {
          SdkLog.logError("Error while fetching content recommendation because of server connection exception");
          listener.onException(exception);
          if (ColorTvSdk.isDebugMode()) {
            exception.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Sends and forgets: the response is ignored and failures are only logged. eventType goes both
   * to the endpoint call and into the body.
   */
  public void trackVideoEvent(final String videoId, final String eventType, final int position) {
    final String sessionId = appStorage.getString(ConfigStore.StringKey.SESSION_ID);
    executor.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
      @Override
      public void run() {
        try {
          String appId = appStorage.getString(ConfigStore.StringKey.APP_ID);
          JSONObject body = buildTrackingBody();
          api.sendTrackingEvent(appId, eventType, body);
        } catch (JSONException e) {
          SdkLog.logError("Error while preparing body for video tracking request");
          if (ColorTvSdk.isDebugMode()) {
            e.printStackTrace();
          }
        } catch (IOException e) {
          SdkLog.logError("Error while sending video tracking event because of server connection exception");
          if (ColorTvSdk.isDebugMode()) {
            e.printStackTrace();
          }
        }
      }

      private JSONObject buildTrackingBody() throws JSONException {
        JSONObject body = new JSONObject();
        if (!TextUtils.isEmpty(sessionId)) {
          body.put("sessionId", sessionId);
        }
        body.put("videoId", videoId);
        body.put("eventType", eventType);
        body.put("positionSeconds", position);
        return body;
      }
    });
  }
}
