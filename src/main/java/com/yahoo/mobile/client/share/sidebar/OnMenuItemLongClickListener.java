package com.yahoo.mobile.client.share.sidebar;

import android.view.View;

/**
 * Receives long presses on sidebar items.
 */
public interface OnMenuItemLongClickListener {

    public void onMenuItemLongClick(SidebarMenuItem menuItem, View itemView);
}
