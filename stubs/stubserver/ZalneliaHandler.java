/*
 * The video analytics tracker's beacon endpoints (uk.co.zalnelia.brightcoveplugin.NetworkUI):
 * POST /zalnelia/api/player/, /zalnelia/api/playerevent/ and /zalnelia/api/advertisement/, each
 * with its query parameters. A beacon without publicId or sessionId is refused; the server keeps
 * every beacon (received("/zalnelia/")).
 */
package stubserver;

import java.util.Arrays;
import java.util.List;

public final class ZalneliaHandler implements StubServer.Handler {

    private static final List<String> ENDPOINTS = Arrays.asList(
            "/zalnelia/api/player/", "/zalnelia/api/playerevent/", "/zalnelia/api/advertisement/");

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        if (!ENDPOINTS.contains(request.path)) {
            return StubServer.Response.text(404, "text/plain", "no such endpoint: " + request.path);
        }
        if (!"POST".equals(request.method)) {
            return StubServer.Response.text(405, "text/plain", "POST only");
        }
        if (request.param("publicId") == null || request.param("sessionId") == null) {
            return StubServer.Response.text(400, "text/plain", "publicId and sessionId are required");
        }
        return StubServer.Response.json("{\"status\":\"ok\"}");
    }
}
