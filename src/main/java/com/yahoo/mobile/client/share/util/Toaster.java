package com.yahoo.mobile.client.share.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the user.
 */
public final class Toaster {

    private Toaster() {
    }

    /** @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG */
    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
