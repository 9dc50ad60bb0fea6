/*
 * Stand-in for the crash-report server: takes the multipart/form-data reports that the crash
 * manager posts to <base>/crashes (uncaught exceptions, native crashes) and <base>/exceptions
 * (handled exceptions), checks the form and keeps its parts. 201 when stored, 400 for a body that
 * is not a whole form; while `throttled` is set it answers 429 with no body, as a server under
 * load does.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CrashReportHandler implements StubServer.Handler {
    public static final String PREFIX = "/ycrash/";

    private static final Pattern BOUNDARY = Pattern.compile("multipart/form-data; boundary=(\\S+)");
    private static final Pattern PART_NAME = Pattern.compile("Content-Disposition: form-data; name=\"([^\"]*)\"");

    /** While true, every upload is refused with 429. */
    public volatile boolean throttled;

    /** The reports stored, oldest first: each the form's parts by name, as text. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        String path = request.path.substring(PREFIX.length());
        if (!"POST".equals(request.method) || !(path.equals("crashes") || path.equals("exceptions"))) {
            return StubServer.Response.text(404, "text/plain", "no such endpoint: " + request.method + " " + request.path);
        }
        if (throttled) {
            return new StubServer.Response(429, "text/plain", new byte[0]);
        }
        String contentType = request.header("Content-Type");
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        Map<String, String> parts = boundary.matches() ? parse(request.body, boundary.group(1)) : null;
        if (parts == null) {
            return StubServer.Response.text(400, "text/plain", "not a multipart/form-data report");
        }
        reports.add(parts);
        return StubServer.Response.text(201, "text/plain", "stored report " + parts.get("reportId"));
    }

    /** The parts of a form, or null when it does not end with its closing boundary. */
    private static Map<String, String> parse(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        if (!text.startsWith(delimiter) || !text.endsWith(delimiter + "--\r\n")) {
            return null;
        }
        Map<String, String> parts = new LinkedHashMap<>();
        String[] sections = text.substring(0, text.length() - 4).split(Pattern.quote(delimiter));
        for (int i = 1; i < sections.length; i++) {
            String section = sections[i];
            int headerEnd = section.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(section);
            if (headerEnd < 0 || !name.find() || !section.endsWith("\r\n")) {
                return null;
            }
            byte[] payload = section.substring(headerEnd + 4, section.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name.group(1), new String(payload, StandardCharsets.UTF_8));
        }
        return parts;
    }
}
