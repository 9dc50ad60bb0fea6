package com.yahoo.mobile.client.share.sidebar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the row of a {@link CustomMenuItem}. Registered through registerMenuItemAdapter.
 */
public interface MenuItemAdapter {

    public View getView(LayoutInflater inflater, CustomMenuItem item, int position, ViewGroup parent);
}
