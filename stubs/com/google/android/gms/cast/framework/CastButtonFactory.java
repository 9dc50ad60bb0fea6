/*
 * Stand-in for the Google Cast framework's CastButtonFactory (not served here): makes the menu's
 * item the cast button, shown while a cast device is available (CastContext's state).
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem button = menu.findItem(menuResourceId);
        CastContext.getSharedInstance(context).addCastButton(button);
        return button;
    }
}
