package com.yahoo.uda.yi13n;

import org.json.JSONObject;

/**
 * What was clicked: the ci object of a click beacon.
 */
public class ClickInfo extends KeyValueContainer {

    public ClickInfo() {
    }

    @Override
    public String toJSON() {
        return new JSONObject(getMap()).toString();
    }
}
