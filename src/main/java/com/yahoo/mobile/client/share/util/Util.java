package com.yahoo.mobile.client.share.util;

import android.net.Uri;

import java.util.Collection;
import java.util.Map;

/**
 * Small helpers shared by the libraries.
 */
public final class Util {

    private Util() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Uri uri) {
        return uri == null || isEmpty(uri.toString());
    }

    /**
     * A new map of the source's own class holding the same keys and values (not copies of them).
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static Map shallowCopy(Map source) throws IllegalAccessException, InstantiationException {
        if (source == null) {
            return null;
        }
        Map copy = source.getClass().newInstance();
        copy.putAll(source);
        return copy;
    }
}
