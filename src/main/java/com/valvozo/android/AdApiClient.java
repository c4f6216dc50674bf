package com.valvozo.android;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONObject;

import ads.HttpRequester;
import ads.HttpResponse;
import ads.SdkLog;

/**
 * All of the requests to the ad backend are made here
 */
public class AdApiClient {

    private HttpRequester client = AppComponent.ComponentHolder.getInstance().getHttpRequester();

    /**
     * The ad backend's address: the system property colortv.backend when it is set, else the
     * production server.
     */
    private static String baseUrl() {
        return System.getProperty("colortv.backend", "https://adsrv.adplatform.example");
    }

    /**
     * Requests an ad for a placement
     *
     * @param screenId   app id
     * @param locationId placement
     * @param deviceId   device id
     * @param fillType   optional ad type
     * @param sessionId  optional session id
     * @return Http Response
     */
    public HttpResponse requestAd(String screenId, String locationId, String deviceId, String fillType,
                                  String sessionId) throws IOException {
        Uri.Builder uriBuilder = Uri.parse(baseUrl() + "/ad/req").buildUpon();
        uriBuilder.appendQueryParameter("app", screenId)
                .appendQueryParameter("placement", locationId)
                .appendQueryParameter("deviceid", deviceId);
        // Empty or null fillType is left out entirely rather than sent as an empty "type"
        // parameter.
        if (!TextUtils.isEmpty(fillType)) {
            uriBuilder.appendQueryParameter("type", fillType);
        }
        // Same rule as fillType: the session id is sent as a query parameter only when non-empty,
        // and also as a header below.
        if (!TextUtils.isEmpty(sessionId)) {
            uriBuilder.appendQueryParameter("sessionId", sessionId);
        }
        String url = uriBuilder.build().toString();
        HttpRequester.HttpMethod httpMethod = HttpRequester.HttpMethod.GET;

        HttpURLConnection con = client.openConnection(url, httpMethod);
        // The session header and cache bypass apply only when a session id is given; without a
        // session the platform's HTTP cache may serve a stored ad.
        if (!TextUtils.isEmpty(sessionId)) {
            con.addRequestProperty("CTV-SessionId", sessionId);
            con.setUseCaches(false);
        }

        SdkLog.logDebug("Requesting " + httpMethod.name() + ": " + url);
        HttpResponse response = new HttpResponse(con);
        // The body is read here so it can be logged; the returned response is used after this
        // read, so callers must not expect an unread stream.
        String payload = response.getBody();
        SdkLog.logDebug("Response " + httpMethod.name() + ": " + url + "\n => \n" + response.getStatusCode() + " | " + payload);
        return response;
    }

    /**
     * Fetches the given url with the device id appended
     *
     * @param url      url to fetch
     * @param deviceId device id
     * @return Http Response
     */
    public HttpResponse fetchWithDeviceId(String url, String deviceId) throws IOException {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        // Appended even if the url already has a deviceid parameter, in which case the query holds
        // two values.
        uriBuilder.appendQueryParameter("deviceid", deviceId);
        String fullUrl = uriBuilder.build().toString();
        return client.execute(fullUrl, null, HttpRequester.HttpMethod.GET);
    }

    /**
     * Sends ad conversion
     *
     * @param screenId     app id
     * @param deviceId     device id
     * @param conversionId conversion id
     * @return Http Response
     */
    public HttpResponse sendConversion(String screenId, String deviceId, String conversionId) throws IOException {
        Uri.Builder uriBuilder = Uri.parse(baseUrl() + "/ad/cnv").buildUpon();
        // Uri.Builder encodes the conversion id as one path segment, so slashes in it do not add
        // extra path levels.
        uriBuilder.appendPath(conversionId)
                .appendQueryParameter("app", screenId)
                .appendQueryParameter("deviceid", deviceId);
        String url = uriBuilder.build().toString();
        return client.execute(url, null, HttpRequester.HttpMethod.GET);
    }

