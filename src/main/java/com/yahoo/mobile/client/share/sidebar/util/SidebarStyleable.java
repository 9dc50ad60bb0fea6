/*
 * Reads sidebar icons, booleans and dimensions from the SidebarTheme attributes of a context's
 * theme. A lazily filled map links built-in menu item ids to attribute indices, so
 * getDefaultDrawable can find the themed icon for an item. The other methods look up an attribute
 * index that the caller gives. Each lookup obtains the styled attributes, reads one value and
 * recycles the array.
 */
package com.yahoo.mobile.client.share.sidebar.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import com.yahoo.mobile.client.share.sidebar.R;

public class SidebarStyleable {
    private static final SparseIntArray defaults = new SparseIntArray();

    private static void init() {
        // Filled once on first use; a non-empty map means the entries below are already present.
        if (defaults.size() > 0) return;

        // Add sidebar_ids and default styleable indeces
        defaults.put(R.id.sidebar_item_settings, R.styleable.SidebarTheme_sidebarSettingsIcon);
        defaults.put(R.id.sidebar_item_help, R.styleable.SidebarTheme_sidebarHelpIcon);
        defaults.put(R.id.sidebar_item_send_feedback, R.styleable.SidebarTheme_sidebarSendFeedbackIcon);
        defaults.put(R.id.sidebar_item_share_this_app, R.styleable.SidebarTheme_sidebarShareIcon);
        defaults.put(R.id.sidebar_item_rate_this_app, R.styleable.SidebarTheme_sidebarRateIcon);
        // Show less and show more share one icon attribute.
        defaults.put(R.id.sidebar_item_show_less, R.styleable.SidebarTheme_sidebarItemShowIcon);
        defaults.put(R.id.sidebar_item_show_more, R.styleable.SidebarTheme_sidebarItemShowIcon);

        defaults.put(R.id.sidebar_item_identity_popup_manage,
                R.styleable.SidebarTheme_sidebarIdentityPopupManage);
        defaults.put(R.id.sidebar_item_identity_popup_signout,
                R.styleable.SidebarTheme_sidebarIdentityPopupSignOut);
    }

    public static Drawable getDefaultDrawable(Context ctx, int menuItemId) {
        init();
        
        Drawable drawable = null;
        // indexOfKey is negative for ids with no entry, and those ids get null.
        int styleableIdIndex = defaults.indexOfKey(menuItemId);
        if (styleableIdIndex >= 0) {
            int styleableId = defaults.valueAt(styleableIdIndex);
            drawable = getDrawable(ctx, styleableId);
        }
        return drawable;
    }

    public static Drawable getDrawable(Context ctx, int styleableId) {
        Drawable drawable = null;

        // The R.styleable.SidebarTheme_* indices are positions within this array, so styleableId
        // must come from that group.
        TypedArray attrs =  ctx.obtainStyledAttributes(R.styleable.SidebarTheme);
        if (attrs != null) {
            drawable = attrs.getDrawable(styleableId);
            attrs.recycle();
        }

        return drawable;
    }

    public static int getResourceId(Context ctx, int styleableId) {
        // -1 is returned when the attribute is unset or is not a resource reference.
        int resId = -1;
        TypedArray attrs =  ctx.obtainStyledAttributes(R.styleable.SidebarTheme);
        if (attrs != null) {
            resId = attrs.getResourceId(styleableId, -1);
            attrs.recycle();
        }
        
        return resId;
    }

    public static boolean getBoolean(Context ctx, int styleableId, boolean defaultVal) {
        TypedArray attrs =  ctx.obtainStyledAttributes(R.styleable.SidebarTheme);
        if (attrs != null) {
            defaultVal = attrs.getBoolean(styleableId, defaultVal);
            attrs.recycle();
        }

        return defaultVal;
    }
    
    public static int getActionBarOverlayHeight(Context ctx) {
        int height = 0;
        
        int heightId = getResourceId(ctx, R.styleable.SidebarTheme_sidebarListViewOverlayTop);
        if(heightId != -1) {
            // Converts the referenced dimension to whole pixels; without the attribute the height
            // stays 0.
            height = ctx.getResources().getDimensionPixelSize(heightId);
        }
        return height;
    }
}
