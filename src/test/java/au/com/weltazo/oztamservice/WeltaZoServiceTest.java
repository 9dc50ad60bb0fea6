/*
 * Runs a WeltaZoService session against a local stub server and checks the meter posts it makes.
 * The test starts a session, begins playback with a position supplier, moves the position and
 * completes. It then waits for four posts to arrive. Each post must carry the session ID, and any
 * post with properties must keep the known episode name and drop unknown keys.
 */
package au.com.weltazo.oztamservice;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeltaZoServiceTest {

    @Test
    public void sessionSendsLoadBeginProgressAndComplete() throws Exception {
        StubServer server = StubServer.start();
        try {
            // The static meter URL is redirected to the stub server; the finally block resets it
            // so other tests are not affected.
            WeltaZoService.meterUrl = server.url() + "weltazo/api/meter";
            WeltaZoService service = new WeltaZoService(RuntimeEnvironment.getApplication(), "pub", "test_1.0", true, false);
            // Held in an array so the lambda can read the position after the test changes it.
            double[] position = {12.345};
            service.startSession("ep1", "http://video.example/ep1.m3u8", 1800, "vod");
            HashMap<String, String> properties = new HashMap<>();
            properties.put(WeltaZoService.PROP_EPISODE_NAME, "Pilot");
            properties.put("unknown", "dropped");
            service.beginPlayback("pub", "ep1", "http://video.example/ep1.m3u8", 1800, () -> position[0], properties, "vod");
            position[0] = 72.5;
            service.complete();

            List<String> events = new ArrayList<>();
            // Polls every 20 ms, at most 500 times (about 10 s), until four posts have arrived.
            for (int i = 0; i < 500 && server.received("/weltazo/").size() < 4; i++) {
                Thread.sleep(20);
            }
            for (StubServer.Request post : server.received("/weltazo/")) {
                JSONObject body = new JSONObject(post.bodyText());
                assertEquals(service.getSessionID(), body.getString("sessionId"));
                JSONObject event = body.getJSONArray("events").getJSONObject(0);
                // Records each post's first event as "NAME from-to" for comparison.
                events.add(event.getString("event") + " " + event.getDouble("fromPosition") + "-" + event.getDouble("toPosition"));
                if (body.has("properties")) {
                    assertEquals("Pilot", body.getJSONObject("properties").getString("episodeName"));
                    assertEquals(false, body.getJSONObject("properties").has("unknown"));
                }
            }
            // Sorted because the posts may arrive in any order.
            Collections.sort(events);
            // The position read as 12.345 is expected to arrive as 12.34, and completion reports
            // the last reading of 72.5.
            assertEquals("[BEGIN 0.0-0.0, COMPLETE 72.5-72.5, LOAD 0.0-0.0, PROGRESS 12.34-72.5]", events.toString());
        } finally {
            WeltaZoService.meterUrl = null;
            server.stop();
        }
    }
}
