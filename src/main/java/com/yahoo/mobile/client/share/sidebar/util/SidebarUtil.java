package com.yahoo.mobile.client.share.sidebar.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Small helpers of the sidebar.
 */
public class SidebarUtil {

    /**
     * The smallest screen width, in dp, from which a device counts as a tablet.
     */
    private static final int TABLET_MIN_WIDTH_DP = 600;

    /**
     * True when the account SDK is bundled with the app, which enables the identity row. This app
     * ships without it.
     */
    public static boolean isAccountSDKPresent() {
        return false;
    }

    /**
     * Converts density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isPhone(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp < TABLET_MIN_WIDTH_DP;
    }
}
