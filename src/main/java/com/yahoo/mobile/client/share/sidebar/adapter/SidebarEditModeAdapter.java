/*
 * Shows the items of one sidebar menu section as rows of the edit-mode list. The count, item and
 * id methods all read the section's item list on each call. getView reuses a recycled row or
 * inflates the edit-mode layout, and reaches its child views through the holder cached on the row.
 * It then fills in the title and icon and shows the accessory icon only when the item's edit
 * config allows moving.
 */
package com.yahoo.mobile.client.share.sidebar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yahoo.mobile.client.share.sidebar.R;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuSection;
import com.yahoo.mobile.client.share.sidebar.edit.EditModeConfig;

/**
 * The sidebar edit menu adapter.
 * This is used to power the main edit menu drawer.
 */
public class SidebarEditModeAdapter extends BaseAdapter {

    private final Context ctx;
    private final LayoutInflater inflater;
    private final SidebarMenuSection section;

    public SidebarEditModeAdapter(final Context ctx, final LayoutInflater inflater, final SidebarMenuSection section) {
        // The section is dereferenced by every count, item and view call, so a null one is refused
        // up front.
        if (section == null) {
            throw new IllegalArgumentException("Section is null");
        }
        this.ctx = ctx;
        this.inflater = inflater;
        this.section = section;
    }

    public Context getContext() {
        return ctx;
    }

    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SidebarMenuItem menuItem = getItem(position);

        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.sidebar_menu_item_edit_mode, null);
        }
        // The holder is stored as a tag on the row, so the child views are looked up once per row
        // view.
        final MenuItemViewHolder holder = MenuItemViewHolder.init(rowView);

        holder.label.setText(menuItem.getTitle());

        // Icon order is drawable first, then resource id, where -1 means none. Otherwise the icon
        // is cleared so a recycled row does not keep the previous item's image, and it is set
        // INVISIBLE so it still takes up its space.
        if (menuItem.getIconDrawable() != null) {
            holder.icon.setImageDrawable(menuItem.getIconDrawable());
            holder.icon.setVisibility(View.VISIBLE);
        } else if (menuItem.getIconRes() != -1) {
            holder.icon.setImageResource(menuItem.getIconRes());
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setImageDrawable(null);
            holder.icon.setVisibility(View.INVISIBLE);
        }

        // The accessory icon may be missing from the layout. It is hidden when the item has no
        // edit config or the config disallows moving.
        if (holder.accessoryIcon != null) {
            final EditModeConfig editModeConfig = menuItem.findEditModeConfig();
            holder.accessoryIcon.setVisibility((editModeConfig != null && editModeConfig.isMoveAllowed()) ? View.VISIBLE : View.GONE);
        }

        // The row carries the same id that getItemId returns for this position.
        rowView.setId(menuItem.getItemId());

        return rowView;
    }

    @Override
    public int getCount() {
        return section.getItems().size();
    }

    @Override
    public SidebarMenuItem getItem(int i) {
        return section.getItems().get(i);
    }

    @Override
    public long getItemId(int i) {
        return getItem(i).getItemId();
    }
}
