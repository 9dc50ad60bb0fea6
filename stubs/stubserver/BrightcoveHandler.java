/*
 * The video platform's Playback API (com.brightcove.player.edge.Catalog):
 * GET /playback/v1/accounts/{account}/videos/ref:{referenceId} with a policy key in the
 * BCOV-Policy header answers the video of that account and reference id from
 * stubs/data/brightcove/videos.json, or the API's error list: 401 without a policy key, 404 for an
 * unknown video.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class BrightcoveHandler implements StubServer.Handler {

    private static final String PREFIX = "/playback/v1/accounts/";

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        String policyKey = request.header("BCOV-Policy");
        // Any non-empty key passes, whatever the account; the real API rejects a key not valid for
        // that account.
        if (policyKey == null || policyKey.isEmpty()) {
            return error(401, "INVALID_POLICY_KEY", "no policy key");
        }
        String[] parts = request.path.substring(PREFIX.length()).split("/");
        // Only ref: lookups are served; the real API also takes a plain video id, which gets 404
        // here.
        if (!"GET".equals(request.method) || parts.length != 3 || !parts[1].equals("videos") || !parts[2].startsWith("ref:")) {
            return error(404, "RESOURCE_NOT_FOUND", "no such resource: " + request.path);
        }
        String account = parts[0];
        String referenceId = parts[2].substring("ref:".length());
        try {
            JSONArray videos = new JSONArray(new String(StubServer.data("brightcove/videos.json"), StandardCharsets.UTF_8));
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                if (account.equals(video.getString("account_id")) && referenceId.equals(video.getString("reference_id"))) {
                    return StubServer.Response.json(video.toString());
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return error(404, "VIDEO_NOT_FOUND", "no video with reference id " + referenceId + " in account " + account);
    }

    private static StubServer.Response error(int status, String code, String message) {
        return StubServer.Response.text(status, "application/json",
                "[{\"error_code\":" + JSONObject.quote(code) + ",\"message\":" + JSONObject.quote(message) + "}]");
    }
}
