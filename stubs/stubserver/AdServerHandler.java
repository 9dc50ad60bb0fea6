/*
 * Stand-in for the ad server the ad library (com.yahoo.yadsdk, YqlAdFetcher) asks for banners:
 * the ad service is not rebuilt. It answers an ad request
 *   GET /v1/public/yql?q=select * from mas.yql where ... f='<space id>' and propid='<property id>' and l='<position>' ...
 * with an image banner in the XML reply the library parses (an escaped ad document in <content>,
 * then the ad's <beacon>), or with <masyqlerror> when the property runs no ads here. It also
 * serves the banner image, the landing page the banner links to and the beacons (the server keeps
 * every request, so a test reads the beacons back). The properties that run ads are listed in
 * stubs/data/ads/properties.txt. The library's setting "yqlHost" (YAdSettings) points it here.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdServerHandler implements StubServer.Handler {

    public static final String PREFIX = "/v1/public/yql";

    /** The permanent error the library stops retrying on (it treats 601, 602 and 604 alike). */
    static final String NO_ADS_FOR_PROPERTY = "601";

    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*=\\s*'([^']*)'");

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        String path = request.path.substring(PREFIX.length());
        String base = "http://" + request.header("Host") + PREFIX;
        switch (path) {
            case "":
                return adReply(request, base);
            case "/banner.png":
                return new StubServer.Response(200, "image/png", StubServer.data("ads/banner.png"));
            case "/landing":
                return StubServer.Response.text(200, "text/html",
                        "<html><body><h1>Advertiser page</h1><p>Space " + escape(request.param("f")) + "</p></body></html>");
            case "/beacon":
                return StubServer.Response.text(200, "text/plain", "ok");
            default:
                return StubServer.Response.text(404, "text/plain", "no such path: " + request.path);
        }
    }

    private StubServer.Response adReply(StubServer.Request request, String base) throws IOException {
        Map<String, String> where = new HashMap<String, String>();
        String q = request.param("q");
        if (q != null) {
            Matcher m = CONDITION.matcher(q);
            while (m.find()) {
                where.put(m.group(1), m.group(2));
            }
        }
        String property = where.get("propid");
        String space = where.get("f");
        boolean runsAds = false;
        for (String line : new String(StubServer.data("ads/properties.txt"), StandardCharsets.UTF_8).split("\n")) {
            runsAds |= line.trim().equals(property);
        }
        if (!runsAds || space == null || space.isEmpty()) {
            return xml("<query><results><masyqlerror>" + NO_ADS_FOR_PROPERTY + "</masyqlerror></results></query>");
        }
        String ids = "f=" + space + "&l=" + where.get("l");
        String ad = "<ad><url>" + escape(base + "/landing?" + ids) + "</url>"
                + "<image>" + escape(base + "/banner.png") + "</image>"
                + "<pixel_track>" + escape(base + "/beacon?ev=imp&" + ids) + "</pixel_track></ad>";
        return xml("<query><results><ads count=\"1\"><envelope adid=\"" + escape(space) + "-" + escape(property) + "\">"
                + "<content>" + escape(ad) + "</content>"
                + "<beacon>" + escape(base + "/beacon?ev=view&" + ids) + "</beacon>"
                + "</envelope></ads></results></query>");
    }

    private static StubServer.Response xml(String body) {
        return StubServer.Response.text(200, "text/xml; charset=UTF-8", body);
    }

    private static String escape(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
