/*
 * Writes info messages to the shared logging class under a fixed tag.
 */
package com.yahoo.mobile.client.android.snoopy.logger;

import com.yahoo.mobile.client.share.logging.Log;

/**
 * Snoopy's log.
 */
public class YSNLogger {

    private static final String TAG = "$NPY";

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }
}
