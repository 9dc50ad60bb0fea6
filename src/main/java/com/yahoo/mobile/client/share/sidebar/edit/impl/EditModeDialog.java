/*
 * Shows a themed dialog that lists one sidebar section's items and lets the user delete them, move
 * them up or down, drag them into a new order, or trigger an add action. onCreate loads the
 * layout, rewires the native action bar's back affordance to dismiss the dialog, and calls
 * prepareUI, which builds the header rows and adapter from the section's EditModeConfig.
 * Context-menu picks and drag drops change the section through removeItem or moveItem, refresh the
 * adapter, and then report to the Listener. List positions count header rows, so the index helpers
 * subtract the header count before touching section indices.
 */
package com.yahoo.mobile.client.share.sidebar.edit.impl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.yahoo.mobile.client.share.sidebar.R;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuSection;
import com.yahoo.mobile.client.share.sidebar.adapter.MenuItemViewHolder;
import com.yahoo.mobile.client.share.sidebar.adapter.SidebarEditModeAdapter;
import com.yahoo.mobile.client.share.sidebar.edit.EditModeConfig;
import com.yahoo.mobile.client.share.sidebar.processor.ViewTraversal;
import com.yahoo.mobile.client.share.sidebar.processor.ViewVisitor;
import com.yahoo.mobile.client.share.sidebar.util.ListViewSelectionHelper;
import com.yahoo.mobile.client.share.sidebar.util.SidebarStyleable;

import java.util.Locale;

/**
 * An edit-mode dialog with actions and logic to respond to the user.
 * 
 */
public class EditModeDialog extends Dialog implements DragSortListView.DropListener {
    /**
     * A listener interface which accepts callbacks for various edit mode related events.
     */
    interface Listener {

        /**
         * Notify the listener when an event occurs that requires the item to be removed.
         *
         * @param item the item marked for removal
         */
        public void onItemRemoved(SidebarMenuItem item);

        /**
         * Called only after the section accepted the move; menu moves pass the old index and that
         * index plus or minus one, while drops pass the drag list's from and to positions
         * unchanged.
         */
        public void onItemMoved(SidebarMenuItem item, int oldIndex, int newIndex);

        /**
         * Only reports the request, from either the options-menu Add action or the Add header row;
         * the dialog itself does not change the section.
         */
        public void onAddItemClicked();
    }

    /**
     * May be null; every callback site checks it before calling.
     */
    private final Listener listener;
    /**
     * Replaced by setSection; while null, prepareUI and drop do nothing.
     */
    private SidebarMenuSection section;
    private ListView list;
    private SidebarEditModeAdapter adapter;
    /**
     * Header rows added by the last prepareUI call, kept so the next rebuild can remove them
     * before adding fresh ones.
     */
    private View addItemHeader;
    private View subtitleHeader;

    public EditModeDialog(Context context, SidebarMenuSection section, Listener listener) {
        // The dialog theme is resolved from the sidebarEditModeTheme attribute of the caller's
        // theme.
        super(context, SidebarStyleable.getResourceId(context,
                R.styleable.SidebarTheme_sidebarEditModeTheme));
        this.section = section;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sidebar_edit_mode);

        // The list must be set before prepareUI, which uses it without a null check; setSection
        // only rebuilds once this has happened.
        list = (ListView) findViewById(R.id.edit_list);

        installActionBar();
        prepareUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean rval;
        EditModeConfig editModeConfig = section.findEditModeConfig();
        // The Add option goes in the options menu only when adding is allowed and not configured
        // as a list row; the row form is decided separately by displaySpecialAddItem.
        if (editModeConfig != null && editModeConfig.isEditModeEnabled() &&
                editModeConfig.isAddAllowed() && !editModeConfig.isAddButtonAnItem()) {
            getOwnerActivity().getMenuInflater().inflate(R.menu.edit_mode_actions, menu);

            MenuItem addItemMenu = menu.findItem(R.id.editModeAddItem);
            // -1 is the config's default meaning no icon, so the menu resource's own icon is kept.
            if (editModeConfig.getAddItemIconResId() != -1)
                addItemMenu.setIcon(editModeConfig.getAddItemIconResId());
            addItemMenu.setTitle(getAddItemActionText());
            rval = super.onCreateOptionsMenu(menu);
        } else {
            rval = super.onCreateOptionsMenu(menu);
        }

