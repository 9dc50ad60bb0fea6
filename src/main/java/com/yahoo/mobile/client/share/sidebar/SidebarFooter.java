package com.yahoo.mobile.client.share.sidebar;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A {@link SidebarNode} representing a footer in the sidebar popup menu
 */
public class SidebarFooter extends SidebarNode {
    @SuppressWarnings("unused")
    private static final String TAG = "SidebarFooter";

    /**
     * Stays -1 until setLogo is called.
     */
    private int logo = -1;
    private final List<FooterPopupMenuItem> additionalItems = new ArrayList<FooterPopupMenuItem>();

    /** @deprecated Use {@link #SidebarFooter(ASidebarMenu)} instead */
    @Deprecated
    public SidebarFooter() {
        super();
    }

    public SidebarFooter(ASidebarMenu container) {
        super(container);
    }

    @Override
    public List<? extends SidebarNode> getChildren() {
        // A footer has no children and returns null rather than an empty list.
        return null;
    }

    /**
     * Retrieves the logo that will be displayed in the footer
     */
    public int getLogo() {
        return logo;
    }

    /**
     * Sets a new logo that will be displayed in the footer
     * @param logo new logo
     */
    public void setLogo(int logo) {
        this.logo = logo;
    }

    /**
     * Returns an ordered list of additional menu items that will be appended to the default set when the popup menu is displayed.
     * An empty list indicates that there are no additional items.
     *
     * @return  an unmodifiable list of additional menu items.
     */
    public List<FooterPopupMenuItem> getAdditionalItems() {
        // This is a read-only view, so items added later show up in it.
        return Collections.unmodifiableList(additionalItems);
    }

    /**
     * Appends an additional menu item.
     * <p>
     *     {@code item} must have a title and either an ID or a URL.
     * </p>
     *
     * @param item The menu item to add.
     */
    public void addAdditionalItem(FooterPopupMenuItem item) {
        // Null, invalid and terms or privacy items are logged and dropped without throwing. Terms
        // and privacy are rejected because their IDs are predefined.
        if (item == null || !item.isValid() || isPredefinedItem(item)) {
            Log.e(TAG, "Invalid footer additional item: must have a title and either an ID or a URL");
        } else {
            additionalItems.add(item);
        }
    }

    private boolean isPredefinedItem(FooterPopupMenuItem item) {
        return item.getId() == R.id.sidebar_terms || item.getId() == R.id.sidebar_privacy;
    }

    /**
     * Returns -3 and therefore disallows navigation to the element following this
     */
    @Override
    public int getSelectionAfter(int prevId, int curId) {
        // -3 is the value that blocks navigation past the footer.
        return -3;
    }
}
