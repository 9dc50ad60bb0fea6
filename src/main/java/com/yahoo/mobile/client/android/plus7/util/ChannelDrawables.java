/*
 * Maps a channel name, compared without regard to case, to one of three logo drawables. Null input
 * returns null at once, and an unmatched name logs a warning and also returns null, so callers
 * must handle a missing logo.
 */
package com.yahoo.mobile.client.android.plus7.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.yahoo.mobile.client.android.plus7.App;
import com.yahoo.mobile.client.android.plus7.R;

public class ChannelDrawables {

    public static Drawable get(Context c, String channel) {
        Drawable result = null;
        if (channel == null)
            return result;
        else if (channel.equalsIgnoreCase("Seven"))
            result = c.getResources().getDrawable(R.drawable.logo_7);
        else if (channel.equalsIgnoreCase("7mate"))
            result = c.getResources().getDrawable(R.drawable.logo_7mate);
        else if (channel.equalsIgnoreCase("7TWO"))
            result = c.getResources().getDrawable(R.drawable.logo_7two);
        else
            App.printLogWarning("Channel Drawable not support for '" + channel + "' channel string.");

        return result;
    }
}
