/*
 * Wraps one finished HTTP exchange. The constructor reads the status and the whole body and
 * disconnects in every case, even when reading throws. After that the getters read only stored
 * fields, so they can be called any number of times on any thread.
 */
package ads;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * One finished HTTP exchange: the status and the whole body are read once, from the error stream
 * for 4xx and 5xx, so they can be read again later.
 */
public class HttpResponse {

    private final int statusCode;
    private final String body;

    public HttpResponse(HttpURLConnection con) throws IOException {
        try {
            statusCode = con.getResponseCode();
            // For example, a 404 reads getErrorStream(), while a 200 reads getInputStream().
            InputStream in = statusCode >= 400 ? con.getErrorStream() : con.getInputStream();
            // The error stream can be null when the server sent no body, so the body becomes ""
            // instead of failing.
            body = in == null ? "" : read(in);
        } finally {
            con.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding waits until all bytes are gathered, so a UTF-8 character split across two
            // 4096-byte reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public JSONObject getJson() throws JSONException {
        // Parses afresh on each call, and an empty or non-object body throws JSONException.
        return new JSONObject(body);
    }

    public boolean isSuccessful() throws IOException {
        // Only 2xx counts; 1xx and 3xx are neither successful nor client errors.
        return statusCode >= 200 && statusCode < 300;
    }

    public boolean isClientError() {
        // 5xx is not included, so a server error reports false here and false from isSuccessful.
        return statusCode >= 400 && statusCode < 500;
    }
}
