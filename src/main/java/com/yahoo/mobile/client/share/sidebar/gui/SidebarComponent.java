/*
 * Declares the operations a sidebar implementation offers to its callers. These cover a themed
 * context and inflater, the backing SidebarMenu and its sections and items, and registration of
 * click, long-click, accessory, footer, app and sub-menu listeners. They also cover selection and
 * scrolling, edit-mode handling, and per-item accessory icons and badge text. Implementations
 * decide how each call reaches the views. The nested SubMenuItemsLoadedListener is the callback
 * type that SidebarMenuListView stores and invokes.
 */
package com.yahoo.mobile.client.share.sidebar.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import com.yahoo.mobile.client.share.sidebar.MenuItemAdapter;
import com.yahoo.mobile.client.share.sidebar.OnAppClickListener;
import com.yahoo.mobile.client.share.sidebar.OnFooterClickListener;
import com.yahoo.mobile.client.share.sidebar.OnMenuItemAccessoryClickListener;
import com.yahoo.mobile.client.share.sidebar.OnMenuItemClickListener;
import com.yahoo.mobile.client.share.sidebar.OnMenuItemLongClickListener;
import com.yahoo.mobile.client.share.sidebar.SidebarInterface;
import com.yahoo.mobile.client.share.sidebar.SidebarMenu;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuSection;
import com.yahoo.mobile.client.share.sidebar.edit.EditModeHandler;

/**
 * Base sidebar interface
 */
public interface SidebarComponent {

    
    // Basics
    
    public Context getThemedContext();
    
    public LayoutInflater getThemedLayoutInflater();
    
    public SidebarInterface getSidebarLayout();
    
    public void setSidebarLayout(final SidebarInterface sidebarLayout);

    
    // Menu

    public SidebarMenu getMenu();
    
    public void setSidebarMenu(final SidebarMenu sidebarMenu);

    public void notifyMenuChanged();
    
    public void addMenuItemToSection(int sectionId, SidebarMenuItem menuItem);
    
    public void addSection(SidebarMenuSection section);
    
    /**
     * Sections are removed by an int named position, while removeMenuItem below takes an item id,
     * so the two integers are not interchangeable.
     */
    public void removeSection(int position);

    public void removeMenuItem(int itemId);
    
    public void resetSelected();

    public void setOnMenuItemClickListener(final OnMenuItemClickListener menuItemClickListener);

    public OnMenuItemClickListener getOnMenuItemClickListener();

    public void setOnMenuItemAccessoryClickListener(final OnMenuItemAccessoryClickListener menuItemAccessoryClickListener);
    
    public void setOnMenuItemLongClickListener(final OnMenuItemLongClickListener menuItemLongClickListener);

    public void setOnFooterClickListener(final OnFooterClickListener footerClickListener);

    /**
     * SidebarMenuListView keeps a listener of this type and calls onSubMenuItemsLoaded when its
     * expand, collapse, show-more and animated show-less transitions finish, skipping the call
     * when no listener is set.
     */
    public void setSubMenuItemsLoadedListener(final SubMenuItemsLoadedListener subMenuItemsLoadedListener);

    public void setOnAppClickListener(final OnAppClickListener appClickListener);
    
    public void setSelectedItem(final int menuId);
    
    /**
     * The varargs parameter lets a caller pass any number of menu ids, including none, in one
     * call.
     */
    public void registerMenuItemAdapter(MenuItemAdapter adapter, int... menuIds);
    
    
    // Edit
    
    public void setEditModeHandler(EditModeHandler editModeHandler);


    // Other
    
    public void setGravity(int gravity);

    public void scrollToTop();
    
    /**
     * Two overloads set an accessory icon, one from a Drawable and one from a resource id;
     * clearAccessoryIconFor is the matching removal.
     */
    public void setAccessoryIconFor(final int menuId, final Drawable accessoryIcon);

    public void setAccessoryIconFor(final int menuId, final int accessoryIconResId);

    public void clearAccessoryIconFor(final int menuId);

    /**
     * Badge text is set and cleared per menu id through this pair of methods.
     */
    public void setBadgeTextFor(final int menuId, final String text);

    public void clearBadgeTextFor(final int menuId);
    

    /**
     * Specifies an interface callback to be invoked when a sub menu items loaded its items. 
     */
    public static interface SubMenuItemsLoadedListener {
        /**
         * This method will be invoked after all sub menu items have been loaded. 
         */
        void onSubMenuItemsLoaded();
    }
}