        return rval;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The section-level config gates the whole context menu; each item's own config then
        // decides which actions appear.
        if (section == null || section.findEditModeConfig() == null ||
                !section.findEditModeConfig().isEditModeEnabled()) {
            return;
        }
        // Header rows give a negative index and get no menu; with an Add row and a subtitle row,
        // position 1 gives -1 and is skipped, while position 2 gives item 0.
        int itemIndex = getSidebarItemIndex(menuInfo);
        if (itemIndex < 0)
            return;

        SidebarMenuItem item = getSidebarMenuItem(menuInfo);
        EditModeConfig itemEditModeConfig = item.findEditModeConfig();
        boolean isDeleteEnabled = itemEditModeConfig != null && itemEditModeConfig.isDeleteAllowed();
        // Moving needs at least two items in the section.
        boolean isMoveEnabled = itemEditModeConfig != null && itemEditModeConfig.isMoveAllowed() &&
                section.getItems().size() > 1;
        if (!isDeleteEnabled && !isMoveEnabled) {
            return;
        }
        getOwnerActivity().getMenuInflater().inflate(R.menu.edit_mode_contextual, menu);

        MenuItem delete = menu.findItem(R.id.editModeRemoveItem);
        delete.setVisible(isDeleteEnabled);
        if (delete.isVisible()) {
            // The delete title from the menu resource is used as a format pattern, with the item's
            // title as its argument.
            String deleteTitle = String.format(Locale.getDefault(),
                    delete.getTitle().toString(),
                    item.getTitle());
            delete.setTitle(deleteTitle);
        }

        MenuItem moveUp = menu.findItem(R.id.editModeMoveUp);
        // With three items, index 0 shows only Move Down, index 2 only Move Up, and index 1 both.
        moveUp.setVisible(isMoveEnabled && itemIndex > 0);

