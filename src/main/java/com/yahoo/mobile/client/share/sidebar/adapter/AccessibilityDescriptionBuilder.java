/*
 * Joins the parts of a sidebar row into one spoken accessibility description. Callers fill the
 * parts through setters, most of which return the builder so calls can be chained, and then call
 * build. Build writes the parts that are set in a fixed order: icon, title, badge, the selected
 * label and accessory. The resources are only used to look up the selected label.
 */
package com.yahoo.mobile.client.share.sidebar.adapter;

import android.content.res.Resources;

import com.yahoo.mobile.client.share.sidebar.R;

/**
 * A helper for building an accessibility string.
 */
public class AccessibilityDescriptionBuilder {

    /**
     * Every part written by build is preceded by this; the first one is stripped at the end.
     */
    private static final String SEPARATOR = "; ";

    private final Resources resources;
    private CharSequence icon;
    private CharSequence title;
    private CharSequence badge;
    private CharSequence accessory;
    private boolean selected;

    public AccessibilityDescriptionBuilder(Resources res) {
        resources = res;
    }

    public AccessibilityDescriptionBuilder setIcon(CharSequence icon) {
        this.icon = icon;
        return this;
    }

    public AccessibilityDescriptionBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public AccessibilityDescriptionBuilder setBadge(CharSequence badge) {
        this.badge = badge;
        return this;
    }

    public AccessibilityDescriptionBuilder setAccessory(CharSequence accessory) {
        this.accessory = accessory;
        return this;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot be chained.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public CharSequence getIcon() {
        return icon;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getBadge() {
        return badge;
    }

    public CharSequence getAccessory() {
        return accessory;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Parts that are null are skipped, and selected adds a localized label between badge and
     * accessory. For example, title "Mail" with badge "3" gives "; Mail; 3", which becomes "Mail;
     * 3". With nothing set, the builder stays empty, the strip step is skipped and the result is
     * "".
     */
    public String build() {
        StringBuilder bldr = new StringBuilder();
        if (icon != null) {
            bldr.append(SEPARATOR).append(icon);
        }
        if (title != null) {
            bldr.append(SEPARATOR).append(title);
        }
        if (badge != null) {
            bldr.append(SEPARATOR).append(badge);
        }
        if (selected) {
            bldr.append(SEPARATOR)
                    .append(resources.getString(R.string.sidebar_accessibility_selected));
        }
        if (accessory != null) {
            bldr.append(SEPARATOR).append(accessory);
        }
        // Remove the leading separator
        if (bldr.length() >= SEPARATOR.length()) {
            bldr.delete(0, SEPARATOR.length());
        }
        return bldr.toString();
    }

}
