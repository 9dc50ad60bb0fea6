package com.yahoo.mobile.client.share.sidebar;

import android.view.View;

/**
 * Receives taps on the accessory (text or icon at the end) of a sidebar item.
 */
public interface OnMenuItemAccessoryClickListener {

    public void onMenuItemAccessoryClick(SidebarMenuItem menuItem, View accessoryView);
}
