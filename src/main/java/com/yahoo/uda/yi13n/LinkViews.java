package com.yahoo.uda.yi13n;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ordered link views of a screen or event.
 */
public class LinkViews extends ArrayList<LinkView> {

    public JSONArray toJSONArray() {
        JSONArray array = new JSONArray();
        for (LinkView lv : this) {
            array.put(new JSONObject(lv.getMap()));
        }
        return array;
    }
}
