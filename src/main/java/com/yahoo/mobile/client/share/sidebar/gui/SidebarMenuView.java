/*
 * A concrete sidebar menu view that adds no behaviour of its own to ASidebarMenuView. Each of its
 * three constructors passes its arguments straight to the matching superclass constructor.
 */
package com.yahoo.mobile.client.share.sidebar.gui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The default sidebar menu view.
 */
public class SidebarMenuView extends ASidebarMenuView {

    private boolean signedIn;
    
    public SidebarMenuView(final Context context) {
        super(context);
    }

    public SidebarMenuView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SidebarMenuView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
