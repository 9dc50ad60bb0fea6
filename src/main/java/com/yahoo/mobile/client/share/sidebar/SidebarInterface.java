package com.yahoo.mobile.client.share.sidebar;

import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;

/**
 * A layout that holds the sidebar menus and opens or closes them. Menus are named by their
 * gravity (start/left or end/right). Implemented by {@link SidebarDrawerLayout} and
 * {@link SidebarLayout}.
 */
public interface SidebarInterface {

    public void toggleMenu(int gravity);

    public void openMenu(int gravity);

    public void closeMenu(int gravity);

    public void setSwipeMode(int gravity, int mode);

    public void setSwipeEnabled(int gravity, boolean enabled);

    public void setSwipeBezelWidth(int gravity, int widthPixels);

    public void setShadowWidth(int gravity, int widthPixels);

    public void setShadow(int gravity, Drawable drawable);

    public void setClosePolicy(int gravity, int closePolicy);

    public void setTrackingEnabled(boolean enabled);

    public boolean isMenuOpen(int gravity);

    public boolean isMenuClosed(int gravity);

    public boolean isSwipeEnabled(int gravity);

    public boolean isShadowEnabled(int gravity);

    public boolean isTrackingEnabled();

    public int getSwipeMode(int gravity);

    public int getClosePolicy(int gravity);

    public void setRightMenuEnabled(boolean enabled);

    public boolean isRightMenuEnabled();

    /**
     * Shows the menu opened without waiting for a gesture.
     */
    public void setMenuOpened(int gravity);

    /**
     * Shows the menu closed without waiting for a gesture.
     */
    public void setMenuClosed(int gravity);

    public void setDrawerListener(DrawerLayout.DrawerListener listener);
}
