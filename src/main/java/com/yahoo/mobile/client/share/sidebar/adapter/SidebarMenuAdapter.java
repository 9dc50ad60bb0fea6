/*
 * Turns the flattened node list of an ASidebarMenu into ListView rows. getItemViewType sorts each
 * position into a view type: custom item, section header, expandable child, identity at position
 * 0, search at position 0 or 1, or normal. getView then builds or rebinds a row for that type in
 * internalGetView, runs the node's post-processor and starts its animator if it has not started
 * yet. Custom rows come from the injected SparseArray of per-ID adapters. The accessory and
 * section-edit listeners are set after construction and read each time a row is bound.
 */
package com.yahoo.mobile.client.share.sidebar.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.share.sidebar.ASidebarMenu;
import com.yahoo.mobile.client.share.sidebar.CustomMenuItem;
import com.yahoo.mobile.client.share.sidebar.MenuItemAdapter;
import com.yahoo.mobile.client.share.sidebar.OnMenuItemAccessoryClickListener;
import com.yahoo.mobile.client.share.sidebar.OnSectionEditListener;
import com.yahoo.mobile.client.share.sidebar.R;
import com.yahoo.mobile.client.share.sidebar.SidebarIdentity;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuSection;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuSectionHeader;
import com.yahoo.mobile.client.share.sidebar.SidebarNode;
import com.yahoo.mobile.client.share.sidebar.anim.NodeViewAnimator;
import com.yahoo.mobile.client.share.sidebar.edit.EditModeConfig;
import com.yahoo.mobile.client.share.sidebar.processor.NodePostProcessor;
import com.yahoo.mobile.client.share.sidebar.util.SidebarStyleable;
import com.yahoo.mobile.client.share.util.Util;

/**
 * Adapter to show a {@link ASidebarMenu} in a {@link android.widget.ListView}.
 *
 * This adapter treats a {@link SidebarIdentity} as a pseudo {@link SidebarMenuItem}. The
 * adapter provides several different view types. Subclass this adapter to customize the view
 * types.
 *
 * Use extreme caution when subclassing this adapter; it is tightly coupled with the logic
 * that populates the sidebar.
 *
 */
public class SidebarMenuAdapter extends BaseAdapter {

    /**
     * View type defn
     */
    public static final int ITEM_VIEW_TYPE_IDENTITY_ONE_ROW = 0;
    /**
     * View type defn
     */
    public static final int ITEM_VIEW_TYPE_IDENTITY_TWO_ROW  = 1;
    /**
     * View type defn
     */
    public static final int ITEM_VIEW_TYPE_SECTION_HEADER    = 2;
    /**
     * View type defn
     */
    public static final int ITEM_VIEW_TYPE_NORMAL            = 3;
    /**
     * View type defn
     */
    public static final int ITEM_VIEW_TYPE_EXP_CHILD         = 4;
    /**
     * View type defn
     */
    public static final int ITEM_VIEW_TYPE_CUSTOM            = 5;
    /**
     * View type defn, which includes all search view types
     */
    public static final int ITEM_VIEW_TYPE_SEARCH            = 6;
    /**
     * Number of view types
     */
    public static final int ITEM_VIEW_TYPE_COUNT             = 7;

    final Context ctx;
    final LayoutInflater inflater;
    final ASidebarMenu menu;
    /**
     * Handed to AdapterHelper.initMenuItem for search, expandable-child and normal rows each time
     * one of them is bound.
     */
    private OnMenuItemAccessoryClickListener accessoryClickListener;
    /**
     * Read when a section header is built; null means the edit icon gets no click handler.
     */
    private OnSectionEditListener onSectionEditListener;
    /**
     * Custom-item adapters keyed by item ID; may be null or empty, in which case any custom item
     * makes internalGetView throw.
     */
    private final SparseArray<MenuItemAdapter> customAdapters;

