package com.yahoo.mobile.client.share.sidebar.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.share.sidebar.R;

/**
 * ViewHolder is a convenience wrapper class for containing direct references to common view. This saves us from having to
 * call findViewById everytime. The view holder is set as a tag on the row view, so it can be re-used between different rows.
 */
public class MenuItemViewHolder {

    /**
     * A field is null when the row layout lacks that id. Callers null-check badge and the
     * accessory views.
     */
    public final ImageView icon;
    public final TextView label;
    public final TextView accessoryText;
    public final TextView badge;
    public final TextView accessoryAltText;
    public final ImageView accessoryIcon;

    private MenuItemViewHolder(final View v) {
        icon = (ImageView) v.findViewById(R.id.menu_icon);
        label = (TextView) v.findViewById(R.id.menu_title);
        badge = (TextView) v.findViewById(R.id.badge_text);
        accessoryText = (TextView) v.findViewById(R.id.accessory);
        accessoryAltText = (TextView) v.findViewById(R.id.accessory_alt);
        accessoryIcon = (ImageView) v.findViewById(R.id.accessory_icon);
    }

    /**
     * The holder is stored under a keyed tag, so the view's plain tag stays free. findViewById
     * runs only the first time a row view is seen.
     */
    public static MenuItemViewHolder init(View v) {
        MenuItemViewHolder holder = (MenuItemViewHolder) v.getTag(R.id.sidebar_tag_view_holder);
        if (holder == null) {
            holder = new MenuItemViewHolder(v);
            v.setTag(R.id.sidebar_tag_view_holder, holder);
        }
        return holder;
    }

}
