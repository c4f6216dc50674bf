// Stand-in for the ad backend behind the SDK's AdApiClient (a server this machine lacks): a plain
// HTTP server on 127.0.0.1 answering the SDK's endpoints from the data file ads.json beside this
// file, with the image and video files it serves itself. Sessions get ids; a clicked ad (its click
// URL or click tracker), an engagement sign-up or a completed video earns the ad's currency, which its polling URL then
// pays once. Everything received is kept, in order, for the example and the tests to read.
// start() points the SDK at it through the system property colortv.backend.
package adbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdBackend {
    private static final File FILES = new File("stubs/adbackend");
    private static final Pattern VALID_FOR = Pattern.compile("\\{validFor:(\\d+)\\}");

    private final HttpServer server;
    private final String base;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> earned = Collections.synchronizedSet(new HashSet<String>());
    private int sessionCount;

    private AdBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a backend and points the SDK at it. */
    public static AdBackend start() throws IOException {
        AdBackend backend = new AdBackend();
        System.setProperty("colortv.backend", backend.base);
        return backend;
    }

    public void stop() {
        System.clearProperty("colortv.backend");
        server.stop(0);
    }

    public String getBaseUrl() {
        return base;
    }

    /** Each request received, as "METHOD /path?query body". */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private JSONObject data() throws IOException, JSONException {
        String text = new String(Files.readAllBytes(new File(FILES, "ads.json").toPath()), StandardCharsets.UTF_8);
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Matcher validFor = VALID_FOR.matcher(text.replace("{base}", base));
        StringBuffer served = new StringBuffer();
        while (validFor.find()) {
            long until = System.currentTimeMillis() + Long.parseLong(validFor.group(1)) * 1000;
            validFor.appendReplacement(served, format.format(new Date(until)));
        }
        validFor.appendTail(served);
        return new JSONObject(served.toString());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            received.add(method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
            String[] parts = path.split("/");
            JSONObject data = data();
            if (path.startsWith("/ad/req")) {
                String placement = parameter(query, "placement");
                JSONObject ad = data.getJSONObject("featured".equals(parameter(query, "type")) ? "featured" : "ads").optJSONObject(placement);
                if (ad == null) {
                    json(exchange, 200, new JSONObject().put("errorCode", 1).put("errorMessage", "No ads for " + placement));
                } else if (ad.has("status")) {
                    json(exchange, ad.getInt("status"), new JSONObject().put("errorMessage", "HTTP " + ad.getInt("status")));
                } else {
                    json(exchange, 200, ad);
                }
            } else if (path.startsWith("/ct/rec/")) {
                JSONObject recommendations = data.getJSONObject("recommendations").optJSONObject(parts[4]);
                if (recommendations == null) {
                    json(exchange, 200, new JSONObject().put("errorCode", 1).put("errorMessage", "No content for " + parts[4]));
                } else {
                    String videoId = parameter(query, "videoId");
                    json(exchange, 200, recommendations.put("recommendationsFor", videoId == null ? "" : videoId));
                }
            } else if (path.startsWith("/app/sess/")) {
                session(exchange, method, body.isEmpty() ? new JSONObject() : new JSONObject(body), data.getJSONObject("session"));
            } else if (path.startsWith("/vast/")) {
                reply(exchange, 200, "text/xml", data.getJSONObject("vast").getString(parts[2]).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/") || path.startsWith("/img/")) {
                File file = new File(FILES, path.startsWith("/img/") ? "image.png" : parts[2]);
                if (file.exists()) {
                    reply(exchange, 200, path.startsWith("/img/") ? "image/png" : "video/mp4", Files.readAllBytes(file.toPath()));
                } else {
                    reply(exchange, 404, "text/plain", new byte[0]);
                }
            } else if (path.startsWith("/click/") || path.startsWith("/clicktrack/")) {
                earned.add(parts[2]);
                JSONObject ad = findAd(data, parts[2]);
                if ("GET".equals(method) && ad != null && ad.has("bundle")) {
                    exchange.getResponseHeaders().add("Location", "market://details?id=" + ad.getString("bundle"));
                    reply(exchange, 302, "text/plain", new byte[0]);
                } else {
                    json(exchange, 200, new JSONObject());
                }
            } else if (path.startsWith("/track/")) {
                if ("complete".equals(parts[3])) {
                    earned.add(parts[2]);
                }
                json(exchange, 200, new JSONObject());
            } else if (path.startsWith("/poll/")) {
                poll(exchange, data, parts[2]);
            } else {
                json(exchange, 200, new JSONObject());
            }
        } catch (JSONException | RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** POST starts a session; PUT of a known session keeps it (404 for an unknown one); DELETE ends it. */
    private void session(HttpExchange exchange, String method, JSONObject body, JSONObject settings) throws IOException, JSONException {
        String sessionId = body.optString("sessionId");
        if ("POST".equals(method)) {
            synchronized (this) {
                sessionId = "session-" + ++sessionCount;
            }
            sessions.add(sessionId);
            json(exchange, 200, new JSONObject().put("sessionId", sessionId).put("pingInterval", settings.getInt("pingInterval")));
        } else if ("PUT".equals(method) && !sessions.contains(sessionId)) {
            json(exchange, 404, new JSONObject().put("errorMessage", "Unknown session"));
        } else if ("PUT".equals(method)) {
            json(exchange, 200, new JSONObject().put("pingInterval", settings.getInt("pingInterval")));
        } else {
            sessions.remove(sessionId);
            json(exchange, 200, new JSONObject());
        }
    }

    /** Pays an earned ad's currency once. */
    private void poll(HttpExchange exchange, JSONObject data, String adId) throws IOException, JSONException {
        JSONObject ad = findAd(data, adId);
        if (ad != null && earned.remove(adId)) {
            json(exchange, 200, new JSONObject().put("status", true).put("placement", ad.getString("placement"))
                    .put("currencyAmount", ad.getInt("currencyAmount")).put("currencyType", ad.getString("currencyType")));
        } else {
            json(exchange, 200, new JSONObject().put("status", false));
        }
    }

    /** The ad item with the id, with its placement added. */
    private static JSONObject findAd(JSONObject data, String adId) throws JSONException {
        for (String group : new String[] {"ads", "featured"}) {
            JSONObject placements = data.getJSONObject(group);
            for (java.util.Iterator<String> names = placements.keys(); names.hasNext(); ) {
                String placement = names.next();
                JSONArray items = placements.getJSONObject(placement).optJSONArray("ads");
                for (int i = 0; items != null && i < items.length(); i++) {
                    if (adId.equals(items.getJSONObject(i).optString("id"))) {
                        return items.getJSONObject(i).put("placement", placement);
                    }
                }
            }
        }
        return null;
    }

    private static String parameter(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue[0].equals(name)) {
                    return keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "";
                }
            }
        }
        return null;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        reply(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
