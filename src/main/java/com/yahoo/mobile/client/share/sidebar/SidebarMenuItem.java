/*
 * Represents one node in the sidebar menu tree, holding its display data, its child items and an
 * expand/collapse state. The methods getCount, getItem and getSubItemIndex map between flat list
 * positions and nested items. Children add rows only while their parent is expanded. addSubItem
 * and setMenuRoot push the parent and the shared root down the subtree, and getTrackingOutcome and
 * getSection rely on those links to walk back up. saveState/restoreState keep badges and expansion
 * in a Bundle under matching keys, and writeToParcel/createFromParcel carry a subset of fields in
 * a fixed order.
 */
package com.yahoo.mobile.client.share.sidebar;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.URLUtil;

import com.yahoo.mobile.client.share.sidebar.util.Analytics;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holds data about single menu item
 */
public class SidebarMenuItem extends SidebarNode implements Parcelable {

    private final static String TAG = "SidebarMenuItem";

    static final String EMPTY_BADGE = "_";


    /**
     * UI state of an item to track expand/collapse animation for accessory
     */
    public enum UIState {
        /**
         * Item is expanding and there is an animation for accessory
         */
        EXPANDING,
        /**
         * Item is in expanded state
         */
        EXPANDED,
        /**
         * Item is collapsing
         */
        COLLAPSING,
        /**
         * Item is in collapsed state
         */
        COLLAPSED
    };

    /**
     * Shared by the whole subtree. setMenuRoot copies it into every descendant, and addSubItem
     * gives a new child the current value. It stays null until set, and then tracking reports
     * position and section as -1.
     */
    private ASidebarMenu menuRoot;
    protected boolean hasCustomAdapter;
    private int itemId;
    private int order;
    private String title;
    private String trackingTitle;
    private String badgeText;
    /**
     * -1 means no resource. writeToParcel only writes the bitmap of iconDrawable while this is
     * still -1.
     */
    protected int iconRes = -1;
    private int iconStyleable = -1;
    protected Drawable iconDrawable;
    private int accessoryRes = -1;
    private Drawable accessoryDrawable;
    private String accessoryContentDescription;
    private String url;
    private int customLayout = -1;
    private String activity;
    private String iconUrl;

    private final List<SidebarMenuItem> subItems = new ArrayList<SidebarMenuItem>();
    private boolean expandable = false;
    private boolean selectable = true;
    private boolean expansionDisabledOnItemClick;
    private boolean autoClose = true;
    /**
     * Items start collapsed, so getCount, getItem and getSubItemIndex count no children until the
     * state becomes EXPANDED.
     */
    private UIState state = UIState.COLLAPSED;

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

    public String getTrackingTitle() {
        return trackingTitle;
    }
    public void setTrackingTitle(String titleKey) {
        this.trackingTitle = titleKey;
    }

    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setIcon(Drawable icon) {
        this.iconDrawable = icon;
    }

    public void setAccessory(Drawable icon) {
        this.accessoryDrawable = icon;
    }

    public void setAccessory(int res) {
        this.accessoryRes = res;
    }

    public String getAccessoryContentDescription() {
        return accessoryContentDescription;
    }

    public void setAccessoryContentDescription(String accessoryContentDescription) {
        this.accessoryContentDescription = accessoryContentDescription;
    }

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public int getCustomLayout() {
        return customLayout;
    }
    public void setCustomLayout(int val) {
        customLayout = val;
    }

    public String getActivity() {
        return activity;
    }
    public void setActivity(String activity) { this.activity = activity;}

    public String getIconUrl() {
        return iconUrl;
    }
    public void setIconUrl(String iconUrl) {
        // Make sure only valid http/s urls can be set
        if (iconUrl != null && (URLUtil.isHttpUrl(iconUrl) || URLUtil.isHttpsUrl(iconUrl))) {
            this.iconUrl = iconUrl;
        } else {
            // A rejected value, including null, leaves any earlier iconUrl unchanged. For example,
            // a Parcel carrying a null iconUrl only logs this warning.
            Log.w(TAG, "Invalid logo URL: " + iconUrl);
        }
    }

    /**
     * Replaces the children through addSubItem so each new child gets this item as parent and this
     * item's current root. A null list leaves the item with no children.
     */
    public void setSubItems(List<SidebarMenuItem> items) {
        subItems.clear();
        if (items != null) {
            for (SidebarMenuItem subItem : items) {
                addSubItem(subItem);
            }
        }
    }

    /**
     * No duplicate check is made, so adding the same item twice gives it two rows.
     */
    public void addSubItem(SidebarMenuItem item) {
        subItems.add(item);
        item.setMenuRoot(menuRoot);
        item.setParent(this);
    }

