package com.yahoo.uda.yi13n;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base LinkView is a key-value container, but logically it represents a slk/sec tuple.  For the time being, keys are only the
 * strings "sec" or "slk" and the value MUST be a String.  Note also that values that are not Strings may be coerced by toString.
 *
 * Constraints:
 *
 * There must be exactly one "sec" and exactly one "slk"
 *
 */
public class LinkView extends KeyValueContainer {

    public static final long serialVersionUID = 42L;

    public LinkView(){
    }

    public LinkView(Map<String,String> kvp) {
        // An invalid map leaves an empty LinkView instead of throwing.
        if (!isValidLinkView(kvp)) {
            System.err.println("YI13N ERROR: Invalid linkview.  Linkviews must contain \"sec\" and \"slk\" keys." );
            return;
        }
        for(Map.Entry<String,String> pair : kvp.entrySet()) {
            String k = pair.getKey();
            String v = pair.getValue();
            // Goes through addPair, so "outcm" and keys put rejects are dropped.
            addPair(k,v);
        }
    }

    /**
     * Both keys need non-null values; other keys are allowed. A null map throws
     * NullPointerException.
     */
    public static boolean isValidLinkView(Map<String,String> kvp) {
        /* A valid linkview has both a "sec" and a "slk" value. */

        if(kvp.get("slk") == null || kvp.get("sec") == null) {
            return false;
        }

        return true;
    }

    @Override
    public String toJSON() {
        // Always returns an empty string.
        return "";
    }

    /**
     * Unlike the Map constructor, this never checks for "sec" and "slk", and values keep their
     * JSON types.
     */
    public static LinkView linkviewFromJSONObject(JSONObject o) {
        Iterator<String> it = o.keys();
        LinkView lv = new LinkView();
        while (it.hasNext()) {
            String key = it.next();
            try {
                lv.put(key, o.get(key));
            } catch (JSONException e) {
            }
        }
        return lv;
    }
}
