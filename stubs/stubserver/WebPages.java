/*
 * Part of the stub server: the web pages the app opens in its mini browser, served as HTML from
 * stubs/data/web/ under /web/.
 */
package stubserver;

import java.io.IOException;
import java.nio.file.NoSuchFileException;

final class WebPages implements StubServer.Handler {

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        try {
            return new StubServer.Response(200, "text/html; charset=utf-8",
                    StubServer.data(request.path.substring(1)));
        } catch (NoSuchFileException e) {
            return StubServer.Response.text(404, "text/plain", "no such page: " + request.path);
        }
    }
}
