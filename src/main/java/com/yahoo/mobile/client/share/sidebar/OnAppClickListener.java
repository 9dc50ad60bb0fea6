package com.yahoo.mobile.client.share.sidebar;

/**
 * Receives taps on items that launch another app; the app manager can then open the app or its
 * store page.
 */
public interface OnAppClickListener {

    public void onAppItemClick(AppInfo appInfo, AppManager appManager);
}
