/*
 * Decides whether cached content is old enough to fetch again by comparing the current time with a
 * last-updated timestamp. That timestamp is read from shared preferences under a fixed or
 * category-derived key, or passed in directly. Each method applies the same strictly-greater test
 * against the same window.
 */
package com.yahoo.mobile.client.android.plus7.util;

import android.content.Context;

import com.yahoo.mobile.client.android.plus7.pojo.EpisodeCategories;
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;

public class ContentCaching {

    public static boolean hasToGetFAQContent(Context mContext){

        boolean shouldGetServer = true;
        long last_updated = Plus7SharedPreferences.getLong(mContext, "FAQ_LAST_UPDATED");
        long current_time = System.currentTimeMillis();
        // 1 * 60 * 60 * 1000 is 3,600,000 ms, one hour. Content updated exactly 3,600,000 ms ago
        // counts as fresh and returns false, while 3,600,001 ms ago returns true.
        long thirty_minutes_past = 1 * 60 * 60 * 1000;
        if ((current_time - last_updated) > thirty_minutes_past) {
            shouldGetServer = true;
        }
        else {
            shouldGetServer = false;
        }

        return shouldGetServer;
    }

    public static boolean hasToGetAllShowContent(Context mContext){
        boolean shouldGetServer = true;
        long last_updated = Plus7SharedPreferences.getLong(mContext, "SHOW_ALL_CONTENT");
        long current_time = System.currentTimeMillis();
        long thirty_minutes_past = 1 * 60 * 60 * 1000;
        if ((current_time - last_updated) > thirty_minutes_past) {
            shouldGetServer = true;
        }
        else {
            shouldGetServer = false;
        }

        return shouldGetServer;
    }

    public static boolean hasToGetEpisodesContent(Context mContext, EpisodeCategories.EpisodeCategory category){

        boolean shouldGetServer = true;
        // The category title is the preference key, so two categories with the same title share
        // one timestamp.
        long last_updated = Plus7SharedPreferences.getLong(mContext, category.getTitle());
        long current_time = System.currentTimeMillis();
        long thirty_minutes_past = 1 * 60 * 60 * 1000;
        if ((current_time - last_updated) > thirty_minutes_past) {
            shouldGetServer = true;
        }
        else {
            shouldGetServer = false;
        }

        return shouldGetServer;
    }

    /**
     * Applies the same one-hour test to a timestamp the caller already holds, skipping the
     * preference read.
     */
    public static boolean hasToGetEpisodesContent(long last_updated){

        boolean shouldGetServer = true;
        long current_time = System.currentTimeMillis();
        long thirty_minutes_past = 1 * 60 * 60 * 1000;
        if ((current_time - last_updated) > thirty_minutes_past) {
            shouldGetServer = true;
        }
        else {
            shouldGetServer = false;
        }

        return shouldGetServer;
    }


}
