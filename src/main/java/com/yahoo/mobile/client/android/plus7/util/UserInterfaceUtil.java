package com.yahoo.mobile.client.android.plus7.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.yahoo.mobile.client.android.plus7.R;

public class UserInterfaceUtil {

    /**
     * Check whether device is tablet
     * @return boolean
     */
    public static boolean isTablet(Context ctx) {
        // Only the exact resource string "true" counts. The value comes from whichever resource
        // qualifiers match the device.
        return ctx.getResources().getString(R.string.is_tablet).equals("true");
    }

    /**
     * Get device width in pixels
     * @return float
     */
    public static float getDisplayWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    // Treats the value as dp and scales it by the display density
    public int convertDpToPx(int dp, DisplayMetrics metrics) {
        // The input is read as dp and the result is in pixels. For example, 10 at density 2.0
        // returns 20.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
}
