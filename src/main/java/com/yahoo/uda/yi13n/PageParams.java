package com.yahoo.uda.yi13n;

import org.json.JSONObject;

/**
 * The page parameters of an event: the pp object of its beacon.
 */
public class PageParams extends KeyValueContainer {

    public PageParams() {
    }

    @Override
    public String toJSON() {
        return new JSONObject(getMap()).toString();
    }
}
