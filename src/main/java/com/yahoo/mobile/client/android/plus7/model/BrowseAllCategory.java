/*
 * fromId turns a clicked view id back into its category. toString returns the title, so string
 * conversion yields the display text rather than the constant name.
 */
package com.yahoo.mobile.client.android.plus7.model;

import com.yahoo.mobile.client.android.plus7.R;

/**
 * Browse-all categories, each tied to a view id, a title and a key.
 */
public enum BrowseAllCategory {
    ALL_SHOWS_A_Z(R.id.browseall_all_shows, "All Shows A-Z", "shows"),
    JUST_ADDED(R.id.browseall_latest, "Latest Episodes", "justadded"),
    MOST_VIEWED(R.id.browseall_mostviewed, "Most Viewed", "mostviewed"),
    EXPIRING_SOON(R.id.browseall_lastchance, "Last Chance", "expiringsoon"),
    LIVE_TV(R.id.sidebar_livechannel_item, "Watch Live", "live"),
    SNEAK_PEEKS(R.id.browseall_sneekpeak, "Previews", "sneakpeek");

    /**
     * Cached array, because values() clones a new one on each call.
     */
    public static final BrowseAllCategory[] values = BrowseAllCategory.values();

    public final int id;
    public final String title;
    public final String key;

    private BrowseAllCategory(int id, String title, String key) {
        this.id = id;
        this.title = title;
        this.key = key;
    }

    /**
     * Linear search over the constants; returns null when no constant has this id, so callers must
     * handle null.
     */
    public static BrowseAllCategory fromId(int id) {
        for (BrowseAllCategory category : values) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return this.title;
    }
}
