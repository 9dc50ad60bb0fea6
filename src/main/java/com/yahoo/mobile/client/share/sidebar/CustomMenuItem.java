package com.yahoo.mobile.client.share.sidebar;

/**
 * A menu item whose row is built by a registered {@link MenuItemAdapter}, looked up by its id.
 */
public interface CustomMenuItem {

    public int getItemId();
}