    /**
     * Searches depth first and removes only the first item whose id matches. A child's own id is
     * checked before its descendants. The removed item's parent is cleared, and false means no
     * item in the subtree had the id.
     */
    public boolean removeSubItem(int id) {
        final Iterator<SidebarMenuItem> i = subItems.iterator();
        while (i.hasNext()) {
            final SidebarMenuItem subItem = i.next();
            if (subItem.itemId == id) {
                subItem.setParent(null);
                i.remove();
                return true;
            }
            if (subItem.removeSubItem(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the position in the direct child list only, not a flattened row. Id 0 and any state
     * other than EXPANDED both yield -1.
     */
    public int getSubItemIndex(int subItemId) {
        if ((subItemId == 0) || (state != UIState.EXPANDED)) {
            return -1;
        }
        int i = 0;
        for (SidebarMenuItem subItem : subItems) {
            if (subItem.getItemId() == subItemId) {
                return i;
            } else {
                i++;
            }
        }
        return -1;
    }

    public int getVisibleSubItemCount() {
        return (state != UIState.EXPANDED) ? 0 : subItems.size();
    }

    /**
     * Gives a flattened row offset counted from the row after this item. For example, with
     * children A (expanded, two children) and B, A gives 0, A's children give 1 and 2, and B gives
     * 0+1+2=3. Each skipped child advances the index by its direct child count only.
     */
    public int getSubItemIndex(SidebarMenuItem subItem) {
        if (state != UIState.EXPANDED) {
            return -1;
        }
        int index = 0;
        for (SidebarMenuItem i : subItems) {
            if (i == subItem) {
                return index;
            }
            final int relativeIndex = i.getSubItemIndex(subItem);
            if (relativeIndex >= 0) {
                return index + 1 + relativeIndex;
            }
            index = index + 1 + i.getVisibleSubItemCount();
        }
        return -1;
    }

    public void setOrder(int order) {
        this.order = order;
    }
    public int getOrder() {
        return order;
    }

    public boolean isExpandable() {
        return expandable;
    }
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public boolean isSelectable() {
        return selectable;
    }
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Counts the rows this item occupies: 1 for itself, plus each child's own count while this
     * item is expandable and EXPANDED. For example, an expanded item with two collapsed children
     * gives 3.
     */
    public int getCount() {
        if (!expandable || state != UIState.EXPANDED) {
            return 1;
        }
        int count = 1;
        for (SidebarMenuItem i : subItems) {
            count += i.getCount();
        }
        return count;
    }

    /**
     * Position 0 is this item. Later positions walk the children, subtracting the rows each one
     * covers. For example, with children A (count 1) and B (count 3), position 2 reaches B at
     * count 2 and returns B.getItem(0), which is B, while position 3 returns B's first child. The
     * expansion state is not checked here, so callers must keep the position below getCount().
     * Otherwise the loop ends and throws.
     */
    public SidebarMenuItem getItem(int position) {
        int count = 1;
        if (position == 0) {
            return this;
        }
        for (SidebarMenuItem i : subItems) {
            final int iCount = i.getCount();
            if (count + iCount > position) {
                return i.getItem(position - count);
            }
            count += iCount;
        }
        throw new RuntimeException("failed to find item " + position);
    }

    /**
     * Only switches between the two settled states. During EXPANDING or COLLAPSING it logs an
     * error and leaves the state as it is.
     */
    public void toggleExpansion() {
        if (state == UIState.EXPANDED) {
            state = UIState.COLLAPSED;
        } else if (state == UIState.COLLAPSED) {
            state = UIState.EXPANDED;
        } else {
            Log.e(TAG, "Could not toggle expansion in animated state");
        }
    }

    /**
     * Builds a dotted path from the top ancestor item down to this one, e.g. "Parent.Child". The
     * level counts ancestor items, so it is 0 for an item directly under a section. The search
     * item takes its section index from getSearchItemIndex instead of its own section.
     */
    public Analytics.ItemTrackingInfo getTrackingOutcome() {
        final StringBuilder title = new StringBuilder(extractTrackingTitle(this));
        int level = 0;
        SidebarMenuItem i = getParentAsMenuItem();
        while (i != null) {
            title.insert(0, ".");
            title.insert(0, extractTrackingTitle(i));
            i = i.getParentAsMenuItem();
            level++;
        }

        final Analytics.ItemTrackingInfo info = new Analytics.ItemTrackingInfo();
        info.title = title.toString();
        info.position = menuRoot != null ? menuRoot.getItemIndexInSection(this) : -1;

        int section = -1;
        if ((itemId == R.id.sidebar_search) && (menuRoot != null)) {
            section = menuRoot.getSearchItemIndex();
        } else if (menuRoot != null) {
            section = menuRoot.getSectionIndex(getSection());
        }
        info.section = section;
        info.level = level;
        return info;
    }

    /**
     * A tracking title that is null or only whitespace falls back to the display title.
     */
    private static String extractTrackingTitle(SidebarMenuItem item) {
        return ((item.trackingTitle == null) || (item.trackingTitle.trim().length() <= 0))
                ? item.title : item.trackingTitle;
    }

    public SidebarMenuItem getParentAsMenuItem() {
        final SidebarNode parent = getParent();
        return (parent instanceof SidebarMenuItem) ? SidebarMenuItem.class.cast(parent) : null;
    }

    /**
     * Climbs past any parent items to the nearest SidebarMenuSection. The result is null when no
     * ancestor is a section.
     */
    public SidebarMenuSection getSection() {
        SidebarNode parent = getParent();
        while ((parent != null) && !(parent instanceof SidebarMenuSection)) {
            parent = parent.getParent();
        }
        return (SidebarMenuSection) parent;
    }

    public boolean isChildOfExpandable() {
        final SidebarMenuItem parent = getParentAsMenuItem();
        return (parent != null) && parent.isExpandable();
    }

    /**
     * Badges are keyed by item id and skipped for id 0. Expansion is keyed by section id and
     * index, and only written while expandable and EXPANDED, so collapsed items leave no key.
     */
    void saveState(Bundle state, String sectionId, int idx) {
        if (!Util.isEmpty(badgeText) && (itemId != 0)) {
            state.putCharSequence("badge_" + itemId, badgeText);
        }
        if (expandable && (this.state == UIState.EXPANDED)) {
            state.putBoolean("sec_" + sectionId + "_item_" + idx, true);
        }
    }

    /**
     * Must receive the same section id and index that saveState used. A present expansion key
     * forces the item to expandable and EXPANDED. A missing key leaves the current state
     * untouched.
     */
    void restoreState(Bundle bundle, String id, int i) {
        if ((itemId != 0) && bundle.containsKey("badge_" + itemId)) {
                badgeText = bundle.getString("badge_" + itemId);
        }
        if (bundle.containsKey("sec_" + id + "_item_" + i)) {
            expandable = true;
            state = UIState.EXPANDED;
        }
    }

    @Deprecated
    public SidebarMenuItem() {
        // Empty
    }

    public SidebarMenuItem(SidebarNode parent) {
        super(parent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven values: title, icon resource, optional bitmap, activity, icon URL, badge and
     * tracking title. Children, ids, url and accessory are not written. createFromParcel reads
     * them in exactly this order, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(iconRes);
        Bitmap bmap = null;
        // A null parcelable is written when a resource id is set or the drawable is not a
        // BitmapDrawable.
        if ((iconRes == -1) && iconDrawable instanceof BitmapDrawable) {
            bmap = BitmapDrawable.class.cast(iconDrawable).getBitmap();
        }
        dest.writeParcelable(bmap, flags);
        dest.writeString(activity);
        dest.writeString(iconUrl);
        dest.writeString(badgeText);
        dest.writeString(trackingTitle);
    }

    public static final Parcelable.Creator<SidebarMenuItem> CREATOR =
            new Parcelable.Creator<SidebarMenuItem>() {
                @Override
                public SidebarMenuItem createFromParcel(Parcel source) {
                    // The rebuilt item has no parent and no menu root.
                    final SidebarMenuItem info = new SidebarMenuItem(null);
                    info.setTitle(source.readString());
                    info.setIcon(source.readInt());
                    final Bitmap bmap = source.readParcelable(getClass().getClassLoader());
                    if (bmap != null) {
                        info.setIcon(new BitmapDrawable(bmap));
                    }
                    info.setActivity(source.readString());
                    info.setIconUrl(source.readString());
                    info.setBadgeText(source.readString());
                    info.setTrackingTitle(source.readString());
                    return info;
                }

                @Override
                public SidebarMenuItem[] newArray(int size) {
                    return new SidebarMenuItem[size];
                }
            };

    /**
     * Searches this item, then its descendants depth first, and stops at the first id match. The
     * result tells whether any item in the subtree took the badge.
     */
    public boolean setBadgeTextFor(int id, String text) {
        boolean res = false;
        if (itemId == id) {
            badgeText = text;
            res = true;
        } else if (subItems.size() > 0) {
            for (SidebarMenuItem item : subItems) {
                if (item.setBadgeTextFor(id, text)) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Same depth-first first-match search as setBadgeTextFor, setting the accessory drawable.
     */
    public boolean setAccessoryIconFor(int id, Drawable d) {
        boolean res = false;
        if (itemId == id) {
            this.accessoryDrawable = d;
            res = true;
        } else if (subItems.size() > 0) {
            for (SidebarMenuItem item : subItems) {
                if (item.setAccessoryIconFor(id, d)) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Same search again, setting the accessory resource id instead of the drawable.
     */
    public boolean setAccessoryIconFor(int id, int resId) {
        boolean res = false;
        if (itemId == id) {
            this.accessoryRes = resId;
            res = true;
        } else if (subItems.size() > 0) {
            for (SidebarMenuItem item : subItems) {
                if (item.setAccessoryIconFor(id, resId)) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Get associated sidebar root
     */
    public ASidebarMenu getMenuRoot() {
        return menuRoot;
    }

    /**
     * Set sidebar menu root for the item
     * @param sidebarMenuRoot new value
     */
    public void setMenuRoot(ASidebarMenu sidebarMenuRoot) {
        this.menuRoot = sidebarMenuRoot;
        for (SidebarMenuItem sidebarMenuItem : subItems) {
            sidebarMenuItem.setMenuRoot(this.menuRoot);
        }
    }

    public int getIconStyleable() {
        return iconStyleable;
    }

    public void setIconStyleable(int iconStyleable) {
        this.iconStyleable = iconStyleable;
    }

    public List<SidebarMenuItem> getSubItems() {
        // unmodifiable to disallow usage of addSubItem() and others
        return Collections.unmodifiableList(subItems);
    }

    @Override
    public List<? extends SidebarNode> getChildren() {
        return getSubItems();
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    public Drawable getAccessoryDrawable() {
        return accessoryDrawable;
    }

    public void setAccessoryDrawable(Drawable accessoryDrawable) {
        this.accessoryDrawable = accessoryDrawable;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public int getAccessoryRes() {
        return accessoryRes;
    }

    public void setAccessoryRes(int accessoryRes) {
        this.accessoryRes = accessoryRes;
    }

    public boolean isHasCustomAdapter() {
        return hasCustomAdapter;
    }

    public void setHasCustomAdapter(boolean hasCustomAdapter) {
        this.hasCustomAdapter = hasCustomAdapter;
    }

    public UIState getState() {
        return state;
    }

    public void setState(UIState state) {
        this.state = state;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    @Override
    public String toString() {
        return "Item: " + title;
    }

    @Override
    public int getSelectionAfter(int position, int lastPosition) {
        // A plain or childless item returns -2 if selectable. Otherwise it returns -1 when the
        // root clears selection on unselectable items, and -3 in all other cases.
        if (!expandable || subItems.isEmpty()) {
            // XXX: what if expandable, but empty?
            if (selectable) {
                return -2;
            } else if ((menuRoot != null) && menuRoot.isClearSelectionOnUnselectableItem()) {
                return -1;
            } else {
                return -3;
            }
        } else {	// item is expandable
            final int size = subItems.size();
            // The children are about to appear. A selection after this item moves down by the
            // child count. For example, position 2, lastPosition 5 and 3 children give 8.
            if ((state == UIState.EXPANDING) || (state == UIState.COLLAPSED)) {
                if (position < lastPosition) {
                    return lastPosition + size;
                } else {
                    // Open submenu selected, check for sub selection index
                    final int selectIndex = getSubSelectionIndex();
                    // A non -1 offset was remembered when a selected child was hidden by
                    // collapsing. It turns back into a row under this item and is then cleared.
                    if (selectIndex != -1) {
                        final int selection = position + getSubSelectionIndex();
                        // Make sure sub selection index is not considered next time(corner case: sub selected animation finished)
                        clearSubSelectionIndex();
                        return selection;
                    } else {
                        return -3;
                    }
                }
            } else if ((state == UIState.COLLAPSING) || (state == UIState.EXPANDED)) {
                // The children are disappearing. A selection past them moves up. For example,
                // position 2, 3 children and lastPosition 7 give 4.
                if (position + size < lastPosition) {
                    return lastPosition - size;
                } else if (position < lastPosition) {
                    // The selected row lies among the children, so its offset from this item is
                    // stored for the next expansion. -1 is returned meanwhile.
                    setSubSelectionIndex(lastPosition - position);
                    return -1;
                } else {
                    return -3;
                }
            }
        }
        return -3;
    }

    public boolean isExpansionDisabledOnItemClick() {
        return expansionDisabledOnItemClick;
    }

    public void setExpansionDisabledOnItemClick(boolean expansionDisabledOnItemClick) {
        this.expansionDisabledOnItemClick = expansionDisabledOnItemClick;
    }
}
