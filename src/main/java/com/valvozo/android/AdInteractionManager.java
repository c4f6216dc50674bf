/*
 * Sends ad tracking and click requests, resolves click redirects into Android view intents, loads
 * further ad pages, fetches VAST responses and submits engagement contact forms, running HTTP work
 * as NETWORK tasks on the shared ThreadDispatcher. Tracking calls post a one-field JSON body
 * carrying the stored session id. A click bumps the click counter, registers the ad's polling URL
 * with the currency cache and posts to the click tracker before the redirect is resolved. A
 * resolved redirect goes to openUrlOrFallback, which tries the redirect target, then the ad's
 * fallback URL, and otherwise shows an error toast and calls the RedirectCallback's onFailure.
 * Failures are logged, with stack traces printed only in debug mode.
 */
package com.valvozo.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ads.AdFilter;
import ads.AdResponse;
import ads.BaseResponse;
import ads.ErrorResponse;
import ads.HttpRequester;
import ads.HttpResponse;
import ads.OverlayManager;
import ads.RecommendationsResponse;
import ads.ResponseListener;
import ads.SdkLog;
import ads.ThreadDispatcher;

import com.valvozo.android.storage.ConfigStore;
import com.valvozo.android.storage.StatsStorage;

public class AdInteractionManager {
  private Context context;
  private ConfigStore storage;
  private StatsStorage counterStore;
  /**
   * Used with NETWORK for HTTP work and with MAIN for toasts and most listener callbacks.
   */
  private ThreadDispatcher executor;
  private AdApiClient adApiClient;
  private ColorTvApiClient adService;
  private final HttpRequester httpRequester;

  public AdInteractionManager(Context context, ConfigStore storage, StatsStorage counterStore, ThreadDispatcher executor, AdApiClient adApiClient, ColorTvApiClient adService, HttpRequester httpRequester) {
    this.context = context;
    this.storage = storage;
    this.counterStore = counterStore;
    this.executor = executor;
    this.adApiClient = adApiClient;
    this.adService = adService;
    this.httpRequester = httpRequester;
  }

  public void trackEvent(BaseResponse.ResponseItem item) {
    // The impression URL goes through the same session-tagged POST as trackPost, so an empty
    // impression URL sends nothing.
    trackUrl(item.getImpressionUrl(), HttpRequester.HttpMethod.POST);
  }

  public void trackUrl(String url, HttpRequester.HttpMethod method) {
    sendWithSession(url, method);
  }