        MenuItem moveDown = menu.findItem(R.id.editModeMoveDown);
        moveDown.setVisible(isMoveEnabled && itemIndex < section.getItems().size() - 1);
    }

    // Routes options panel and context menu selections to their handlers
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            return onOptionsItemSelected(item);
        } else if (featureId == Window.FEATURE_CONTEXT_MENU) {
            return onContextItemSelected(item);
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rval;
        if (item.getItemId() == R.id.editModeAddItem) {
            onAddItem();
            rval = true;
        } else {
            rval = super.onOptionsItemSelected(item);
        }
        return rval;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean rval;
        // A null adapter means the list was never built, so the selection falls through to the
        // default handling.
        if (item.getItemId() == R.id.editModeRemoveItem && list.getAdapter() != null) {
            onRemoveItem(getSidebarMenuItem(item.getMenuInfo()));
            rval = true;
        } else if (item.getItemId() == R.id.editModeMoveUp && list.getAdapter() != null) {
            // The index comes from the header-adjusted position, while the item is looked up
            // through the header-wrapping adapter at the raw position.
            onMoveItem(getSidebarMenuItem(item.getMenuInfo()), getSidebarItemIndex(item.getMenuInfo()), true);
            rval = true;
        } else if (item.getItemId() == R.id.editModeMoveDown && list.getAdapter() != null) {
            onMoveItem(getSidebarMenuItem(item.getMenuInfo()), getSidebarItemIndex(item.getMenuInfo()), false);
            rval = true;
        } else {
            rval = super.onContextItemSelected(item);
        }
        return rval;
    }

    @Override
    public void drop(int from, int to) {
        if (section == null || adapter == null) {
            return;
        }
        // The item is read before the move, because afterwards position from holds a different
        // item.
        SidebarMenuItem item = adapter.getItem(from);
        // When the section rejects the move, nothing is refreshed or reported.
        if (section.moveItem(from, to)) {
            // Unselect all the list items
            ListViewSelectionHelper.deselectAllItems(list);
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onItemMoved(item, from, to);
            }
        }
    }

    public void setSection(SidebarMenuSection section) {
        // A null section or one without an enabled config closes the dialog instead of showing an
        // empty editor.
        if (section == null || section.findEditModeConfig() == null ||
                !section.findEditModeConfig().isEditModeEnabled()) {
            dismiss();
        } else {
            this.section = section;
            // Before onCreate the list is still null, so only the section is stored and onCreate's
            // prepareUI will use it.
            if (list != null) {
                prepareUI();
            }
        }
    }

    /**
     * Modifies the Back/Up button in the ActionBar to reflect the edit mode behavior.
     * 
     * The back affordance has the same appearance as it would in the non-edit mode experience,
     * but they get the proper behavior of exiting the edit mode, and not the whole app's.
     */
    private void installActionBar() {
        // we need to make sure the back icon and its behavior is preserved
        if (hasNativeActionBar()) {
            // android.R.id.home is the app icon view in the native action bar.
            View homeIcon = findViewById(android.R.id.home);

            // the back/up icon and the container for the back/up and app icons
            View iconContainer = null;
            ViewParent homeContainer = null;
            ViewGroup iconContainerParent = null;

            // When the theme lacks this drawable, the icons are left as they are and only the
            // click listeners are installed.
            Drawable backIcon = SidebarStyleable.getDrawable(getContext(), R.styleable.SidebarTheme_sidebarEditModeUpIndicator);

            if (homeIcon != null)
                homeContainer = homeIcon.getParent();

            // if we found the icon, continue
            // the back/up icon is expected right before the app icon
            if (homeContainer instanceof ViewGroup) {
                iconContainerParent = (ViewGroup) homeContainer;
                // The up indicator is expected as child 0 and the home icon as child 1; any other
                // layout leaves iconContainer null, so the icon is not swapped.
                if (homeIcon == iconContainerParent.getChildAt(1))
                    iconContainer = iconContainerParent.getChildAt(0);
            }

            // Every back affordance installed here dismisses the dialog instead of acting on the
            // owning activity.
            final View.OnClickListener iconClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
            
            // modify the back icon
            if (iconContainer instanceof ImageView && backIcon != null) {
                ImageView.class.cast(iconContainer).setImageDrawable(backIcon);
                iconContainer.setVisibility(View.VISIBLE);
                iconContainer.setOnClickListener(iconClickListener);
            }
            
            // hide the app icon and shrink its container to the back icon
            if (homeIcon != null && iconContainerParent != null && backIcon != null) {
                homeIcon.setVisibility(View.GONE);

                // Shrinks the container to the back icon's intrinsic width, since the app icon
                // beside it is now hidden.
                iconContainerParent.getLayoutParams().width = backIcon.getIntrinsicWidth();
            }

            if (iconContainerParent != null) {
                // title and icon container
                ViewParent containerParent = iconContainerParent.getParent();
                if (containerParent instanceof ViewGroup) {
                    ViewGroup homeAndTitle = ViewGroup.class.cast(containerParent);
                    // we need to register our click
                    homeAndTitle.setOnClickListener(iconClickListener);
                    // as well as any title TextView
                    new ViewTraversal(homeAndTitle).accept(new ViewVisitor() {
                        @Override
                        public void visit(View v) {
                            if (v instanceof TextView) {
                                v.setOnClickListener(iconClickListener);
                            }
                        }
                    });
                }
            }
        }
    }

    private void prepareUI() {
        if (section == null) {
            return;
        }
        EditModeConfig editModeConfig = section.findEditModeConfig();
        // Without an enabled config nothing is rebuilt, and the list keeps whatever it showed
        // before.
        if (editModeConfig == null || !editModeConfig.isEditModeEnabled()) {
            return;
        }
        setTitle(editModeConfig);

        // Headers are added before setAdapter because older platforms reject addHeaderView once an
        // adapter is set. The add row is added first, so it sits above the subtitle.
        // Header rows from an earlier call are removed and the adapter cleared before rebuilding.
        if (addItemHeader != null) {
            list.removeHeaderView(addItemHeader);
            addItemHeader = null;
        }
        if (subtitleHeader != null) {
            list.removeHeaderView(subtitleHeader);
            subtitleHeader = null;
        }
        if (list.getAdapter() != null) {
            list.setAdapter(null);
        }
        // When both headers are built, the Add row comes first and so sits above the subtitle.
        if (displaySpecialAddItem(editModeConfig)) {
            // add item as a header view
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View addItemView = inflater.inflate(R.layout.sidebar_menu_item, list, false);
            MenuItemViewHolder holder = MenuItemViewHolder.init(addItemView);
            holder.label.setText(getAddItemActionText());

            // -1 leaves the icon from the item layout in place.
            if (editModeConfig.getAddItemIconResId() != -1)
                holder.icon.setImageResource(editModeConfig.getAddItemIconResId());
            
            addItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddItem();
                }
            });
            list.addHeaderView(addItemView);
            addItemHeader = addItemView;
        }

        if (editModeConfig.getSubtitle() != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View subtitleView = inflater.inflate(R.layout.sidebar_menu_section_header, list, false);
            String subtitleText = editModeConfig.getSubtitle();
            // The subtitle is a format pattern filled with the section title; if the section has
            // no title, the subtitle text is used as is.
            if (section.getSectionTitle() != null) {
                subtitleText = String.format(subtitleText, section.getSectionTitle());
            }
            ((TextView)subtitleView.findViewById(R.id.section_title)).setText(subtitleText);
            list.addHeaderView(subtitleView);
            subtitleHeader = subtitleView;
        }

        // A new adapter is created on every rebuild; the drop listener is only attached when the
        // layout's list is a DragSortListView.
        this.adapter = new SidebarEditModeAdapter(getContext(), getLayoutInflater(), section);
        list.setAdapter(adapter);
        if (list instanceof DragSortListView) {
            DragSortListView.class.cast(list).setDropListener(this);
        }
        // Registering the list makes long presses on its rows open the menu built in
        // onCreateContextMenu.
        registerForContextMenu(list);
    }

    protected void onAddItem() {
        // Clears the selection before the listener runs, so the list shows no stale highlight.
        ListViewSelectionHelper.deselectAllItems(list);
        if (listener != null) {
            listener.onAddItemClicked();
        }
    }

    // Removes the item from the section and notifies the listener
    protected void onRemoveItem(SidebarMenuItem item) {
        // If the section refuses the removal, nothing changes; the listener is told only when an
        // adapter exists to refresh.
        if (section.removeItem(item)) {
            if (adapter != null) {
                ListViewSelectionHelper.deselectAllItems(list);
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemRemoved(item);
                }
            }
        }
    }

    // Moves the item one position up or down within the section and notifies the listener
    protected void onMoveItem(SidebarMenuItem item, int oldIndex, boolean up) {
        if (adapter != null) {
            // For example, oldIndex 2 with up gives 1 and without up gives 3; the menu only offers
            // directions that stay inside the list.
            int newIndex = up ? oldIndex - 1 : oldIndex + 1;
            if (section.moveItem(oldIndex, newIndex)) {
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemMoved(item, oldIndex, newIndex);
                }
            }
        }
    }

    /**
     * Lets callers redraw the list after changing the section elsewhere, such as after handling
     * onAddItemClicked.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private int getSidebarItemIndex(ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo adapterContextMenu = AdapterView.AdapterContextMenuInfo.class
                .cast(menuInfo);
        // Converts a raw list position, which counts header rows, into a section index.
        return adapterContextMenu.position - getListHeaderCount();
    }

    private void setTitle(EditModeConfig editModeConfig) {
        String title = editModeConfig.getTitle();
        // Without a configured title the section title is used; otherwise the configured title is
        // a format pattern, so a title of "Edit %s" with section "Mail" becomes "Edit Mail", and
        // it is used as is when the section has no title.
        if (title == null) {
            title = section.getSectionTitle();
        } else if (section.getSectionTitle() != null) {
            title = String.format(Locale.getDefault(), title, section.getSectionTitle());
        }
        getWindow().setTitle(title);
    }

    private boolean displaySpecialAddItem(EditModeConfig editModeConfig) {
        // The Add row appears when adding is allowed and it is either configured as an item or
        // there is no native action bar to hold a menu action.
        return editModeConfig != null && editModeConfig.isAddAllowed() &&
                (editModeConfig.isAddButtonAnItem() || !hasNativeActionBar());
    }

    private String getAddItemActionText() {
        // The default text comes from a string resource and is replaced only when the config
        // supplies its own text.
        String addItemText = getContext().getResources().getString(R.string.sidebar_edit_mode_add_item);
        if (section != null) {
            EditModeConfig editModeConfig = section.findEditModeConfig();
            if (editModeConfig != null && editModeConfig.getAddItemText() != null) {
                addItemText = editModeConfig.getAddItemText();
            }
        }
        return addItemText;
    }

    private int getListHeaderCount() {
        ListAdapter adapter = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter when header views exist; otherwise
        // there are no headers to skip.
        if (adapter instanceof HeaderViewListAdapter) {
            return HeaderViewListAdapter.class.cast(adapter).getHeadersCount();
        } else {
            return 0;
        }
    }

    private SidebarMenuItem getSidebarMenuItem(ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo adapterContextMenu = AdapterView.AdapterContextMenuInfo.class
                .cast(menuInfo);
        // Uses the raw position, since the wrapping adapter already accounts for header rows.
        return (SidebarMenuItem) list.getAdapter().getItem(adapterContextMenu.position);
    }

    private boolean hasNativeActionBar() {
        // Honeycomb, API level 11, is where the native action bar first appears.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
