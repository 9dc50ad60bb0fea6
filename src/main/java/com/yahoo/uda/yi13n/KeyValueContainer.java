package com.yahoo.uda.yi13n;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A base class for things like ULTPageParams.  KeyValueContainers must... contain key: value pairs.
 *
 */
public abstract class KeyValueContainer {

    /**
     * ConcurrentHashMap rejects null keys and values, hence the null checks and the ""
     * substitution below.
     */
    private Map<String,Object> map = new ConcurrentHashMap<String,Object>();
    /**
     * Added to on every stored pair; overwriting a key adds again rather than replacing its share,
     * so the total only drops on clear().
     */
    private int sizeInBytes = 0;

    /**
     * Return the count of bytes for all keys and values in this KeyValueContainer.
     */
    public int sizeInBytes()
    {
        return sizeInBytes;
    }

    /**
     * Public interface.  Subclasses should override if necessary.
     *
     * @param key
     * @param val
     */
    public void addPair(String key, Object val) {
        // Only this path refuses "outcm"; _addPairInternal and put accept it.
        if (key != null && key.equals("outcm")) {
            InternalLogger.log("YI13N ERROR: Invalid page parameter key: outcm. User should never use the key outcm");
            return;
        } else {
            put(key, val);
        }
    }

    /**
     * Only internal methods are added here, mostly helpers for subclasses.
     * @param key
     * @param val
     */
    protected void _addPairInternal(String key, Object val){
        // Skips the isValidULTKey check that put applies.
        if(key != null) {
            if(val == null) {
                val = "";
            }
            map.put(key, val);
            doAccounting(key, val);
        }
    }

    /**
     * Put key-value pair (accounts for String content in sizeInBytes)
     * @param key Of type String
     * @param val Any object; null is stored as an empty string
     * @return the value passed in
     */
    public Object put(String key, Object val) {
        if (ULTUtils.isValidULTKey(key)) {
            if(key != null) {
                Object value = val;
                if(value == null) {
                    value = "";
                }
                map.put(key, value);
                doAccounting(key, value);
            }
        }
        // Returns the original val, null included, even when the pair was not stored.
        return val;
    }

    /**
     * Get object stored at key
     * @param key Of type String
     * @return Object stored at key or null if nothing stored at key
     */
    public Object get(String key) {
        return map.get(key);
    }

    /**
     * Subclasses must know how to print the K-V container to JSON
     * @return String containing the JSON string of this object's key-value pairs
     */
    public abstract String toJSON();

    /**
     * Get the underying map object
     * @return Map object in KeyValueContainer
     */
    public Map<String,Object> getMap() {
        // The live map, not a copy; changes made through it bypass the size accounting.
        return map;
    }

    /**
     * Return the map as ConcurrentHashMap<String,String> map
     * @return KeyValueContainer's contents as string, string pairs
     */
    public ConcurrentHashMap<String,String> toStringStringMap() {
        ConcurrentHashMap<String,String> rv = new ConcurrentHashMap<String,String>();
        for (Map.Entry<String,Object> e : map.entrySet()) {
            // The map holds no null values, so toString always has a receiver.
            rv.put(e.getKey(), e.getValue().toString());
        }
        return rv;
    }

    /**
     * Count the data size of the key, value.  Enumerate the cases we know about
     * @param k
     * @param v
     */
    private void doAccounting(String k, Object v) {
        // Strings count characters, not encoded bytes; e.g. key "sec" with value "home" adds 7.
        // Value types not listed, such as Boolean, add only the key length.
        sizeInBytes += k.length();
        if(v instanceof String) {
            sizeInBytes += ((String)v).length();
        } else if(v instanceof Integer || v instanceof Float) {
            sizeInBytes += 4;
        } else if(v instanceof Short || v instanceof Character) {
            sizeInBytes += 2;
        } else if(v instanceof Double || v instanceof Long) {
            sizeInBytes += 8;
        }
    }

    /**
     * Clear map and zero out sizeInBytes accumulator
     */
    public void clear() {
        map.clear();
        sizeInBytes = 0;
    }
}
