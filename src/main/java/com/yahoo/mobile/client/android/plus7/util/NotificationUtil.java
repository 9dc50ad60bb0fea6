/*
 * Push-notification helpers: a fixed table from region names to notification id strings, and a
 * converter from a notification's JSON metadata to an app deep-link URI. The table is static and
 * filled once when the class loads. getNotificationId is a plain lookup and returns null for any
 * name not in the table.
 */
package com.yahoo.mobile.client.android.plus7.util;

import java.util.HashMap;

import org.json.JSONObject;

public class NotificationUtil {

    private final static String REF = "?ref=Push_Notification";

    private static HashMap<String, String> regionalNotificationIds = new HashMap<>();

    static {
        regionalNotificationIds.put("ACT", "8549");
        regionalNotificationIds.put("NSW", "8550");
        regionalNotificationIds.put("NT_DARWIN", "8551");
        regionalNotificationIds.put("NT_REGIONAL", "8552");
        regionalNotificationIds.put("QLD", "8553");
        regionalNotificationIds.put("SA", "8554");
        regionalNotificationIds.put("TAS", "8555");
        regionalNotificationIds.put("VIC", "8556");
        regionalNotificationIds.put("WA", "8557");
        // UNKNOWN reuses the NSW value, so it must be added after NSW.
        regionalNotificationIds.put("UNKNOWN", regionalNotificationIds.get("NSW"));
    }

    public String getNotificationId(final String targetState) {
        return regionalNotificationIds.get(targetState);
    }

    /**
     * Keys are checked in priority order: "l" first (live scheme), then "a" with "s", then "s"
     * alone. Example: {"s":"news","a":"42"} gives the show scheme with path "news/42" followed by
     * REF. {"s":"news"} gives "news/" followed by REF. Unparseable JSON, or JSON with none of
     * these keys, returns null.
     */
    public static String metadataToUri(String metadata) {

        String uri = null;

        try {
            JSONObject json = new JSONObject(metadata);

            if (json.has("l")) {
                String channel = json.getString("l");
                uri = "com.yahoo.plus7live://" + channel + REF;
            } else if (json.has("a") && json.has("s")) {
                String asset_id = json.getString("a");
                String show = json.getString("s");
                uri = "com.yahoo.plus7://" + show + "/" + asset_id + REF;
            } else if (json.has("s")) {
                String show = json.getString("s");
                uri = "com.yahoo.plus7://" + show + "/" + REF;
            }
        } catch (Exception e) {
            // invalid metadata
        }

        return uri;

    }
}
