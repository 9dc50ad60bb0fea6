package com.yahoo.mobile.client.share.sidebar;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.yahoo.mobile.client.share.sidebar.edit.EditModeConfig;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Sidebar Menu section with optional section title
 */
public class SidebarMenuSection extends SidebarNode {

    
    /**
     * The order to use for the Aps section when inserting it into the main
     * sidebar. We want this to be at the end, so the default value is very
     * high
     */
	static final int APPS_SECTION_ORDER = 9998;
	
	/**
	 * The order to use for the Partner Aps section when inserting it into the main
     * sidebar. We want this to be after the regular apps
	 */
	static final int PARTNER_APPS_SECTION_ORDER = 9997;
	
	
	/**
	 * The order to use for the Tools section when inserting it into the main
     * sidebar. We want this to be at the end, so the default value is very
     * high
	 */
	static final int TOOLS_SECTION_ORDER = 9999;

    /**
     * Kept sorted by ORDER_COMPARATOR after every add. Collections.sort is stable, so items with
     * equal orders keep their insertion order.
     */
    private final List<SidebarMenuItem> items = new ArrayList<SidebarMenuItem>();
	
	/**
     * The order of this section in the main sidebar
     */
    private int order;

    /**
     * -1 turns Show More/Less off. A value of 0 or more is the number of top-level items shown
     * before the Show More row.
     */
    private int minShowing = -1;
    private boolean showingFull = false;
    /**
     * Created lazily by initShowItem and then reused, so its UI state survives across getItem
     * calls.
     */
    private SidebarMenuShowItem showItem = null;
    /**
     * The title of this section. This can be null.
     */
    private String title;

    /**
     * The i18n key used for the title of the section.
     */
    private String titleKey;
    private boolean collapsible;
    private boolean collapsed;
    private ASidebarMenu menuRoot;

    /**
     * A custom identifier (if needed)
     */
    private int sectionId;

	/**
     * The header item for this section
     */
    private final SidebarMenuSectionHeader header;

    /**
     * Initializes a new {@code SidebarMenuSection} instance without a menu.
     * Use the constructor that accepts an {@link ASidebarMenu} instead.
     */
    @Deprecated
    public SidebarMenuSection() {
        // No parent node is set here; only the header is created.
        header = new SidebarMenuSectionHeader(this);
    }
    public SidebarMenuSection(ASidebarMenu sidebarMenu) {
        super(sidebarMenu);
        header = new SidebarMenuSectionHeader(this);
    }

    /**
     * Sets the section id for this section. If 0 is used, it will be ignored
     *
     * @param sectionId the id of this section
     */
    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    /**
     * @return the section id
     */
    public int getSectionId() {
        return sectionId;
    }

    /**
     * @return the number of items that this section will show in minified item
     */
    public int getMinShowing() {
        return minShowing;
    }

    /**
     * @return whether the menu is showing full
     */
    public boolean isShowingFull() {
        return showingFull;
    }

    /**
     * Sets whether the menu is showing full. This method doesn't care about the value of minShowing
     *
     * @param b whether the menu is showing full.
     */
    public void setShowingFull(boolean b) {
        showingFull = b;
    }

    /**
     * Set a title for this section, this will be used as the section
     * header.
     *
     * @param title Title of this section
     */
    public void setSectionTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the key of the i18n string to use as
     * the title of the section.
     *
     * @param titleKey
     */
    public void setSectionTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    /**
     * @return The title of this section.
     */
    public String getSectionTitle() {
        return title;
    }

    /**
     * @return the key of the i18n string to use as
     * the title of the section. Used if this section has been
     * localized at all
     */
    public String getSectionTitleKey() {
        return titleKey;
    }

    /**
     * Enable the "Show More/Less" functionality for this section. This will show only {@param size} items
     * initially.
     *
     * @param size the number of items that will be showed before "Show more" item appears.
     */
    public void enableShowMoreLess(int size) {
        // Negative sizes are ignored and the previous value is kept. Use disableShowMoreLess to go
        // back to -1.
        if (size >= 0) {
            minShowing = size;
        }
    }