  private void sendWithSession(final String url, final HttpRequester.HttpMethod method) {
    // A null or empty URL is dropped here before any task is queued.
    if (!TextUtils.isEmpty(url)) {
      this.executor.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
        public void run() {
          String sessionId;
          try {
            sessionId = AdInteractionManager.this.storage.getString(ConfigStore.StringKey.SESSION_ID);
            JSONObject object = new JSONObject();
            // GET requests use a different key for the session id than other methods
            if (method.equals(HttpRequester.HttpMethod.GET)) {
              object.put("CTV-SessionId", sessionId);
            } else {
              object.put("sessionId", sessionId);
            }
            // The response status leads to no further action; only a thrown JSONException or
            // IOException reaches the log below.
            AdInteractionManager.this.httpRequester.execute(url, object.toString(), method).isSuccessful();
            return;
          } catch (JSONException | IOException e) {
            SdkLog.logWarning("Error while registering ad impression");
            if (ColorTvSdk.isDebugMode()) {
              e.printStackTrace();
            }
          }
        }
      });
    }
  }

  /**
   * Posts the session body to the recommendation's favorite URL.
   */
  public void trackPost(RecommendationsResponse.Recommendation recommendation) {
    trackPost(recommendation.getFavoriteUrl());
  }

  public void trackPost(String url) {
    sendWithSession(url, HttpRequester.HttpMethod.POST);
  }

  public void handleClick(final Activity activity, final AdResponse.Ad ad) {
    handleClickWithCallback(activity, ad, null);
  }

  public void handleClickWithCallback(final Activity activity, final AdResponse.Ad ad, final AdInteractionManager.RedirectCallback callback) {
    this.executor.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
      public void run() {
        // openRedirect only queues its own NETWORK task, so the dismissal below can run before the
        // redirect has resolved; showOpenError dismisses the overlay again on failure.
        OverlayManager.showOverlay(activity);
        AdInteractionManager.this.processClick(ad);
        AdInteractionManager.this.openRedirect(activity, ad, callback);
        OverlayManager.dismissOverlay(activity);
      }
    });
  }

  /**
   * Records the click without opening anything or showing an overlay.
   */
  public void handleClickAsync(final BaseResponse.ResponseItem item) {
    this.executor.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
      public void run() {
        AdInteractionManager.this.processClick(item);
      }
    });
  }

  private void processClick(BaseResponse.ResponseItem item) {
    try {
      // Items with no click tracker are skipped entirely, so neither the click counter nor the
      // polling cache changes for them.
      if (!TextUtils.isEmpty(item.getClickTracker()))
        recordClick(item);
      return;
    } catch (IOException e) {
      if (!ColorTvSdk.isDebugMode())
        return;
      e.printStackTrace();
    }
  }

  private void recordClick(BaseResponse.ResponseItem item) throws IOException {
    // The counter and polling cache are updated before the POST, so both take effect even when the
    // POST throws.
    this.counterStore.increment(StatsStorage.StatsKey.CLICKS_COUNT);
    maybeReportClick(item);
    this.httpRequester.execute(item.getClickTracker(), "{}", HttpRequester.HttpMethod.POST);
  }

  private void maybeReportClick(BaseResponse.ResponseItem item) {
    // Only Ad items carrying a polling URL are handed to the polling handler.
    if (!(item instanceof AdResponse.Ad))
      return;
    AdResponse.Ad ad = (AdResponse.Ad)item;
    if (TextUtils.isEmpty(ad.getPollingUrl()))
      return;
    reportClickUrl(ad);
  }

  private void reportClickUrl(AdResponse.Ad ad) {
    // Registers the polling URL with the currency cache held by the app-wide component holder.
    AppComponent.ComponentHolder.getInstance().getCurrencyCache().addCache(ad.getPollingUrl());
  }

  public void openRedirect(final Activity activity, final AdResponse.Ad ad, final AdInteractionManager.RedirectCallback callback) {
    this.executor.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
      public void run() {
        // The listener is built first and handed to followRedirect, whose request reports the
        // final destination through onSuccess or onFailure.
        HttpRequester.ResultCallback requestCallback = createRedirectListener(activity, ad, callback);
        followRedirect(activity, ad.getClickUrl(), callback, requestCallback);
      }
    });
  }

  private HttpRequester.ResultCallback createRedirectListener(final Activity activity, final AdResponse.Ad ad, final AdInteractionManager.RedirectCallback callback) {
    return new HttpRequester.ResultCallback() {
      // The url here is the redirect destination, opened on whatever thread the requester calls
      // back on.
      public void onSuccess(String url) {
        SdkLog.logDebug("redirectionUrl: " + url);
        AdInteractionManager.this.openUrlOrFallback(activity, url, ad, callback);
      }

      public void onFailure(String message) {
        AdInteractionManager.this.showOpenError(activity, callback);
      }
    };
  }

  private void followRedirect(final Activity activity, final String url, final AdInteractionManager.RedirectCallback callback, final HttpRequester.ResultCallback resultCallback) {
    try {
      String sessionId = this.storage.getString(ConfigStore.StringKey.SESSION_ID);
      final String redirectUrl;
      // The session id is appended to the click URL only when one is known
      if (!TextUtils.isEmpty(sessionId)) {
        // With a click URL whose query is id=7 and session id abc, the requested URL ends in
        // ?id=7&sessionId=abc.
        Uri redirectUri = Uri.parse(url).buildUpon().appendQueryParameter("sessionId", sessionId).build();
        redirectUrl = redirectUri.toString();
      } else {
        redirectUrl = url;
      }
      // The session id is also passed to request, even when it is empty and was not appended.
      this.httpRequester.request(redirectUrl, resultCallback, sessionId);
      return;
    } catch (Exception e) {
      this.executor.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
        public void run() {
          AdInteractionManager.this.showOpenError(activity, callback);
        }
      });
    }
  }

  private void openUrlOrFallback(Activity activity, String url, AdResponse.Ad ad, AdInteractionManager.RedirectCallback callback) {
    try {
      openUrl(url, activity);
      // onSuccess fires only after startActivity returns without throwing.
      if (callback != null)
        callback.onSuccess();
      return;
    } catch (ActivityNotFoundException e) {
      SdkLog.logDebug("Application which could handle " + ad.getClickUrl() + " url is not installed" + "Redirecting to app store");
      openFallbackUrl(activity, ad, callback);
      return;
    }
  }

  public void openUrl(String url, Context context) {
    // startActivity throws ActivityNotFoundException when nothing handles the URI; the callers
    // catch it to fall back or report failure.
    Uri uri = Uri.parse(url);
    Intent intent = new Intent("android.intent.action.VIEW", uri);
    context.startActivity(intent);
  }

  private void openFallbackUrl(Activity activity, AdResponse.Ad ad, AdInteractionManager.RedirectCallback callback) {
    // Declared before the try so the catch can log it; the empty start satisfies definite
    // assignment.
    String fallbackUrl = "";
    try {
      fallbackUrl = ad.getClickFallback();
      // A missing or empty fallback goes straight to the error path without trying an intent.
      if (!TextUtils.isEmpty(fallbackUrl)) {
        openUrl(fallbackUrl, activity);
        if (callback != null) {
          callback.onSuccess();
        }
      } else {
        showOpenError(activity, callback);
      }
      return;
    } catch (ActivityNotFoundException e) {
      SdkLog.logDebug("Application which could handle " + fallbackUrl + " url is not installed");
      showOpenError(activity, callback);
    }
  }

  private void showOpenError(final Activity activity, final RedirectCallback callback) {
    // Posted to MAIN because a Toast must be shown from a looper thread; it also dismisses the
    // overlay that the click or subscribe flow showed.
    this.executor.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
      public void run() {
        Toast.makeText(activity, "App could not be opened", Toast.LENGTH_SHORT).show();
        OverlayManager.dismissOverlay(activity);
        if (callback != null)
          callback.onFailure();
      }
    });
  }

  /**
   * Registers the polling URL without counting the click or posting to the click tracker.
   */
  public void reportClick(AdResponse.Ad ad) {
    maybeReportClick(ad);
  }

  public void loadMoreAds(final String url, final ResponseListener listener) {
    this.executor.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
      public void run() {
        try {
          // The next page is requested with the stored advertising id.
          final HttpResponse response = AdInteractionManager.this.adApiClient.fetchWithDeviceId(url, AdInteractionManager.this.storage.getString(ConfigStore.StringKey.ADVERTISING_ID));
          if (response.isSuccessful()) {
            // A successful HTTP status can still carry an error body; BaseResponse.create picks
            // the type, and an ErrorResponse is reported as a failed response.
            final BaseResponse baseResponse = BaseResponse.create(response.getJson());
            if ((baseResponse instanceof ErrorResponse)) {
              AdInteractionManager.this.executor.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                public void run() {
                  listener.onResponseFailed(response);
                }
              });
            } else {
              if ((baseResponse instanceof AdResponse))
                AdFilter.removeInstalledApps(AdInteractionManager.this.context, AdInteractionManager.this.adService, (AdResponse)baseResponse);
              AdInteractionManager.this.executor.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                public void run() {
                  listener.onAdsLoaded(baseResponse);
                }
              });
            }
          } else {
            SdkLog.logError("Error while loading more ads, status code: " + response.getStatusCode());
            AdInteractionManager.this.executor.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
              public void run() {
                listener.onResponseFailed(response);
              }
            });
          }
        } catch (JSONException | IOException ex) {
          SdkLog.logError("Error while loading more ads");
          if (ColorTvSdk.isDebugMode()) {
            ex.printStackTrace();
          }
          AdInteractionManager.this.executor.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
            public void run() {
              listener.onException(ex);
            }
          });
        }
      }
    });
  }

  public void subscribeToEngagement(Activity activity, AdResponse.Ad ad, boolean isEmail, String contact, ResponseListener responseListener) {
    // Shown on the caller's thread; notifyResult or notifyError dismisses it later.
    OverlayManager.showOverlay(activity);
    // The type becomes the JSON key, so isEmail true with contact x posts {"email":"x"}.
    final String type = isEmail ? "email" : "phone";
    // The click tracker post and the click URL post are separate NETWORK tasks with no ordering
    // imposed here; only the second one's result reaches the listener.
    submitEngagement(ad.getClickTracker(), type, contact);
    subscribeAsync(activity, ad.getClickUrl(), contact, responseListener, type);
  }

  private void submitEngagement(final String url, final String type, final String contact) {
    this.executor.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
      public void run() {
        try {
          AdInteractionManager.this.postForm(url, type, contact);
          return;
        } catch (JSONException | IOException e) {
          if (ColorTvSdk.isDebugMode())
            e.printStackTrace();
        }
      }
    });
  }

  private void subscribeAsync(final Activity activity, String url, final String contact, final ResponseListener responseListener, final String type) {
    final String normalizedUrl = normalizeUrl(url);
    this.executor.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
      public void run() {
        AdInteractionManager.this.subscribe(activity, normalizedUrl, type, contact, responseListener);
      }
    });
  }

  private String normalizeUrl(String url) {
    // Parsing and rebuilding changes no part of the URI, so the result is the Uri string form of
    // the input.
    Uri uri = Uri.parse(url);
    Uri.Builder builder = uri.buildUpon();
    Uri normalized = builder.build();
    return normalized.toString();
  }

  private void subscribe(final Activity activity, final String url, final String key, final String value, final ResponseListener responseListener) {
    try {
      HttpResponse response = postForm(url, key, value);
      notifyResult(activity, response, responseListener);
      return;
    } catch (JSONException e) {
      SdkLog.logWarning("Error while subscribing to engagement, could not parse JSON");
      notifyError(activity, responseListener, e);
    } catch (IOException e) {
      SdkLog.logWarning("Error while subscribing to engagement, error connecting to server");
      notifyError(activity, responseListener, e);
    }
  }

  private HttpResponse postForm(String url, String key, String value) throws JSONException, IOException {
    JSONObject json = new JSONObject();
    json.put(key, value);
    return this.httpRequester.execute(url, json.toString(), HttpRequester.HttpMethod.POST);
  }

  private void notifyResult(final Activity activity, final HttpResponse response, final ResponseListener responseListener) {
    this.executor.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
      public void run() {
        // onResponse always fires first, then onRequestSent or onResponseFailed depending on the
        // status.
        responseListener.onResponse(response);
        try {
          if (response.isSuccessful()) {
            responseListener.onRequestSent(response);
          } else {
            responseListener.onResponseFailed(response);
          }
          // Skipped when an IOException is thrown; notifyError then queues another MAIN task that
          // dismisses the overlay.
          OverlayManager.dismissOverlay(activity);
        } catch (IOException e) {
          notifyError(activity, responseListener, e);
          SdkLog.logWarning("Error while subscribing to engagement, error connecting to server");
        }
      }
    });
  }

  private void notifyError(final Activity activity, final ResponseListener responseListener, final Exception exception) {
    this.executor.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
      public void run() {
        // The overlay is dismissed before the listener sees the exception.
        OverlayManager.dismissOverlay(activity);
        responseListener.onException(exception);
        if (ColorTvSdk.isDebugMode())
          exception.printStackTrace();
      }
    });
  }

  public void fetchVastAd(final String url, final ResponseListener responseListener) {
    this.executor.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
      public void run() {
        try {
          // A GET with a null body and no session data.
          HttpResponse response = AdInteractionManager.this.httpRequester.execute(url, null, HttpRequester.HttpMethod.GET);
          if (response.isSuccessful()) {
            // Unlike loadMoreAds, the listener methods here are called directly on the NETWORK
            // thread, not posted to MAIN.
            responseListener.onResponse(response);
          } else {
            SdkLog.logError("Error while fetching VAST ad, status code: " + response.getStatusCode());
            responseListener.onResponseFailed(response);
          }
        } catch (IOException e) {
          SdkLog.logError("Error while fetching VAST ad, could not connect to server");
          if (ColorTvSdk.isDebugMode())
            e.printStackTrace();
          responseListener.onException(e);
        }
        return;
      }
    });
  }

  /**
   * Receives the outcome of a click redirect: onSuccess after a view intent starts, onFailure
   * after the error toast on MAIN.
   */
  public interface RedirectCallback {
    void onSuccess();

    void onFailure();
  }
}
