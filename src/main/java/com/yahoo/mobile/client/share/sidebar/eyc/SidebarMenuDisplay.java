package com.yahoo.mobile.client.share.sidebar.eyc;

import android.graphics.drawable.Drawable;

/**
 * Badges and accessory icons shown on the sidebar's items, addressed by item id.
 */
public interface SidebarMenuDisplay {

    public void setBadgeTextFor(int itemId, String badgeText);

    public void clearBadgeTextFor(int itemId);

    public void setAccessoryIconFor(int itemId, Drawable accessory);

    public void setAccessoryIconFor(int itemId, int accessoryDrawableRes);

    public void clearAccessoryIconFor(int itemId);
}
