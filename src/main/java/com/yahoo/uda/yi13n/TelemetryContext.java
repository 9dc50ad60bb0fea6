/*
 * Holds a telemetry event's type and JSON text and turns them into a JSON object whose "type" key
 * has the type's value and whose "json" key has the text.
 */
package com.yahoo.uda.yi13n;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The telemetry part of a telemetry event: its type and its JSON text.
 */
public class TelemetryContext {

    private final YI13N.TelemetryEventType type;
    private final String json;

    public TelemetryContext(YI13N.TelemetryEventType type, String json) {
        this.type = type;
        this.json = json;
    }

    public Object toJSON() {
        JSONObject o = new JSONObject();
        try {
            o.put("type", type.getVal());
            o.put("json", json);
        } catch (JSONException e) {
            // An encoding failure is only logged; the object is still returned, with whatever keys
            // were put before the failure.
            InternalLogger.log("YI13N: telemetry not encoded: " + e.getMessage());
        }
        return o;
    }
}
