/*
 * Stand-in for the servers the app and its libraries talk to (the app's backend, the ad server,
 * the crash-report upload, the analytics beacons and video trackers): one small HTTP server on
 * 127.0.0.1 with a free port. Each area's part is a Handler registered under a path prefix in
 * start(); every request is kept, so a test can read back what was sent. The start and the tests
 * point the settings of the code's base URLs at url().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {

    /** A request as received. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** The first value of a query parameter, decoded; null when absent. */
        public String param(String name) {
            if (query == null) {
                return null;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (decode(key).equals(name)) {
                    return eq < 0 ? "" : decode(pair.substring(eq + 1));
                }
            }
            return null;
        }

        /** The first value of a header (names are case-insensitive); null when absent. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (IOException e) {
                return s;
            }
        }
    }

    /** A reply. */
    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return text(200, "application/json", json);
        }

        public static Response text(int status, String contentType, String body) {
            return new Response(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One area's part of the server. */
    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = Collections.synchronizedMap(new LinkedHashMap<String, Handler>());
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1 with a free port, with every area's part registered. */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        // each area's part, a line each:
        s.route("/weltazo/", new WeltazoMeterHandler());
        s.route("/yi13n", new BeaconHandler());
        s.route(CrashReportHandler.PREFIX, new CrashReportHandler());
        s.route(AdServerHandler.PREFIX, new AdServerHandler());
        s.route("/v1/", new BackendHandler());
        s.route("/analytics/", new BackendHandler.Analytics());
        s.route("/zalnelia/", new ZalneliaHandler());
        s.route("/playback/", new BrightcoveHandler());
        s.route("/web/", new WebPages());
        // the image resize service (setting plus7.image_resizer_base_url): the backend's placeholder
        s.route("/lo/api/res/1.2/", r -> new Response(200, "image/png", data("backend/placeholder.png")));
        s.server.start();
        return s;
    }

    /** The root URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Serves the paths that start with the prefix; the longest matching prefix wins. */
    public void route(String prefix, Handler handler) {
        routes.put(prefix, handler);
    }

    /** The requests received so far whose path starts with the prefix, oldest first. */
    public List<Request> received(String pathPrefix) {
        List<Request> out = new ArrayList<Request>();
        synchronized (received) {
            for (Request r : received) {
                if (r.path.startsWith(pathPrefix)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    public void stop() {
        server.stop(0);
    }

    /** A data file of the stub server, from stubs/data/. */
    public static byte[] data(String name) throws IOException {
        return Files.readAllBytes(Paths.get("stubs", "data", name));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
            received.add(request);
            Handler handler = null;
            int longest = -1;
            synchronized (routes) {
                for (Map.Entry<String, Handler> e : routes.entrySet()) {
                    if (request.path.startsWith(e.getKey()) && e.getKey().length() > longest) {
                        handler = e.getValue();
                        longest = e.getKey().length();
                    }
                }
            }
            Response response;
            try {
                response = handler == null ? Response.text(404, "text/plain", "no such path: " + request.path) : handler.handle(request);
            } catch (RuntimeException e) {
                response = Response.text(500, "text/plain", String.valueOf(e));
            }
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            if (response.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