    /**
     * Constructs a new sidebar adapter
     *
     * @param ctx      The context
     * @param inflater The layout inflater
     * @param menu     The underlying menu
     */
    public SidebarMenuAdapter(Context ctx, LayoutInflater inflater, ASidebarMenu menu,
                              SparseArray<MenuItemAdapter> customAdapters) {
        this.ctx = ctx;
        this.inflater = inflater;
        this.menu = menu;
        this.customAdapters = customAdapters;
    }

    /**
     * @return The context
     */
    public Context getContext() {
        return ctx;
    }

    /**
     * @return The layout inflater
     */
    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    /**
     * @param l Listener for click events on the item accessory. If not set, clicks fall
     *          through to the list view item.
     */
    public void setOnMenuItemAccessoryClickListener(OnMenuItemAccessoryClickListener l) {
        accessoryClickListener = l;
    }

    public void setOnSectionEditListener(OnSectionEditListener onSectionEditListener) {
        this.onSectionEditListener = onSectionEditListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // The type is computed first because internalGetView dispatches on it; getItem below
        // throws IllegalStateException when no menu is set.
        int itemType = getItemViewType(position);
        SidebarNode item = getItem(position);

        rowView = internalGetView(position, parent, rowView, itemType, item);

        // allow custom processing of the view
        NodePostProcessor postProcessor = item.getPostProcessor();
        if (postProcessor != null) {
            postProcessor.process(rowView, item);
        }

        NodeViewAnimator animator = item.getAnimator();
        // The animator starts only once. The tag makes the normal-item branch of internalGetView
        // inflate a fresh view instead of reusing this one when it later comes back as
        // convertView.
        if (animator != null && ! animator.isStarted()) {
            rowView.setTag(R.id.sidebar_tag_force_no_recycle, Boolean.TRUE); // animated views must not be recycled
            animator.start(rowView);
        }

        return rowView;
    }

