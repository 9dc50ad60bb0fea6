/*
 * Encodes a Location as the JSON object that is attached to events.
 */
package com.yahoo.uda.yi13n;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device location attached to an event.
 */
public class LocationContext {

    private final Location location;

    public LocationContext(Location location) {
        this.location = location;
    }

    public Object toJSON() {
        JSONObject o = new JSONObject();
        try {
            o.put("lat", location.getLatitude());
            o.put("lon", location.getLongitude());
            o.put("acc", location.getAccuracy());
            // Milliseconds become whole seconds by integer division: 1700 ms gives 1.
            o.put("ts", location.getTime() / 1000);
        } catch (JSONException e) {
            // The object is still returned, holding whatever keys were put before the failure,
            // e.g. when a value is NaN or infinite.
            InternalLogger.log("YI13N: location not encoded: " + e.getMessage());
        }
        return o;
    }
}
