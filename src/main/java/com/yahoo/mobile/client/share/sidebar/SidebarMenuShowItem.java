/*
 * Represents the extra row a section shows for its items past minShowing, switching between a Show
 * More and a Show Less identity. SidebarMenuSection.initShowItem creates it with a subList of
 * those items and refreshes that list through setItems, and getItem then picks the identity and UI
 * state.
 */
package com.yahoo.mobile.client.share.sidebar;

import java.util.Collections;
import java.util.List;

/**
 * A Special KIND of SidebarMenuItem that has a click action that will
 * convert itself to a show more/less item
 */
public class SidebarMenuShowItem extends SidebarMenuItem {

    private List<SidebarMenuItem> items;

    public SidebarMenuShowItem(List<SidebarMenuItem> items, SidebarMenuSection section) {
        super(section);
        setExpandable(true);
        setItemId(R.id.sidebar_item_show_more);
        setState(UIState.COLLAPSED);          // initially, collapsed
        this.items = items;

        setTrackingTitle("show_more");

        if (items != null) {
            // Each hidden item gets the section as its parent, not this row.
            for (SidebarMenuItem item : items) {
                item.setParent(section);
            }
        }
    }

    /**
     * Convert this item to a Show More item
     *
     * @return this object
     */
    public SidebarMenuShowItem toShowMoreItem() {
        setItemId(R.id.sidebar_item_show_more);
        setTrackingTitle("show_more");
        return this;
    }

    /**
     * Convert this item to a Show Less item
     *
     * @return this object
     */
    public SidebarMenuShowItem toShowLessItem() {
        setItemId(R.id.sidebar_item_show_less);
        setTrackingTitle("show_less");
        return this;
    }

    @Override
    public void setParent(SidebarNode parent) {
        // Null or any other parent is rejected, since getParentAsSection casts the parent to a
        // section.
        if (!(parent instanceof SidebarMenuSection)) {
            throw new IllegalArgumentException("Show More/Less items must belong to a section");
        }
        super.setParent(parent);
    }

    public SidebarMenuSection getParentAsSection() {
        return (SidebarMenuSection) getParent();
    }

    public int size() {
        return items.size();
    }

    public List<SidebarMenuItem> getItems() {
        return Collections.unmodifiableList(items);
    }

    public void setItems(List<SidebarMenuItem> items){
        this.items = items;
    }

    /**
     * @inherit-doc
     */
    @Override
    public int getSelectionAfter(int position, int previousPosition) {
        // While collapsed or expanding, a selection below this row moves down by the hidden count:
        // position 5, previous 7 and 3 items give 10.
        if (getState() == UIState.COLLAPSED || getState() == UIState.EXPANDING) {
            if (previousPosition > position) {
                return previousPosition + items.size();
            }
        } else if (previousPosition > position) {
            // When expanded or collapsing, a selection below moves up by the same count, so 10
            // with 3 items gives 7.
            return previousPosition - items.size();
        } else if (previousPosition >= position - items.size()) {
            // A selection from position minus the count up to position gives -1, for example 5 to
            // 8 when position is 8 with 3 items.
            return -1;
        }

        return -3;
    }
}
