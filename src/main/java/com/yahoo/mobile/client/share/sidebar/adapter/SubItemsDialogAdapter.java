/*
 * Lists a menu item's subitems in a dialog, one platform single-text row per subitem, showing its
 * title and using its item ID as the view ID.
 */
package com.yahoo.mobile.client.share.sidebar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;

import java.util.List;

/**
 * Adapter to show a {@link SidebarMenuItem}'s subitems in a dialog.
 *
 */
public class SubItemsDialogAdapter extends ArrayAdapter<SidebarMenuItem> {
    public SubItemsDialogAdapter(Context ctx, List<SidebarMenuItem> items) {
        super(ctx, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SidebarMenuItem item = getItem(position);

        // The superclass inflates or reuses the TextView and fills it from toString(); the title
        // then replaces that text.
        TextView tv = (TextView) super.getView(position, convertView, parent);
        tv.setText(item.getTitle());
        tv.setId(item.getItemId());

        return tv;
    }
}
