/*
 * Makes a sidebar menu item whose two constructors both set the inherited hasCustomAdapter flag to
 * true, which isHasCustomAdapter then reports.
 */
package com.yahoo.mobile.client.share.sidebar;

/**
 * Menu item which provides custom adapter (CustomMenuItem)
 */
public class SidebarMenuItemWithCustomAdapter extends SidebarMenuItem implements CustomMenuItem {

    @Deprecated
    public SidebarMenuItemWithCustomAdapter() {
        super(null);
        hasCustomAdapter = true;
    }

    public SidebarMenuItemWithCustomAdapter(SidebarNode parent) {
        super(parent);
        hasCustomAdapter = true;
    }
}
