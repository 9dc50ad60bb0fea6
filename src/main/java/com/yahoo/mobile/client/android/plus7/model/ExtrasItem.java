/*
 * Lists the entries of an extras menu, each with a display title and a flag for whether it is
 * highlighted on tablets.
 */
package com.yahoo.mobile.client.android.plus7.model;

public enum ExtrasItem {
    FAQ("FAQ", true),
    PARENTAL_LOCK("Parental Lock", false),
    PRIVACY_POLICY("Privacy Policy", false),
    TERMS_CONDITIONS("Terms of Service", false),
    FEEDBACK("Feedback", true),
    OPEN_SOURCE("Open Source Licenses", true),
    VERSION("Version", false),
    DEBUG_REGION_SELECT("Set Debug Region", false);

    public String title;
    public final boolean tabletHighlight;

    /**
     * Holds the array from values() once, so callers can index it without creating a new copy each
     * time.
     */
    public static final ExtrasItem[] values = values();

    ExtrasItem(String title, boolean tabletHighlight) {
        this.title = title;
        this.tabletHighlight = tabletHighlight;
    }
};
