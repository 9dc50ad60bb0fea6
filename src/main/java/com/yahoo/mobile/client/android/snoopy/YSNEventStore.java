package com.yahoo.mobile.client.android.snoopy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where Snoopy events go: a store takes the events whose reason code shares a bit with its own,
 * with its global parameters added to each.
 */
abstract class YSNEventStore {

    protected final Map<String, Object> mGlobalParams = new ConcurrentHashMap<String, Object>();

    abstract int getValidReasonCodeForStore();

    abstract void store(YSNEvent event);

    void setGlobalParameter(String key, String value) {
        putGlobalParameter(key, value);
    }

    void setGlobalParameter(String key, Integer value) {
        putGlobalParameter(key, value);
    }

    /** A null value removes the key. */
    private void putGlobalParameter(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            mGlobalParams.remove(key);
        } else {
            mGlobalParams.put(key, value);
        }
    }
}