    /**
     * Disable the "Show More/Less" functionality for this section. This will show all the items in the
     * section.
     */
    public void disableShowMoreLess() {
        minShowing = -1;
    }

    /**
     * Sets a custom layout to be used for this section.
     *
     * @param resId the id of the custom layout.
     */
    public void setCustomHeaderLayout(int resId) {
        header.setCustomLayout(resId);
    }

    /**
     * Marks this section as collapsible.
     *
     * @param collapsible true if this section can be collapsed.
     */
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        // The header's expandable flag mirrors this one; getItem applies it again every time it
        // returns the header.
        this.header.setExpandable(collapsible);
    }

    /**
     * @return true if this section is collapsible (may or may not be collapsed)
     */
    public boolean isCollapsible() {
        return collapsible;
    }

    /**
     * <p>Toggle the collapsed state for this section. This will not notify the menu
     */
    public void toggleCollapse() {
        // Flips the flag without checking collapsible. getCount only hides items when both flags
        // are set.
        this.collapsed = !this.collapsed;
    }

    /**
     * @return true if current state of this section is collapsed.
     */
    public boolean isCollapsed() {
        return collapsed;
    }

    public List<SidebarMenuItem> getItems() {
        // Read-only view. Changes go through addItem/removeItem/replaceItem so that parent, menu
        // root and order stay set.
        return Collections.unmodifiableList(items);
    }

    @Override
    public void setEditModeConfig(EditModeConfig editModeConfig) {
        // Prevent the Tools section from going into edit mode
        if (sectionId != R.id.sidebar_section_tools) {
            super.setEditModeConfig(editModeConfig);
        }
    }

    /**
     * Replaces the contents; null just clears. Each item goes through addItem, so three items with
     * order 0 end up with orders 1, 2 and 3.
     */
    public void setItems(List<SidebarMenuItem> items) {
        this.items.clear();
        if (items != null) {
            for (SidebarMenuItem item : items) {
                addItem(item);
            }
        }
    }

    public void addItem(SidebarMenuItem item) {
        items.add(item);
        item.setParent(this);
        item.setMenuRoot(menuRoot);
        // Check if the item has a zero order, if it does, then set its order to
        // be at the end of the items
        if (item.getOrder() == 0) {
            // Order 0 means "append": the item gets the new list size. Added to two items, it gets
            // order 3, which may equal an existing order.
            item.setOrder(items.size());
        }
        Collections.sort(items, ORDER_COMPARATOR);
    }

    /**
     * Adds a new item at a specified location
     *
     * @param itemToInsert The item to insert
     * @param position     The position where the item is inserted, indexing starts from 1
     */
    public void addItem(SidebarMenuItem itemToInsert, int position) {
        // Position is 1-based; anything below 1 is treated as the front.
        if (position < 1) {
            position = 1;
        }

        itemToInsert.setOrder(0);

        int i = 0;
        for (SidebarMenuItem item : items) {
            ++i;
            // Every item from the position onward is bumped by one, and the new item takes the old
            // order at that position. Orders 1,2,3 with an insert at 2 become 1,new=2,3,4.
            if (i >= position) {
                if (i == position) {
                    itemToInsert.setOrder(item.getOrder());
                }
                item.setOrder(item.getOrder() + 1);
            }
        }

        if (position > i && i > 0) {
            // Past the last item: place it after the current last order.
            itemToInsert.setOrder(items.get(i - 1).getOrder() + 1);
        }
        items.add(itemToInsert);
        itemToInsert.setParent(this);
        itemToInsert.setMenuRoot(menuRoot);

        // Re-sorting places the new item ahead of the item it displaced.
        Collections.sort(items, ORDER_COMPARATOR);
    }

    /**
     * Removes an item based on its ID
     *
     * @param itemId The item to be removed
     * @return true if the item was removed, false otherwise
     */
    public boolean removeItem(int itemId) {
        // The first match wins. Each top-level item is checked before its sub-items, which are
        // searched through removeSubItem.
        for (Iterator<SidebarMenuItem> iter = items.iterator(); iter.hasNext(); ) {
            final SidebarMenuItem item = iter.next();
            if (item.getItemId() == itemId) {
                iter.remove();
                return true;
            }

            if (item.removeSubItem(itemId)) {
                return true;
            }
        }

        return false;
    }

    public boolean removeItem(SidebarMenuItem item) {
        for (Iterator<SidebarMenuItem> iter = items.iterator(); iter.hasNext(); ) {
            final SidebarMenuItem current = iter.next();
            // Top-level items are matched by identity, sub-items by item id.
            if (item == current) {
                iter.remove();
                return true;
            }

            if (current.removeSubItem(item.getItemId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces one item with another, based on the {@code ==} operator.
     *
     * @param existingItem The current item
     * @param newItem      The item to use as the replacement
     * @return {@code true} if the item was found and replaced, {@code false} otherwise.
     */
    public boolean replaceItem(SidebarMenuItem existingItem, SidebarMenuItem newItem) {
        int index = 0;
        boolean result = false;
        // The new item takes the old one's slot and order, so no re-sort is needed. Only the first
        // identical match is replaced.
        for (final Iterator<SidebarMenuItem> iter = items.iterator(); iter.hasNext(); index++) {
            final SidebarMenuItem inList = iter.next();
            if (inList == existingItem) {
                iter.remove();
                newItem.setOrder(inList.getOrder());
                items.add(index, newItem);
                newItem.setMenuRoot(menuRoot);
                newItem.setParent(this);
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Sorts the existing items in this section based on the order
     */
    public void sortItems() {
        Collections.sort(items, ORDER_COMPARATOR);
    }

    /**
     * Sets the text for a badge based on the item id passed
     *
     * @param itemId The id of the item whose badge will be updated
     * @param text   The text for the badge
     * @return true if the badge was updated, false if the item was not found
     */
    boolean setBadgeTextFor(int itemId, String text) {
        // Each item checks its own id and its sub-items; the search stops at the first item
        // reporting success.
        for (SidebarMenuItem item : items) {
            if (item.setBadgeTextFor(itemId, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the accessory icon based on the drawable passed
     *
     * @param itemId    The id of the item whose accessory icon will be updated
     * @param accessory The drawable to use as the accessory icon
     * @return true if the accessory icon was updated, false if the item was not found
     */
    boolean setAccessoryIconFor(int itemId, Drawable accessory) {
        for (SidebarMenuItem item : items) {
            if (item.setAccessoryIconFor(itemId, accessory)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the accessory icon based on the drawable resource passed
     *
     * @param itemId      The id of the item whose accessory icon will be updated
     * @param drawableRes The resource id of the drawable to use
     * @return true if the accessory icon was updated, false if the item was not found
     */
    boolean setAccessoryIconFor(int itemId, int drawableRes) {
        for (SidebarMenuItem item : items) {
            if (item.setAccessoryIconFor(itemId, drawableRes)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param order The order of this section in the main sidebar
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * @return The order of this section in the main sidebar
     */
    public int getOrder() {
        return order;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<? extends SidebarNode> getChildren() {
        // List is unmodifiable so should be OK
        return (header == null) ? getItems() : new ArrayList<SidebarNode>(getItems()) {{
            add(0, header);
        }};
    }

    /**
     * @inherit-doc
     */
    @Override
    public int getSelectionAfter(final int position, final int previousPosition) {
        // Same -3 result the header and show item return when they make no adjustment.
        return -3;
    }

    /**
     * Maps a row position within this section to a node. Row 0 is the header when titled; after it
     * come item rows (an item plus its visible sub-items), then the Show More/Less row. Throws
     * when there is no such row.
     */
    public SidebarNode getItem(int position) {
        if (hasTitle() && position == 0) {
            header.setTitle(title);
            header.setExpandable(collapsible);
            return header;
        }

        if (hasTitle()) {
            // Drop the header row so positions count from the first item row.
            position--;
        }
        
        if (!(collapsible && collapsed)) {
            int count = 0;
            int itemcount = 0;
            for (SidebarMenuItem item : items) {
                // With minShowing 2 and one-row items, rows 0 and 1 are items and row 2 is Show
                // More.
                if (!showingFull && itemcount == minShowing) {
                    initShowItem();
                    // State and id are left alone while a COLLAPSING animation runs.
                    if (showItem.getState() != SidebarMenuItem.UIState.COLLAPSING) {
                        showItem.toShowMoreItem();
                        showItem.setState(SidebarMenuItem.UIState.COLLAPSED);
                    }
                    return showItem;
                }
                // the collapsed sub items are hidden
                final int itemCount = item.getCount();
                // count sums rows, while itemcount counts top-level items for the minShowing
                // cutoff.
                if (count + itemCount > position) {
                    return item.getItem(position - count);
                }

                count += itemCount;
                itemcount++;
                if (showingFull && itemcount == items.size()){
                    // Add a ShowLess item if no more items is available, add this at the end
                    initShowItem();
                    if (showItem.getState() != SidebarMenuItem.UIState.EXPANDING) {
                        showItem.toShowLessItem();
                        showItem.setState(SidebarMenuItem.UIState.EXPANDED);
                    }
                    return showItem;
                }
            }
        }

        // Reached when the section is collapsed or the position lies past the last row.
        throw new RuntimeException("failed to find item " + position);
    }

    public boolean isLastVisibleItemInSection(SidebarMenuItem item) {
        if (item == null || (collapsible && collapsed) || items.isEmpty()) {
            return false;
        }
        if (item == showItem) {
            return true;
        }
        // The last visible row is the show item when one exists. Otherwise it is the last
        // top-level item, or its last visible sub-item.
        SidebarMenuItem lastItem = items.get(items.size() - 1);
        if (lastItem == item && showItem == null) {
            return true;
        }
        int visibleSubItemCount = lastItem.getVisibleSubItemCount();
        if (visibleSubItemCount == 0) {
            return false;
        }
        List<SidebarMenuItem> subItems = lastItem.getSubItems();
        return subItems.get(subItems.size() - 1) == item;
    }

    private void initShowItem() {
        // subList is a view backed by items, and structural changes to items make it unusable, so
        // it is taken again on every call. Requires 0 <= minShowing <= items.size().
        List<SidebarMenuItem> subItems = items.subList(minShowing, items.size());
        if (showItem == null) {
            showItem = new SidebarMenuShowItem(subItems, this);
            showItem.setMenuRoot(menuRoot);
        } else {
            // Use the same object, just update the contents
            showItem.setItems(subItems);
        }
    }

    boolean hasTitle() {
        return !Util.isEmpty(title);
    }

    /**
     * Example: titled, minShowing 2, five one-row items. Partial gives 1+2+1 = 4 rows; showing
     * full gives 1+5+1 = 7.
     */
    public int getCount() {
        int count = 0;
        if (hasTitle()) {
            count++;
        }
        
        if (items == null || items.size() == 0) {
            // empty section, no items to show
        } else if (collapsible && collapsed) {
            // ignore all sub items
        } else if (minShowing >= 0 && !showingFull && items.size() > minShowing) {
            for (int i = 0; i < minShowing; i++) {
                count += items.get(i).getCount();
            }
            // add 1 for the Show More item
            count++;
        } else {
            // showing full so count ALL items
            for (SidebarMenuItem item : items) {
                count += item.getCount();
            }
            
            /*
             * Add one for the Show Less item. This is only allowed at the end
             * of the list and must also be true showingFull == true,
             * i.e. can't be collapsed for Show Less to apear.
             */
            if (minShowing >= 0 && showingFull && items.size() > minShowing) {
                count++;
            }
        }

        return count;
    }

    /**
     * All item rows, ignoring the header, collapse and Show More. The header uses this as the
     * number of rows that appear or disappear on toggle.
     */
    int getItemsCount() {
        int count = 0;
        if (items == null || items.size() == 0) {
        } else {
            for (SidebarMenuItem item : items) {
                count += item.getCount();
            }
        }
        return count;
    }

    /**
     * Converts a given (top-level) SidebarMenuItem instance into a proper
     * position that the adapter can use for view rendering. If no items have
     * sub-items, the index is the same as it appears in the list. Otherwise
     * some math is used to compute the position given the hierarchy. This method
     * takes into account the SidebarMenuSectionHeader, disabling the extra +1 that
     * would otherwise need to be added to compensate.
     *
     * @param item A top-level {@link SidebarMenuItem} object
     */
    public int getItemIndex(SidebarMenuItem item) {
        return getItemIndex(item, true);
    }

    /**
     * Converts a given (top-level) SidebarMenuItem instance into a proper
     * position that the adapter can use for view rendering. If no items have
     * sub-items, the index is the same as it appears in the list. Otherwise
     * some math is used to compute the position given the hierarchy.
     *
     * @param item        A top-level {@link SidebarMenuItem} object
     * @param includeHeader Should an extra +1 be added for the SidebarMenuSectionHeader?
     */
    public int getItemIndex(SidebarMenuItem item, boolean includeHeader) {
        // Returns -1 when the section is collapsed or the item isn't found.
        int offset;
        if (collapsible && collapsed) {
            return -1;
        } else if (includeHeader && hasTitle()) {
            offset = 1;
        } else {
            offset = 0;
        }
        
        if (showItem != null && showItem == item) {
            // return the position of showItem, i.e. after all original items
            int shownItems;
            if (showingFull) {
                // Counts the rows of all items, or of those before the minShowing cutoff, to
                // place the show item after them.
                shownItems = items.size();
            } else {
                shownItems = Math.min(minShowing, items.size());
            }
            for (int i = 0; i < shownItems; i++) {
                offset += 1 + items.get(i).getVisibleSubItemCount();
            }
            return offset;
        }

        for (SidebarMenuItem current : items) {
            if (item == current) {
                return offset;
            }

            final int subItemIndex = current.getSubItemIndex(item);
            if (subItemIndex >= 0) {
                // The +1 skips the parent item's own row.
                return offset + 1 + subItemIndex;
            }

            // Advance past the parent row plus its visible sub-item rows.
            offset += 1 + current.getVisibleSubItemCount();
        }
        return -1;
    }

    /**
     * Finds and returns a sidebar menu item by id from this section, null
     * if the id doesn't exist.
     *
     * @param itemId The id of the item to find
     */
    public SidebarMenuItem findSidebarMenuItemById(int itemId) {
        // Find the position in the section
        int index = getItemIndex(itemId);
        // The index includes the header row, matching the numbering getItem expects.
        if (index >= 0) {
            SidebarNode node = getItem(index);
            // Only reference top level items
            if (node instanceof SidebarMenuItem) {
                return SidebarMenuItem.class.cast(node);
            }
        }
        return null;
    }

    /**
     * Converts a given item ID into a proper position that the adapter can
     * use for view rendering. If no items have sub-items, the index is the
     * same as it appears in the list. Otherwise some math is used to compute
     * the position given the hierarchy.
     *
     * @param itemId An item id
     */
    public int getItemIndex(int itemId) {
        if (collapsible && collapsed) {
            return -1;
        }
        
        final int showMoreIndex;
        int offset;
        if (hasTitle()) {
            offset = 1;
        } else {
            offset = 0;
        }
        
        // Items at or past this count are hidden behind Show More, so ids found there give -1.
        showMoreIndex = minShowing;
        int itemNumber = 0;
        for (SidebarMenuItem current : items) {
            if (!showingFull && minShowing >= 0) {
                // check if we have reach showItem
                if (itemNumber++ >= showMoreIndex) {
                    return -1;
                }
            }
            
            if (current.getItemId() == itemId) {
                return offset;
            }

            final int subItemIndex = current.getSubItemIndex(itemId);
            if (subItemIndex >= 0) {
                return offset + 1 + subItemIndex;
            }

            offset += 1 + current.getVisibleSubItemCount();
        }

        return -1;
    }

    /**
     * Moves the item from one position to another.
     *
     * @param fromIndex The current position of the item
     * @param toIndex   The new position of the item
     * @return true if the item was moved, false otherwise.
     */
    public boolean moveItem(int fromIndex, int toIndex) {
        // Indexes are list indexes, not adapter rows. The moved item gets its new predecessor's
        // order + 1, or 0 at the front, and every later item is bumped by one, with no re-sort.
        // Orders 1,2,3 with a move 2→0 become 0,2,3.
        boolean modified = false;
        if (fromIndex >= 0 && toIndex >= 0
                && fromIndex < items.size() && toIndex < items.size()
                && fromIndex != toIndex) {
            SidebarMenuItem item = items.remove(fromIndex);
            items.add(toIndex, item);

            // Update the orders
            if (toIndex > 0) {
                item.setOrder(items.get(toIndex - 1).getOrder() + 1);
            } else {
                item.setOrder(0);
            }
            for (int i = toIndex + 1; i < items.size(); i++) {
                item = items.get(i);
                item.setOrder(item.getOrder() + 1);
            }

            modified = true;
        }
        return modified;
    }

    /**
     * Keys are "sec_<identifier>_..." and items are numbered from 1. The identifier and item order
     * must match at restore time for the keys to line up.
     */
    void saveState(Bundle outState, int sectionNumber) {
        String identifier = getInternalSectionIdentifier(sectionNumber);
        if (collapsible && collapsed) {
            outState.putBoolean("sec_" + identifier + "_collapsed", true);
        }
        // Only true or set values are written; restoreState leaves fields unchanged when a key is
        // absent.
        if (!Util.isEmpty(items)) {
            int itemNumber = 1;
            for (SidebarMenuItem item : items) {
                item.saveState(outState, identifier, itemNumber++);
            }
        }
        if (minShowing >= 0) {
            outState.putInt("sec_" + identifier + "_minShowing", minShowing);
            if (showingFull) {
                outState.putBoolean("sec_" + identifier + "_showingFull", showingFull);
            }
        }
    }

    void restoreState(Bundle savedInstanceState, int sectionNumber) {
        String identifier = getInternalSectionIdentifier(sectionNumber);
        if (savedInstanceState.containsKey("sec_" + identifier + "_collapsed")) {
            // The collapsed key is only written for collapsible sections, so it implies
            // collapsible.
            collapsed = true;
            collapsible = true;
        }
        if (!Util.isEmpty(items)) {
            int itemNumber = 1;
            for (SidebarMenuItem item : items) {
                item.restoreState(savedInstanceState, identifier, itemNumber++);
            }
        }
        if (savedInstanceState.containsKey("sec_" + identifier + "_minShowing")) {
            minShowing = savedInstanceState.getInt("sec_" + identifier + "_minShowing");
            if (savedInstanceState.containsKey("sec_" + identifier + "_showingFull")) {
                showingFull = savedInstanceState.getBoolean("sec_" + identifier + "_showingFull");
            }
        }
    }

    private String getInternalSectionIdentifier(int section) {
        String identifier;
        // Prefers a nonzero sectionId, then title, then titleKey, then the caller's section
        // number. Sections sharing an identifier share saved keys.
        if (sectionId != 0) {
            identifier = String.valueOf(sectionId);
        } else // not using sectionId for identifier here since it can be 0
        // when using sidebar.xml
        if (title != null) {
            identifier = title;
        } else if (titleKey != null) {
            identifier = titleKey;
        } else {
            identifier = String.valueOf(section);
        }
        return identifier;
    }
    
    /**
     * Checks top-level items only, unlike removeItem.
     */
    public boolean hasItem(int itemId) {
        for (SidebarMenuItem item : items) {
            if (item.getItemId() == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>Reference to the sidebar</p>
     *
     * @return Reference to the menu containing this section
     */
    public ASidebarMenu getMenuRoot() {
        return menuRoot;
    }

    /**
     * <p>Set the reference to the sidebar. This will also be set
     * on all the child items.</p>
     *
     * @param menu Reference to the menu containing this section
     */
    public void setMenuRoot(ASidebarMenu menu) {
        this.menuRoot = menu;
        for (SidebarMenuItem sidebarMenuItem : items) {
            sidebarMenuItem.setMenuRoot(menu);
        }
    }

    /**
     * Comparator that compares orders of SidebarMenuItems
     */
    public static final Comparator<SidebarMenuItem> ORDER_COMPARATOR = new Comparator<SidebarMenuItem>() {
        @Override
        public int compare(SidebarMenuItem lhs, SidebarMenuItem rhs) {
            // Subtraction gives the right sign only while orders differ by less than the int
            // range. The section constants stay far inside it.
            return lhs.getOrder() - rhs.getOrder();
        }
    };
}