    /**
     * Builds or rebinds the row for one position according to itemType and returns the view that
     * getView hands to the list. Custom rows ignore convertView and delegate entirely; section
     * headers are always inflated fresh; the other types reuse convertView when it fits.
     */
    private View internalGetView(int position, ViewGroup parent, View rowView, int itemType,
                                    SidebarNode item) {
        if (itemType == ITEM_VIEW_TYPE_CUSTOM) {
            CustomMenuItem customItem = (CustomMenuItem) item;
            if (customAdapters != null && customAdapters.size() > 0) {
                // Adapters are looked up by item ID. When none matches and exactly one adapter is
                // registered, that lone adapter serves the item whatever its key. For
                // example, {0: A} or {7: A} with item ID 42 yields A.
                MenuItemAdapter customAdapter = customAdapters.get(customItem.getItemId());
                if (customAdapter == null && customAdapters.size() == 1) {
                    // use default
                    customAdapter = customAdapters.valueAt(0);
                }
                if (customAdapter != null) {
                    return customAdapter.getView(inflater, customItem, position, parent);
                }
            }

            // Reached when no adapters are registered, or when several are registered and none has
            // this ID; for example {1: A, 2: B} with item ID 42 throws.
            throw new IllegalStateException("No custom section item adapter registered for ID " +
                                                    customItem.getItemId());
        } else if (itemType == ITEM_VIEW_TYPE_IDENTITY_TWO_ROW) {
            // Identity rows reuse any convertView as-is; the ListView only passes back views of
            // the same type, so a recycled view already has this layout.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.sidebar_identity_two_row, null);
            }
            TextView subtitle = (TextView) rowView.findViewById(R.id.identity_subtitle);
            SidebarIdentity identity = menu.getIdentity();
            // The subtitle is only written when both the view and the identity exist; otherwise a
            // recycled view keeps its previous text.
            if (subtitle != null && identity != null) {
                subtitle.setText(identity.getSubtitle());
            }
            initIdentityTitleIcon(rowView);
        } else if (itemType == ITEM_VIEW_TYPE_IDENTITY_ONE_ROW) {
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.sidebar_identity_one_row, null);
            }
            initIdentityTitleIcon(rowView);
        } else if (itemType == ITEM_VIEW_TYPE_SECTION_HEADER) {
            SidebarMenuSectionHeader secHeader = (SidebarMenuSectionHeader) item;
            // The recycled rowView is discarded there, since populateSectionHeaderItem always
            // inflates a new header.
            rowView = populateSectionHeaderItem(rowView, secHeader);
        } else {
            SidebarMenuItem menuItem = (SidebarMenuItem) item;

            if (itemType == ITEM_VIEW_TYPE_SEARCH) {
                // Search rows always use the default item layout; the item's custom layout is not
                // consulted.
                if (rowView == null) {
                    rowView = inflater.inflate(R.layout.sidebar_menu_item, null);
                }
                AdapterHelper.initMenuItem(ctx, menuItem, rowView, false, accessoryClickListener);

                // if this is a search box, using the title as a hint, if it's empty
                if (menuItem.getTitle() == null || menuItem.getTitle().length() == 0) {
                    // Set after initMenuItem so the placeholder replaces whatever that call wrote
                    // into the label.
                    MenuItemViewHolder.init(rowView).label.setText(ctx.getString(R.string.sidebar_search));
                }
            } else {
                // -1 means the item has no custom layout and the default for its type is used.
                int resId = menuItem.getCustomLayout();
                if (itemType == ITEM_VIEW_TYPE_EXP_CHILD) {
                    if (resId == -1) {
                        resId = R.layout.sidebar_expandable_subitem;
                    }
                    // The stored layout-id tag decides reuse: a convertView inflated for a
                    // different layout, such as the default subitem layout when this item wants
                    // its own, is replaced by a fresh inflate.
                    if (rowView == null || !Integer.valueOf(resId).equals(rowView.getTag(R.id.sidebar_tag_layout_id))) {
                        rowView = inflater.inflate(resId, null);
                        rowView.setTag(R.id.sidebar_tag_layout_id, Integer.valueOf(resId));
                    }
                    AdapterHelper.initMenuItem(ctx, menuItem, rowView, true, accessoryClickListener);
                } else {
                    if (resId == -1) {
                        resId = R.layout.sidebar_menu_item;
                    }
                    // A fresh view is inflated when there is none, when its layout differs from
                    // the one needed, or when an animation marked it as not to be recycled.
                    if (rowView == null ||
                            !Integer.valueOf(resId).equals(rowView.getTag(R.id.sidebar_tag_layout_id)) ||
                            Boolean.TRUE.equals(rowView.getTag(R.id.sidebar_tag_force_no_recycle))) {
                        rowView = inflater.inflate(resId, null);
                        rowView.setTag(R.id.sidebar_tag_layout_id, Integer.valueOf(resId));
                    }

                    // The separator is shown unless this is the last visible item in its section

                    SidebarMenuSection section = menuItem.getSection();
                    // True when the item has no section or is not the last visible item of its
                    // section; the last visible item of a section gets the no-separator
                    // background.
                    boolean showSeparator = !(section != null && section.isLastVisibleItemInSection(menuItem));
                    View rowBackground = rowView.findViewById(R.id.sidebar_checkable_row);
                    if (rowBackground != null) {
                        // preserve padding as it's replaced
                        int left = rowBackground.getPaddingLeft();
                        int top = rowBackground.getPaddingTop();
                        int right = rowBackground.getPaddingRight();
                        int bottom = rowBackground.getPaddingBottom();

                        rowBackground.setBackgroundResource(
                                SidebarStyleable.getResourceId(getContext(), showSeparator ?
                                        R.styleable.SidebarTheme_sidebarItemBackground :
                                        R.styleable.SidebarTheme_sidebarItemBackgroundNoSeparator));

                        rowBackground.setPadding(left, top, right, bottom);
                    }
                    AdapterHelper.initMenuItem(ctx, menuItem, rowView, false, accessoryClickListener);
                }
                // Both the expandable-child and normal rows take the menu item's ID as their view
                // ID.
                rowView.setId(menuItem.getItemId());
            }
        }

        return rowView;
    }

    /**
     * Builds a header row from scratch each call: title and accessibility text, then the accessory
     * icon for collapsible sections, then the edit-mode icon, which overrides it, and finally the
     * background for a first section with no search row.
     */
    private View populateSectionHeaderItem(View rowView, final SidebarMenuSectionHeader secHeader) {
        // Dereferenced below without a null check, so a header's parent must be a section.
        final SidebarMenuSection section = secHeader.getParentAsSection();

        int resId = secHeader.getCustomLayout();
        if (resId == -1) {
            resId = R.layout.sidebar_menu_section_header;
        }
        rowView = inflater.inflate(resId, null);
        rowView.setTag(R.id.sidebar_tag_layout_id, Integer.valueOf(resId));

        // An empty title leaves the layout's default text and accessory icon as inflated.
        if (!Util.isEmpty(secHeader.getTitle())) {
            TextView tv = (TextView) rowView.findViewById(R.id.section_title);
            tv.setText(secHeader.getTitle());

            if (section.isCollapsible()) {
                ImageView iv = (ImageView) rowView.findViewById(R.id.accessory_icon);
                iv.setVisibility(View.VISIBLE);

                // A collapsed section gets the expand description and the theme's collapse
                // accessory icon; an expanded one gets the collapse description and the expand
                // accessory icon.
                if (section.isCollapsed()) {
                    tv.setContentDescription(getContext().getString(R.string.sidebar_accessibility_section_header_expand, secHeader.getTitle()));
                    iv.setImageDrawable(SidebarStyleable.getDrawable(getContext(), R.styleable.SidebarTheme_sidebarCollapseAccessoryIcon));
                } else {
                    tv.setContentDescription(getContext().getString(R.string.sidebar_accessibility_section_header_collapse, secHeader.getTitle()));
                    iv.setImageDrawable(SidebarStyleable.getDrawable(getContext(), R.styleable.SidebarTheme_sidebarExpandAccessoryIcon));
                }
            } else {
                tv.setContentDescription(getContext().getString(R.string.sidebar_accessibility_section_header, secHeader.getTitle()));
            }
        }

        MenuItemViewHolder holder = MenuItemViewHolder.init(rowView);
        // The edit-mode config is looked up from the header's parent; when it is enabled the
        // accessory shows the edit icon even for collapsible sections, replacing the icon chosen
        // above.
        EditModeConfig editModeConfig = secHeader.getParent().findEditModeConfig();
        if (editModeConfig != null && editModeConfig.isEditModeEnabled()) {
            holder.accessoryIcon.setVisibility(View.VISIBLE);
            holder.accessoryIcon.setImageDrawable(SidebarStyleable.getDrawable(ctx, R.styleable.SidebarTheme_sidebarEditModeIcon));
            // The listener is copied into a final local so the click handler keeps the one set
            // when this header was built; a later setter call takes effect when the header is next
            // rebuilt.
            final OnSectionEditListener sectionEditListener = onSectionEditListener;
            if (sectionEditListener != null) {
                holder.accessoryIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sectionEditListener.onEditSection(secHeader.getParentAsSection());
                    }
                });
            }
        } else if (!section.isCollapsible()) {
            holder.accessoryIcon.setVisibility(View.GONE);
            holder.accessoryIcon.setOnClickListener(null);
        }

        boolean isFirstSectionWithNoSearch =
                (menu.getSearch() == null && menu.isFirstSection(section));
        if (isFirstSectionWithNoSearch) {
            // this section header is the first item in the sidebar, so it gets no separator
            rowView.setBackgroundResource(
                    SidebarStyleable.getResourceId(getContext(),
                            R.styleable.SidebarTheme_sidebarHeaderBackgroundNoSeparator));
        }

        return rowView;
    }

    /**
     * Fills the identity row's title, icon and accessibility text, and does nothing when the menu
     * or its identity is null. The row must contain identity_title and identity_icon, as both are
     * dereferenced without checks. A drawable icon wins over a resource ID, and a resource ID of
     * -1 leaves the image view unchanged.
     */
    void initIdentityTitleIcon(View rowView) {
        if (menu != null) {
            SidebarIdentity identity = menu.getIdentity();
            if (identity != null) {
                TextView txtView = (TextView) rowView.findViewById(R.id.identity_title);
                txtView.setContentDescription(identity.isSignedIn() ?
                        getContext().getString(R.string.sidebar_accessibility_account_menu) :
                        getContext().getString(R.string.sidebar_accessibility_identity_sign_in));
                String title = identity.getTitle();
                // An empty title keeps the layout's text or the text of a recycled row.
                if (! Util.isEmpty(title)) {
                    txtView.setText(title);
                }

                ImageView img = (ImageView) rowView.findViewById(R.id.identity_icon);
                Drawable iconDrawable = identity.getIconDrawable();
                if (iconDrawable != null) {
                    img.setImageDrawable(iconDrawable);
                } else {
                    int iconRes = identity.getIconRes();
                    if (iconRes != -1) {
                        img.setImageResource(iconRes);
                    }
                }
                img.setContentDescription(getContext().getString(
                        identity.isSignedIn() ? R.string.sidebar_accessibility_identity_picture
                                :  R.string.sidebar_accessibility_identity_picture_signed_out));
            }
        }
    }

    @Override
    public int getCount() {
        // A null menu yields zero rows, so the list never asks for an item.
        return menu != null ? menu.getCount() : 0;
    }

    @Override
    public SidebarNode getItem(int position) {
        if (menu == null) {
            throw new IllegalStateException("No menu is set");
        }
        return menu.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Items that carry an ID return it; any other node falls back to its position, so its ID
        // shifts when rows move.
        SidebarNode item = getItem(position);

        if (item instanceof SidebarMenuItem) {
            return ((SidebarMenuItem) item).getItemId();
        } else if (item instanceof CustomMenuItem) {
            return ((CustomMenuItem) item).getItemId();
        } else if (item instanceof SidebarMenuSectionHeader) {
            return ((SidebarMenuSectionHeader) item).getItemId();
        } else {
            return position;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because section headers can be disabled, as isEnabled shows.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        SidebarNode item = getItem(position);
        // A header is clickable only when it is expandable; every other node is enabled.
        if (item instanceof SidebarMenuSectionHeader) {
            SidebarMenuSectionHeader secHeader = (SidebarMenuSectionHeader) item;
            return secHeader.isExpandable();
        }

        return true;
    }

    @Override
    public int getViewTypeCount() {
        // The list requires each getItemViewType result to lie in 0 to count minus one, and the
        // constants run from 0 to 6.
        return ITEM_VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        SidebarNode item = menu.getItem(position);

        // Custom items and headers are tested first; any other node is cast to SidebarMenuItem.
        if (item instanceof CustomMenuItem) {
            return ITEM_VIEW_TYPE_CUSTOM;
        } else if (item instanceof SidebarMenuSectionHeader) {
            return ITEM_VIEW_TYPE_SECTION_HEADER;
        } else {
            SidebarMenuItem menuItem = (SidebarMenuItem) item;

            // The order of checks matters. An expandable child is typed as such even at position
            // 0. With both an identity and a search, position 0 is the identity (two-row when it
            // has a subtitle) and position 1 is search; with only a search, search is at position
            // 0.
            if (menuItem.isChildOfExpandable() && ! menuItem.isExpandable()) {
                return ITEM_VIEW_TYPE_EXP_CHILD;
            } else if (position == 0 && menu.getIdentity() != null) {
                return menu.getIdentity().hasSubtitle() ?
                        ITEM_VIEW_TYPE_IDENTITY_TWO_ROW : ITEM_VIEW_TYPE_IDENTITY_ONE_ROW;
            } else if (position == 0 && menu.getIdentity() == null && menu.getSearch() != null) {
                return ITEM_VIEW_TYPE_SEARCH;
            } else if (position == 1 && menu.getIdentity() != null && menu.getSearch() != null) {
                return ITEM_VIEW_TYPE_SEARCH;
            }

            return ITEM_VIEW_TYPE_NORMAL;
        }
    }

}
