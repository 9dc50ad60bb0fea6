package com.yahoo.mobile.client.share.sidebar;

import java.util.List;

/**
 * A special item for the section header
 */
public class SidebarMenuSectionHeader extends SidebarNode {
    /**
     * The unique id of this sidebar item. This can be {@link android.view.View#NO_ID} for
     * items that do not need to be identified.
     */
    private int itemId;

    private String title;

    private String badgeText;

    private boolean expandable;
    private boolean expanded = false;

    /**
     * -1 means no custom layout has been set.
     */
    private int customLayout = -1;

    public SidebarMenuSectionHeader(SidebarMenuSection section) {
        super(section);
    }

    public SidebarMenuSection getParentAsSection() {
        return (SidebarMenuSection) getParent();
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getCustomLayout() {
        return customLayout;
    }

    public void setCustomLayout(int customLayout) {
        this.customLayout = customLayout;
    }

    @Override
    public List<? extends SidebarNode> getChildren() {
        // The header is a leaf; clearSubSelectionIndex treats null children as no children.
        return null;
    }

    /**
     * @inherit-doc
     */
    @Override
    public int getSelectionAfter(final int position, final int previousPosition) {
        // we have to handle section collapse case to support
        // keeping "selected" items visible.
        // this detects if:
        // 1. section is collapsed
        // 2. previous position was under this section
        // 3a. there is still something selected held by the section, select that position
        // OR
        // 3b. nothing is selected, so clearing selections

        SidebarMenuSection section = getParentAsSection();
        // this should never be called if the header is not within the section
        if (section != null && section.isCollapsible()) {
            // The count covers all item rows whatever the collapse state, so secEndOffset is the
            // last section row when expanded. A header at 3 with 4 rows spans rows 4–7.
            int secItemsCount = section.getItemsCount();
            int secEndOffset = position + secItemsCount;

            if (!section.isCollapsed()) {
                // section is expanded
                if (previousPosition > position && previousPosition <= secEndOffset) {
                    // section is expanding, previous item is under the section, remember it
                    section.setSubSelectionIndex(previousPosition - position - 1);
                    return -1;
                } else if (previousPosition > secEndOffset) {
                    // section is expanding, previous item was below this section
                    return previousPosition - secItemsCount;
                }
            } else {
                // section is collapsed

                // check if on this position there is an sub group that is selected
                // collapsing and else has selection, select the same item but under this pos
                // because user is expecting the same item to be selected now that it is collapsed
                int subSelectionIndex = section.getSubSelectionIndex();
                if (subSelectionIndex >= 0) {
                    // clear the selection
                    section.clearSubSelectionIndex();

                    // Puts the selection back on the same item row it was on before collapsing.
                    // The stored index is relative to the first item row, so a previous row of 6
                    // under a header at 3 was stored as 2.
                    return position + 1 + subSelectionIndex;
                } else if (previousPosition > position) {
                    // previous position are below this section, adjust it
                    return previousPosition + secItemsCount;
                }
            }
        }

        // -3 when the header makes no adjustment.
        return -3;
    }
}