    /**
     * Sends install stats
     *
     * @param screenId app id
     * @param deviceId device id
     * @param apiKey   request body
     * @return Http Response
     */
    public HttpResponse sendInstall(String screenId, String deviceId, String apiKey) throws IOException {
        Uri.Builder uriBuilder = Uri.parse(baseUrl() + "/app/inst").buildUpon();
        uriBuilder.appendPath(screenId).appendQueryParameter("deviceid", deviceId);
        String url = uriBuilder.build().toString();
        // The apiKey string is sent as the POST body, not as a header or query parameter.
        return client.execute(url, apiKey, HttpRequester.HttpMethod.POST);
    }

    /**
     * Sends session data
     *
     * @param sessionId session id
     * @param method    http method
     * @param data      session data
     * @return Http Response
     */
    public HttpResponse sendSession(String sessionId, HttpRequester.HttpMethod method, JSONObject data) throws IOException {
        Uri.Builder uriBuilder = Uri.parse(baseUrl() + "/app/sess").buildUpon();
        uriBuilder.appendPath(sessionId);
        String url = uriBuilder.build().toString();
        // The caller picks the HTTP method; data must be non-null since toString is called on it.
        return client.execute(url, data.toString(), method);
    }

    /**
     * Sends an error report
     *
     * @param screenId app id
     * @param errorLog error data
     * @return Http Response
     */
    public HttpResponse sendError(String screenId, JSONObject errorLog) throws IOException {
        Uri.Builder uriBuilder = Uri.parse(baseUrl() + "/app/err").buildUpon();
        uriBuilder.appendPath(screenId);
        String url = uriBuilder.build().toString();
        return client.execute(url, errorLog.toString(), HttpRequester.HttpMethod.POST);
    }

    /**
     * @param screenId app id
     * @param adInfo   data
     * @return Http Response
     */
    public HttpResponse sendAdInfo(String screenId, JSONObject adInfo) throws IOException {
        Uri.Builder uriBuilder = Uri.parse(baseUrl() + "/ad/info").buildUpon();
        uriBuilder.appendPath(screenId);
        String url = uriBuilder.build().toString();
        return client.execute(url, adInfo.toString(), HttpRequester.HttpMethod.POST);
    }

    /**
     * @param screenId   app id
     * @param locationId placement
     * @param videoId    optional video id
     * @param sessionId  optional session id
     * @return Http Response
     */
    public HttpResponse requestRecommendations(String screenId, String locationId, String videoId,
                                               String sessionId) throws IOException {
        Uri.Builder uriBuilder = Uri.parse(baseUrl() + "/ct/rec").buildUpon();
        // Both ids become encoded path segments in this order; swapping them changes the endpoint
        // the server sees.
        uriBuilder.appendPath(screenId)
                .appendPath(locationId);
        if (!TextUtils.isEmpty(videoId)) {
            uriBuilder.appendQueryParameter("videoId", videoId);
        }
        String url = uriBuilder.build().toString();
        HttpRequester.HttpMethod httpMethod = HttpRequester.HttpMethod.GET;
        HttpURLConnection con = client.openConnection(url, httpMethod);
        // Unlike requestAd, the session id here goes only in the header, never in the query.
        if (!TextUtils.isEmpty(sessionId)) {
            con.addRequestProperty("CTV-SessionId", sessionId);
            con.setUseCaches(false);
        }

        SdkLog.logDebug("Requesting " + httpMethod.name() + ": " + url);
        HttpResponse response = new HttpResponse(con);
        String payload = response.getBody();
        SdkLog.logDebug("Response " + httpMethod.name() + ": " + url + "\n => \n" + response.getStatusCode() + " | " + payload);
        return response;
    }

    public HttpResponse sendTrackingEvent(String serviceName, String eventType, JSONObject data) throws IOException {
        Uri.Builder uriBuilder = Uri.parse(baseUrl() + "/ct/evt").buildUpon();
        // Service name then event type, each encoded as its own path segment, e.g.
        // .../ct/evt/svc/VIDEO_STARTED.
        String url = uriBuilder.appendPath(serviceName)
                .appendPath(eventType)
                .build()
                .toString();
        return client.execute(url, data.toString(), HttpRequester.HttpMethod.POST);
    }
}
