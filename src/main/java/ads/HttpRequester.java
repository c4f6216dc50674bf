package ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * HTTP client of the SDK over HttpURLConnection. A GET carries no body: the keys of the JSON body
 * given with a GET (e.g. "CTV-SessionId") are sent as request headers instead.
 */
public class HttpRequester {

    /**
     * 15 seconds each for connecting and for reading.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    /**
     * After ten hops the URL reached is reported as the result, even if it still redirects.
     */
    private static final int MAX_REDIRECTS = 10;

    public enum HttpMethod { GET, POST, PUT, DELETE }

    public interface ResultCallback {
        void onSuccess(String url);

        void onFailure(String message);
    }

    /**
     * An unconnected connection with the method, the timeouts and the Accept header set.
     */
    public HttpURLConnection openConnection(String url, HttpMethod method) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(method.name());
        con.setConnectTimeout(TIMEOUT_MILLIS);
        con.setReadTimeout(TIMEOUT_MILLIS);
        con.setRequestProperty("Accept", "application/json");
        return con;
    }

    public HttpResponse execute(String url, String body, HttpMethod method) throws IOException {
        HttpURLConnection con = openConnection(url, method);
        // With a GET the body becomes headers, and optString turns numbers into text.
        if (body != null && method == HttpMethod.GET) {
            try {
                JSONObject headers = new JSONObject(body);
                for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    con.addRequestProperty(key, headers.optString(key));
                }
            } catch (JSONException e) {
                // No connection has been made yet, so a body that is not a JSON object fails
                // before anything is sent.
                throw new IOException("GET body is not a JSON object of headers", e);
            }
        } else if (body != null) {
            // Must precede getOutputStream(), which connects and sends the headers. Content-Type
            // is therefore set before it too.
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = con.getOutputStream();
            try {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        }
        // HttpResponse reads the status and body, then disconnects.
        return new HttpResponse(con);
    }

    /**
     * Follows the redirects of a click URL, with the session header, until a response that is not
     * a redirect or a location that is not http(s) (e.g. market://), and reports that final URL.
     */
    public void request(String url, ResultCallback callback, String sessionId) {
        String current = url;
        try {
            for (int i = 0; i < MAX_REDIRECTS && current.startsWith("http"); i++) {
                HttpURLConnection con = openConnection(current, HttpMethod.GET);
                // Redirects are followed by hand, so each hop carries the session header and a
                // non-http location is reported, not opened.
                con.setInstanceFollowRedirects(false);
                if (sessionId != null && !sessionId.isEmpty()) {
                    con.addRequestProperty("CTV-SessionId", sessionId);
                }
                int status = con.getResponseCode();
                String location = con.getHeaderField("Location");
                // Only the status and Location are needed.
                con.disconnect();
                if (status >= 400) {
                    callback.onFailure("HTTP " + status + " from " + current);
                    return;
                }
                // A 1xx or 2xx, or a 3xx without Location, ends at the current URL.
                if (status < 300 || location == null) {
                    break;
                }
                current = URI.create(current).resolve(location).toString();
            }
            callback.onSuccess(current);
        } catch (IOException | IllegalArgumentException e) {
            callback.onFailure(e.getMessage());
        }
    }

    /**
     * Downloads and decodes an image; null when it cannot be had.
     */
    public Bitmap download(String url) {
        try {
            HttpURLConnection con = openConnection(url, HttpMethod.GET);
            try {
                // Any status but 200 gives null.
                if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = con.getInputStream();
                try {
                    // decodeStream gives null when the data is not an image.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                con.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
