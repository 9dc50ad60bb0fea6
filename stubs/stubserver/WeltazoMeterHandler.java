/*
 * The video meter's part of the stub server: WeltaZoService (au.com.weltazo.oztamservice) posts each
 * LOAD, BEGIN, PROGRESS, AD_BEGIN, AD_COMPLETE and COMPLETE event here as JSON. A post is checked for
 * what the meter reads (the session and an event list with positions) and answered with a JSON
 * object; a malformed one gets 400. The server keeps every post, so a test reads them back with
 * received("/weltazo/").
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeltazoMeterHandler implements StubServer.Handler {

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        try {
            JSONObject post = new JSONObject(request.bodyText());
            post.getString("sessionId");
            JSONArray events = post.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                event.getString("event");
                event.getDouble("fromPosition");
                event.getDouble("toPosition");
            }
            return StubServer.Response.json("{\"events\":" + events.length() + "}");
        } catch (JSONException e) {
            return StubServer.Response.text(400, "text/plain", String.valueOf(e.getMessage()));
        }
    }
}
