package com.yahoo.uda.yi13n;

import android.util.Log;

/**
 * The library's console log.
 */
public class InternalLogger {

    public static void log(String msg) {
        Log.i(YI13N.TAG, msg);
    }
}
