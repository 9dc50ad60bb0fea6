package com.yahoo.mobile.client.share.sidebar;

/**
 * Receives taps on the edit icon of a section header.
 */
public interface OnSectionEditListener {

    public void onEditSection(SidebarMenuSection section);
}
