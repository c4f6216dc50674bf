/*
 * Runs the requester against a JDK HttpServer on a loopback port and checks both the traffic it
 * sends and the results it returns. Each handled request is logged to seen as method, path,
 * CTV-SessionId header and body. A small route table answers with redirects, a page or a 404 JSON
 * error. A new server on a fresh port is started before each test and stopped after it.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
    private HttpServer server;
    private String base;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            String body = new String(readAll(in), StandardCharsets.UTF_8);
            // A missing header logs as session=null, which the POST test relies on.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " session="
                    + exchange.getRequestHeaders().getFirst("CTV-SessionId") + " body=" + body);
            // /click redirects twice and ends at a market: link, /landing redirects once to a 200
            // page, and any other path gets a 404 with a JSON error body.
            switch (exchange.getRequestURI().getPath()) {
                case "/click":
                    redirect(exchange, "/hop");
                    break;
                case "/hop":
                    redirect(exchange, "market://details?id=com.example.game");
                    break;
                case "/landing":
                    redirect(exchange, "/page");
                    break;
                case "/page":
                    reply(exchange, 200, "page");
                    break;
                default:
                    reply(exchange, 404, "{\"error\":\"no such ad\"}");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        int n = 0;
        // Reads until the stream ends or the 8192-byte buffer is full, at which point the
        // requested length is 0 and read returns 0.
        for (int r; (r = in.read(buffer, n, buffer.length - n)) > 0; ) {
            n += r;
        }
        return java.util.Arrays.copyOf(buffer, n);
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().add("Location", location);
        // A length of -1 tells HttpServer that the response has no body.
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static class Result implements HttpRequester.ResultCallback {
        String url;
        String failure;

        @Override
        public void onSuccess(String url) {
            this.url = url;
        }

        @Override
        public void onFailure(String message) {
            failure = message;
        }
    }

    @Test
    public void requestFollowsRedirectsWithTheSessionUntilAStoreLink() {
        Result result = new Result();
        // The result is checked straight after request returns. Both hops must carry the session
        // id as a header, and following stops at the market: location without fetching it.
        new HttpRequester().request(base + "/click", result, "s-1");
        assertEquals("market://details?id=com.example.game", result.url);
        assertEquals("GET /click session=s-1 body=", seen.get(0));
        assertEquals("GET /hop session=s-1 body=", seen.get(1));

        result = new Result();
        new HttpRequester().request(base + "/landing", result, "s-1");
        // A chain of http redirects that ends in a 200 page reports the final page's URL.
        assertEquals(base + "/page", result.url);

        result = new Result();
        new HttpRequester().request(base + "/gone", result, "s-1");
        assertEquals(null, result.url);
        assertTrue(result.failure.contains("404"));
    }

    @Test
    public void clientErrorKeepsStatusAndBody() throws Exception {
        HttpResponse response = new HttpRequester().execute(base + "/missing", "{\"sessionId\":\"s-2\"}", HttpRequester.HttpMethod.POST);
        assertEquals(404, response.getStatusCode());
        assertFalse(response.isSuccessful());
        assertTrue(response.isClientError());
        assertEquals("no such ad", response.getJson().getString("error"));
        // For POST the JSON goes out as the body, and its sessionId is not turned into a header.
        assertEquals("POST /missing session=null body={\"sessionId\":\"s-2\"}", seen.get(0));
    }

    @Test
    public void getSendsItsJsonKeysAsHeaders() throws Exception {
        HttpResponse response = new HttpRequester().execute(base + "/page", "{\"CTV-SessionId\":\"s-3\"}", HttpRequester.HttpMethod.GET);
        assertTrue(response.isSuccessful());
        assertEquals("page", response.getBody());
        // For GET each JSON key becomes a request header and no body is sent.
        assertEquals("GET /page session=s-3 body=", seen.get(0));
    }
}
