/*
 * Declares two boolean queries that implementers answer: needsSidebarTranslucencyPadding and
 * fitsSystemWindows.
 */
package com.yahoo.mobile.client.share.sidebar;

public interface OnViewCreatedListener {
    public boolean needsSidebarTranslucencyPadding();
    public boolean fitsSystemWindows();
}
