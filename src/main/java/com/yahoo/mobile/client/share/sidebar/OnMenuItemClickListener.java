package com.yahoo.mobile.client.share.sidebar;

/**
 * Receives the taps on the sidebar's items, its identity row and the footer's fixed entries.
 */
public interface OnMenuItemClickListener {

    public void onIdentityClick();

    public void onMenuItemClick(SidebarMenuItem menuItem);

    public void onCopyrightClick();

    public void onTermsClick();

    public void onPrivacyClick();
}
