package com.yahoo.mobile.client.share.sidebar;

import com.yahoo.mobile.client.share.sidebar.util.SidebarUtil;

/**
 * Provides access and contains references to all items that will be present in the sidebar
 */
public class SidebarMenu extends ASidebarMenu {

    /**
     * Creates the identity item when the account SDK is present
     */
    @Override
    public void initIdentity() {
        // The identity is created only when the account SDK is present. Otherwise the identity
        // field is not assigned here.
        if (SidebarUtil.isAccountSDKPresent()) {
            identity = new SidebarIdentity(this);
            identity.setItemId(R.id.sidebar_identity);
            identity.setSelectable(false);
        }
    }

}
