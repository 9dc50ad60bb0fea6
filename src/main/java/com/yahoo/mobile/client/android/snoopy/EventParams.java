package com.yahoo.mobile.client.android.snoopy;

import java.util.HashMap;

/**
 * The parameters of one Snoopy event.
 */
public class EventParams extends HashMap<String, Object> {

    public void addToStore(String key, Object value) {
        put(key, value);
    }
}
