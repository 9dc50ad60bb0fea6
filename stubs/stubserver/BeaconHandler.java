/*
 * Stand-in for the analytics beacon server that YI13N (com.yahoo.uda.yi13n.YQLProxy) uploads to:
 * takes a batch {"bp": {batch params}, "q": [events]} as JSON, gzipped or not, and answers with the
 * number of events it took, or 400 when the body is no such batch. StubServer keeps each request,
 * so a test reads back the events sent.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class BeaconHandler implements StubServer.Handler {

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        try {
            JSONObject batch = new JSONObject(body(request));
            int events = batch.getJSONArray("q").length();
            batch.getJSONObject("bp"); // a batch has both parts
            return StubServer.Response.json("{\"received\":" + events + "}");
        } catch (JSONException e) {
            return StubServer.Response.text(400, "text/plain", "not a beacon batch: " + e.getMessage());
        }
    }

    /** The request body as text, unzipped when it came gzipped. */
    public static String body(StubServer.Request request) throws IOException {
        InputStream in = new ByteArrayInputStream(request.body);
        if ("gzip".equals(request.header("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        StringWriter out = new StringWriter();
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        char[] buf = new char[4096];
        for (int n; (n = reader.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString();
    }
}
