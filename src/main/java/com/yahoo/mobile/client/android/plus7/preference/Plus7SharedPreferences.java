/*
 * Static helpers read and write one private SharedPreferences file named by PREFERENCES_NAME, and
 * supply the key constants that callers use with it. Each method that touches the file fetches it
 * again with mode 0 (MODE_PRIVATE). Writers open an editor, stage a single change and call
 * apply(). apply() updates the in-memory values at once and writes to disk in the background. The
 * add, remove-with-value and has methods treat a key as a string set and copy the stored set
 * before changing it. Readers return fixed defaults for an absent key: 0, null or false.
 */
package com.yahoo.mobile.client.android.plus7.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class Plus7SharedPreferences {

    /**
     * Every method here passes this file name to getSharedPreferences, so changing it leaves
     * values saved under the old name unread.
     */
    public static final String PREFERENCES_NAME = "Yahoo7_Plus7";

    public static final String KEY_FIRSTRUN = "FIRST_RUN";
    public static final String KEY_NOTIFICATIONS = "NOTIFICATION";
    public static final String KEY_NOTIFICATION_TOKEN = "REGISTRATION_ID";
    public static final String KEY_REGISTERED_NOTIFICATIONS = "REGISTERED_NOTIFICATIONS";
    public static final String KEY_REGISTERED_NOTIFICATIONS_REGIONAL = "REGISTERED_NOTIFICATIONS_REGIONAL";
    public static final String KEY_FAQ_LAST_UPDATE = "FAQ_LAST_UPDATED";
    public static final String KEY_PROMOTION_IMAGE_URL = "PROMOTION_IMAGE_URL";
    public static final String KEY_PROMOTION_URL = "PROMOTION_URL";
    public static final String KEY_PROMOTION_POSITION = "PROMOTION_POSITION";
    public static final String KEY_PARENTAL_LOCK_CODE = "PARENTAL_LOCK_CODE";
    public static final String KEY_LIVESTREAM_MARKET_ID = "LIVESTREAM_MARKET_ID";
    public static final String KEY_LIVESTREAM_MANUAL_REGION = "LIVESTREAM_MANUAL_REGION";
    public static final String KEY_CONTINUOUS_WATCH = "CONTINUOUS_WATCH";
    public static final String KEY_CONTENT_ALL_SHOW = "SHOW_ALL_CONTENT";


    /**
     * Deletes one key whatever type it holds; removing a key that is not there leaves the stored
     * values as they were.
     */
    public static void remove(Context appCon, String key) {
        SharedPreferences settings = appCon.getSharedPreferences(PREFERENCES_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void set(Context appCon, String key, boolean value) {
        SharedPreferences settings = appCon.getSharedPreferences(PREFERENCES_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void set(Context appCon, String key, int value) {
        SharedPreferences settings = appCon.getSharedPreferences(PREFERENCES_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void set(Context appCon, String key, String value) {
        SharedPreferences settings = appCon.getSharedPreferences(PREFERENCES_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Unlike the boolean, int and String setters, this one silently does nothing when the context
     * is null.
     */
    public static void set(Context appCon, String key, Long value) {
        if (appCon != null) {
            SharedPreferences settings = appCon.getSharedPreferences(PREFERENCES_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    /**
     * Adds value to the string set stored at key and creates the set on first use; because a
     * HashSet drops duplicates, stored {a} plus b gives {a, b}, and adding a again still gives {a,
     * b}.
     */
    public static void add(Context appCon, String key, String value) {
        if (appCon != null) {
            SharedPreferences settings = appCon.getSharedPreferences(PREFERENCES_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            // The null default lets an absent key be told apart from an empty stored set.
            Set<String> set = settings.getStringSet(key, null);
            if (null == set) {
                set = new HashSet<>();
            } else {
                // The returned set must not be modified in place, or the change is not persisted
                set = new HashSet<>(set);
            }
            set.add(value);
            editor.putStringSet(key, set);
            editor.apply();
        }
    }

    /**
     * Removes value from the string set at key; if the key holds no set nothing is written, and a
     * value not in the set causes an equal copy to be written back.
     */
    public static void remove(Context appCon, String key, String value) {
        if (appCon != null) {
            SharedPreferences settings = appCon.getSharedPreferences(PREFERENCES_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            Set<String> set = settings.getStringSet(key, null);
            if (null != set) {
                // Copied for the same reason as in add: the set returned by getStringSet must not
                // be changed in place.
                set = new HashSet<>(set);
                set.remove(value);
                editor.putStringSet(key, set);
                editor.apply();
            }
        }
    }

    /**
     * True only when the context is non-null, the key holds a set and that set contains value; an
     * absent key gives false.
     */
    public static boolean has(Context appCon, String key, String value) {
        boolean isSet = false;
        if (appCon != null) {
            SharedPreferences settings = appCon.getSharedPreferences(PREFERENCES_NAME, 0);
            Set<String> set = settings.getStringSet(key, null);
            if (null != set) {
                isSet = set.contains(value);
            }
        }
        return isSet;
    }

    public static boolean hasString(Context mContext, String key) {
        return getString(mContext, key) != null;
    }

    /**
     * Because getInt falls back to 0, a key that was stored as 0 reports false here, just like a
     * missing key.
     */
    public static boolean hasInt(Context mContext, String key) {
        return getInt(mContext, key) != 0;
    }

    public static int getInt(Context appCon, String key) {
        SharedPreferences settings = appCon.getSharedPreferences(PREFERENCES_NAME, 0);
        return settings.getInt(key, 0);
    }

    /**
     * Returns null when the key is absent, and hasString relies on that.
     */
    public static String getString(Context appCon, String key) {
        SharedPreferences settings = appCon.getSharedPreferences(PREFERENCES_NAME, 0);
        return settings.getString(key, null);
    }

    public static long getLong(Context mContext, String key) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFERENCES_NAME, 0);
        return settings.getLong(key, 0);
    }

    public static boolean getBoolean(Context mContext, String key) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFERENCES_NAME, 0);
        return settings.getBoolean(key, false);
    }

    /**
     * SharedPreferences holds listeners only weakly, so the caller must keep its own reference or
     * the listener can stop being called.
     */
    public static void registerOnSharedPreferenceChangeListener(Context c, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        c.getSharedPreferences(PREFERENCES_NAME, 0).registerOnSharedPreferenceChangeListener(listener);
    }


}
