/*
 * Hosts the sidebar menu in a list view with a footer and a dimmer overlay, and sends row taps,
 * long presses and accessory taps to the host's listeners. The menu can arrive after the view is
 * built: setSidebarMenu stores it and, once onFinishInflate has found the list view,
 * initializeListView builds the footer and adapter. Structural edits (adding or removing sections
 * and items) change the menu and then shift or clear the list's checked row so the highlight stays
 * on the same item. The selected item ID is remembered and applied again whenever the menu data
 * changes or sub-items finish loading.
 */
package com.yahoo.mobile.client.share.sidebar.gui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.yahoo.android.sharing.ShareTextItemBean;
import com.yahoo.android.storedetect.AppStore;
import com.yahoo.android.storedetect.StoreDetect;
import com.yahoo.mobile.client.share.sidebar.AppManager;
import com.yahoo.mobile.client.share.sidebar.MenuItemAdapter;
import com.yahoo.mobile.client.share.sidebar.OnAppClickListener;
import com.yahoo.mobile.client.share.sidebar.OnFooterClickListener;
import com.yahoo.mobile.client.share.sidebar.OnMenuItemAccessoryClickListener;
import com.yahoo.mobile.client.share.sidebar.OnMenuItemClickListener;
import com.yahoo.mobile.client.share.sidebar.OnMenuItemLongClickListener;
import com.yahoo.mobile.client.share.sidebar.OnSectionEditListener;
import com.yahoo.mobile.client.share.sidebar.R;
import com.yahoo.mobile.client.share.sidebar.SidebarInterface;
import com.yahoo.mobile.client.share.sidebar.SidebarMenu;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuSection;
import com.yahoo.mobile.client.share.sidebar.SidebarNode;
import com.yahoo.mobile.client.share.sidebar.adapter.SidebarMenuAdapter;
import com.yahoo.mobile.client.share.sidebar.edit.EditModeFragment;
import com.yahoo.mobile.client.share.sidebar.edit.EditModeHandler;
import com.yahoo.mobile.client.share.sidebar.edit.impl.EditModeHandlerWrapper;
import com.yahoo.mobile.client.share.sidebar.eyc.SidebarMenuDisplay;
import com.yahoo.mobile.client.share.sidebar.footer.FooterManager;
import com.yahoo.mobile.client.share.sidebar.util.Analytics;
import com.yahoo.mobile.client.share.sidebar.util.ListViewSelectionHelper;
import com.yahoo.mobile.client.share.sidebar.util.SidebarStyleable;
import com.yahoo.mobile.client.share.util.Util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Inflates Sidebar menu items
 */
public abstract class ASidebarMenuView extends FrameLayout implements SidebarComponent,
        SidebarMenuDisplay, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "SidebarMenuView";

    /**
     * Marker for "no remembered selection"; selectedItemId is compared against it before any
     * selection is applied again.
     */
    public static final int NO_ITEM_ID_SELECTED = -1;
    private EditModeHandler editModeHandler;
    /**
     * Paddings are cached so the two refresh methods can apply them again to the list view later,
     * as either left/right or start/end values.
     */
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingStart = 0;
    private int paddingEnd = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;

    private SidebarMenuListView sidebarListView;
    private SidebarInterface sidebarLayout;

    private SidebarMenuViewHost viewHost;
    private SidebarMenu menu;
    private SidebarMenuAdapter menuAdapter;
    private OnMenuItemClickListener menuItemListener;
    private SideBarMenuViewAccessoryClickListener menuItemAccessoryListener;
    private OnMenuItemLongClickListener menuItemLongClickListener;
    private OnAppClickListener appListener;
    private OnFooterClickListener footerListener;
    private FooterManager footerManager;
    private View footerView;
    private AppManager appManager;
    private View sidebarDimmer;
    /**
     * Adapters for custom rows, keyed by custom menu ID; key 0 holds the adapter registered
     * without IDs. The same instance is passed to every SidebarMenuAdapter built by
     * initializeListView.
     */
    private final SparseArray<MenuItemAdapter> customMenuItemAdapters = new SparseArray<MenuItemAdapter>();
    /**
     * Edge passed to sidebarLayout.closeMenu when a tapped item auto-closes the sidebar.
     */
    private int gravity = Gravity.START;
    /**
     * Always installed on the list view; it applies the remembered selection again before
     * forwarding to the listener set through setSubMenuItemsLoadedListener.
     */
    private final ChainedSubMenuItemsLoadedListener subMenuItemsLoadedListener =
            new ChainedSubMenuItemsLoadedListener();
    /**
     * Item ID last passed to setSelectedItem; notifyMenuChanged and the sub-menu loaded callback
     * select it again after the rows have changed.
     */
    private int selectedItemId = NO_ITEM_ID_SELECTED;

    protected boolean identityMenuEnabled = false;
    /**
     * Read from the theme in onFinishInflate; when false, dimSidebar does nothing.
     */
    private boolean showDimmer = true;

    /**
     * The code-only constructor inflates the children itself and calls onFinishInflate by hand.
     * The attribute constructors leave this to XML inflation, where the framework calls
     * onFinishInflate once the children have been added.
     */
    public ASidebarMenuView(Context context) {
        super(context);
        getLayoutInflater().inflate(R.layout.sidebar_menu_include, this, true);
        onFinishInflate();
    }

    public ASidebarMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ASidebarMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Use this method if you want to set the same value for left and right padding
     * 
     * @param paddingLeft
     * @param paddingTop
     * @param paddingRight
     * @param paddingBottom
     */
    public void setInternalPaddings(int paddingLeft, int paddingTop, int paddingRight,
            int paddingBottom) {
        // Passes left and right again as start and end, so either padding path gives the same
        // result.
        setInternalPaddings(paddingLeft, paddingTop, paddingRight, paddingBottom, paddingLeft,
                paddingRight);
    }

    /**
     * Use this method when you want to specify separate values for left/right and start/end
     * paddings. Default values, internal ones used to determine start and end padding, are taken
     * from pLeft and pRight parameters. If need be you can set some other values with this method.
     * 
     * @param pPaddingLeft
     * @param pPaddingTop
     * @param pPaddingRight
     * @param pPaddingBottom
     * @param pPaddingStart - padding which will be used if SDK version is 17 and higher
     * @param pPaddingEnd - padding which will be used if SDK version is 17 and higher
     */
    public void setInternalPaddings(int pPaddingLeft, int pPaddingTop, int pPaddingRight,
            int pPaddingBottom, int pPaddingStart, int pPaddingEnd) {
        paddingLeft = pPaddingLeft;
        paddingRight = pPaddingRight;
        paddingBottom = pPaddingBottom;
        paddingTop = pPaddingTop;

        paddingStart = pPaddingStart;
        paddingEnd = pPaddingEnd;

        // setPaddingRelative exists only from API 17, so older releases get plain left/right
        // padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            refreshSidebarMenuListViewPaddingsRelative();
        } else {
            refreshSidebarMenuListViewPaddings();
        }
    }

    @TargetApi(17)
    public void refreshSidebarMenuListViewPaddingsRelative() {
        // Requires onFinishInflate to have run first, since sidebarListView is assigned there.
        sidebarListView.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    public void refreshSidebarMenuListViewPaddings() {
        sidebarListView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Returns the LayoutInflater to use for all views inflated in the sidebar.
     */
    private LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both views come from the included layout; initializeListView and dimSidebar use them
        // without checking for null.
        sidebarListView = (SidebarMenuListView) findViewById(R.id.main_menu);
        sidebarDimmer = findViewById(R.id.sidebar_dimmer);
        // At this point menu is usually still null, so this call often does nothing and
        // setSidebarMenu does the real setup later.
        initializeListView();

        // All appManager guts should happen here
        appManager = new AppManager(getContext(), appListener);

        // A zero-length alpha animation with fill-after leaves the dimmer fully transparent at
        // once, so a later dimSidebar(true) fade starts from invisible.
        Animation anim = new AlphaAnimation(1.00f, 0.00f);
        anim.setDuration(0);
        anim.setFillAfter(true);

        showDimmer = SidebarStyleable.getBoolean(getThemedContext(),
                R.styleable.SidebarTheme_sidebarIdentityPopupDimmer, true);

        if (showDimmer) {
            sidebarDimmer.startAnimation(anim);
        }
        // The dimmer is hidden whatever the theme flag says; only dimSidebar makes it visible
        // again.
        sidebarDimmer.setVisibility(View.GONE);

        // Initialize our accessory click listener
        menuItemAccessoryListener = new SideBarMenuViewAccessoryClickListener();
    }

    public void setViewHost(SidebarMenuViewHost viewHost) {
        this.viewHost = viewHost;
    }

    public SidebarMenuViewHost getViewHost() {
        return viewHost;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes any dialog the footer manager opened, because this view is leaving the window.
        if (null != footerManager) {
            footerManager.dismissDialog();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Returns the themed Context to use with this view, e.g. for styled attribute access. This
     * method is meant to be overridden if someone wants to use a different Context to support
     * theming.
     */
    @Override
    public Context getThemedContext() {
        return getContext();
    }

    /**
     * Returns the themed LayoutInflater to use for all views inflated in the sidebar. This method
     * is meant to be overridden if someone wants to use a different inflater to support theming.
     */
    @Override
    public LayoutInflater getThemedLayoutInflater() {
        return getLayoutInflater();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Rows at or past menu.getCount() are footer rows (the footer is added to the list), and
        // FooterManager handles those. Every row below that count is cast to SidebarMenuItem.
        if (parent instanceof SidebarMenuListView && (position < menu.getCount())) {

            SidebarNode tappedNode = menuAdapter.getItem(position);
            final SidebarMenuItem menuItem = (SidebarMenuItem) tappedNode;

            /*
             * Share this app opens the share dialog through the view host
             */
            if (menuItem.getItemId() == R.id.sidebar_item_share_this_app) {
                logEvent(menuItem);
                shareThisApp();

                // Share closes the sidebar only when a layout has been set and the item asks to
                // auto-close.
                if (sidebarLayout != null && menuItem.isAutoClose()) {
                    sidebarLayout.closeMenu(gravity);
                }

            } else if ((menuItem == menu.getIdentity() || menuItem.getItemId() == R.id.sidebar_identity)
                    && menuItemListener != null) {

                menuItemListener.onIdentityClick();

            } else if (!Util.isEmpty(menuItem.getActivity())) {
                /*
                 * The item launches another app, or its app store page if it isn't installed
                 */
                appManager.launchAppOrAppstore(menuItem);
            } else {
                /*
                 * Else it's a regular button that just fires a click event
                 */
                logEvent(menuItem);

                // Reset the remembered selection
                if (menuItem.isSelectable()) {
                    selectedItemId = NO_ITEM_ID_SELECTED;
                }
                menu.clearSubSelectionIndex();

                // Close the menu, if needed
                if (sidebarLayout != null && menuItem.isAutoClose()) {
                    sidebarLayout.closeMenu(gravity);
                }

                if (menuItemListener != null) {
                    // Delivered in a posted runnable, so the listener runs after this click
                    // dispatch (and any close request) has returned.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            menuItemListener.onMenuItemClick(menuItem);
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parentList, View clickedItem,
            int clickedChildIndex, long id) {

        // Reports the long press as handled only when a listener exists and the row is a menu
        // item; footer and other nodes return false.
        boolean processed = false;
        SidebarNode clickedNode = menuAdapter.getItem(clickedChildIndex);

        if (null != menuItemLongClickListener && clickedNode instanceof SidebarMenuItem) {
            menuItemLongClickListener
                    .onMenuItemLongClick((SidebarMenuItem) clickedNode, clickedItem);
            processed = true;
        }
        return processed;
    }

    /**
     * Picks the analytics event by item ID: five fixed IDs map to named events (only share sends a
     * TAP action), system status and all other items use dedicated logging helpers.
     */
    private void logEvent(SidebarMenuItem menuItem) {
        Analytics analytics = Analytics.getInstance();
        Analytics.ItemTrackingInfo trackingInfo = menuItem.getTrackingOutcome();

        if (menuItem.getItemId() == R.id.sidebar_item_settings) {
            analytics.logEvent("sbsdk_show_settings", trackingInfo, null, null, null);

        } else if (menuItem.getItemId() == R.id.sidebar_item_help) {
            analytics.logEvent("sbsdk_help", trackingInfo, null, null, null);

        } else if (menuItem.getItemId() == R.id.sidebar_item_send_feedback) {
            analytics.logEvent("sbsdk_feedback", trackingInfo, null, null, null);

        } else if (menuItem.getItemId() == R.id.sidebar_item_share_this_app) {
            analytics.logEvent("sbsdk_share", trackingInfo, Analytics.Action.TAP, null, null);

        } else if (menuItem.getItemId() == R.id.sidebar_item_rate_this_app) {
            analytics.logEvent("sbsdk_rate", trackingInfo, null, null, null);

        } else if (menuItem.getItemId() == R.id.sidebar_item_system_status) {
            analytics.logSystemStatusClickEvent(menuItem);

        } else {
            analytics.logMenuItemClickEvent(menuItem);
        }
    }

    private void initializeListView() {
        // menu is fetched asynchronously and can be null
        if (menu != null) {
            // Listeners are set again on every call; setting them again is harmless, because the
            // list view keeps only one of each.
            sidebarListView.setOnItemClickListener(this);
            sidebarListView.setOnItemLongClickListener(this);
            sidebarListView.setSubMenuItemsLoadedListener(subMenuItemsLoadedListener);

            // Each call builds a new FooterManager from the current menu and gives it the
            // currently stored listeners, so listeners set before the menu arrived still take
            // effect.
            footerManager = new FooterManager(getContext(), getLayoutInflater(), menu);
            footerManager.setOnMenuItemClickListener(menuItemListener);
            footerManager.setOnFooterClickListener(footerListener);
            // The previous footer is removed first; without this, each new menu would stack
            // another footer under the list.
            if (null != footerView) {
                sidebarListView.removeFooterView(footerView);
            }
            footerView = footerManager.createFooterView();
            sidebarListView.addFooterView(footerView);

            // A new adapter replaces the old one each time, so listeners on the old adapter are
            // not carried over; the accessory listener is set again just below.
            menuAdapter = new SidebarMenuAdapter(getContext(), getLayoutInflater(), menu,
                    customMenuItemAdapters);
            menuAdapter.setOnMenuItemAccessoryClickListener(menuItemAccessoryListener);
            menuAdapter.setOnSectionEditListener(new OnSectionEditListener() {
                @Override
                public void onEditSection(SidebarMenuSection section) {
                    // Edit requests need a view host to show the dialog; without one they are only
                    // logged.
                    if (ASidebarMenuView.this.viewHost != null) {
                        ASidebarMenuView.this.viewHost.showEditModeDialog(section);
                    } else {
                        Log.e(TAG,
                                "No view host set, unable to show the edit mode dialog");
                    }
                }
            });

            sidebarListView.setAdapter(menuAdapter);

            // If we have an identity item then offset the dimmer
            if (menu.getIdentity() != null) {
                View identityView = menuAdapter.getView(0, null, null);

                if (identityView != null) {
                    int widthMeasureSpec = MeasureSpec.makeMeasureSpec(getWidth(),
                            MeasureSpec.EXACTLY);
                    int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    identityView.measure(widthMeasureSpec, heightMeasureSpec);

                    FrameLayout.LayoutParams dimmerLayoutParams = FrameLayout.LayoutParams.class
                            .cast(sidebarDimmer.getLayoutParams());
                    // The layout params are changed in place and not set again, so the new margin
                    // shows up on the dimmer's next layout pass.
                    dimmerLayoutParams.topMargin = identityView.getMeasuredHeight()
                            + SidebarStyleable.getActionBarOverlayHeight(getThemedContext());
                }
            }
        }
    }

    public FooterManager getFooterManager() {
        return footerManager;
    }

    public SidebarInterface getSidebarLayout() {
        return sidebarLayout;
    }

    public void setSidebarLayout(SidebarInterface sidebarLayout) {
        // Null is ignored, so once a layout is set it cannot be cleared through this method.
        if (null != sidebarLayout) {
            this.sidebarLayout = sidebarLayout;
        }
    }

    /*
     * SidebarMenuDisplay interface implementation
     */
    @Override
    public void setBadgeTextFor(int itemId, String count) {
        // The menu reports whether anything changed, and only then is the list redrawn. This
        // requires both menu and adapter to exist, that is, setSidebarMenu must already have built
        // the list.
        if (menu.setBadgeTextFor(itemId, count)) {
            this.menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAccessoryIconFor(int itemId, Drawable accessory) {
        if (menu.setAccessoryIconFor(itemId, accessory)) {
            this.menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAccessoryIconFor(int itemId, int accessoryDrawableRes) {
        if (menu.setAccessoryIconFor(itemId, accessoryDrawableRes)) {
            this.menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clearAccessoryIconFor(int itemId) {
        // Clears the drawable form and the resource form of the accessory, so whichever one was
        // set is removed.
        setAccessoryIconFor(itemId, (Drawable) null);
        setAccessoryIconFor(itemId, -1);
    }

    @Override
    public void clearBadgeTextFor(int itemId) {
        setBadgeTextFor(itemId, null);
    }

    /**
     * Responsible for calling when an item within the menu array is touched
     * 
     * @param listener
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemListener = listener;
        // Stored for later footers and also passed to the current footer manager if one has been
        // built.
        if (null != footerManager) {
            footerManager.setOnMenuItemClickListener(listener);
        }
    }

    /**
     * Responsible for calling when a footer is touched
     * 
     * @param listener
     */
    public void setOnFooterClickListener(OnFooterClickListener listener) {
        footerListener = listener;
        if (null != footerManager) {
            footerManager.setOnFooterClickListener(listener);
        }
    }

    public OnMenuItemClickListener getOnMenuItemClickListener() {
        return menuItemListener;
    }

    /**
     * Responsible for the press of a menu item via long press
     * 
     * @param listener
     */
    public void setOnMenuItemLongClickListener(OnMenuItemLongClickListener listener) {
        menuItemLongClickListener = listener;
    }

    /**
     * Sets the listener handed to the app manager
     * 
     * @param listener
     */
    public void setOnAppClickListener(OnAppClickListener listener) {
        appListener = listener;
        if (null != appManager) {
            appManager.setOnAppClickListener(listener);
        }
    }

    public void setOnMenuItemAccessoryClickListener(OnMenuItemAccessoryClickListener listener) {
        // Stored on the internal wrapper rather than on the adapter, so expandable items keep
        // their built-in expand/collapse behavior and only other accessory taps reach this
        // listener.
        menuItemAccessoryListener.remoteAccesoryListener = listener;
        if (null != menuAdapter) {
            menuAdapter.setOnMenuItemAccessoryClickListener(menuItemAccessoryListener);
        }
    }

    @Override
    public void setSubMenuItemsLoadedListener(SubMenuItemsLoadedListener listener) {
        // The internal chained listener stays on the list view; this only replaces the listener it
        // forwards to, and null stops the forwarding.
        subMenuItemsLoadedListener.setNext(listener);
    }

    @SuppressFBWarnings(value="URF_UNREAD_FIELD",
            justification="Optional API field")
    @Override
    public void setEditModeHandler(EditModeHandler editModeHandler) {

        // Null clears the handler; any other handler is wrapped so that leaving edit mode first
        // refreshes this view's menu and then notifies the wrapped handler.
        if (null == editModeHandler) {
            this.editModeHandler = null;

        } else {
            this.editModeHandler = new EditModeHandlerWrapper(editModeHandler) {
                @Override
                public void onEditModeExited(EditModeFragment editFragment) {
                    // Update the menu with the input collected in the edit mode
                    ASidebarMenuView.this.notifyMenuChanged();

                    // Notifiy any listeners
                    super.onEditModeExited(editFragment);
                }
            };
        }
    }

    public void scrollToTop() {
        this.sidebarListView.smoothScrollToPosition(0);
    }

    @Override
    public void setSidebarMenu(SidebarMenu menu) {
        // A null menu is stored but leaves the existing adapter and footer in place.
        this.menu = menu;
        if (menu != null) {
            // Every call with a non-null menu adds the system status item to the tools section,
            // unless the section already has it.
            menu.addSystemStatusToToolsSection(getThemedContext());
            // Before inflation has finished the list view is absent, and onFinishInflate does the
            // setup instead.
            if (null != sidebarListView) {
                initializeListView();
            }
        }
    }

    @Override
    public void notifyMenuChanged() {
        if (null != this.menuAdapter) {
            // Set selected item because menu data may have changed
            if (selectedItemId != NO_ITEM_ID_SELECTED) {
                setSelectedItem(selectedItemId);
            }

            this.menuAdapter.notifyDataSetChanged();
        }
    }

    private void shareThisApp() {
        // Builds the share text with the app label, the store web URL for this package and fixed
        // strings, then asks the view host to show the share dialog.
        PackageManager pm = getContext().getPackageManager();
        String summary = "";

        try {
            CharSequence appName = pm.getApplicationLabel(pm.getApplicationInfo(getContext()
                    .getPackageName(), 0));
            summary = String.format(getContext().getString(R.string.sidebar_share_this_app_body),
                    appName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found, share app name won't be included in share message", e);
        }

        ShareTextItemBean shareTextData = new ShareTextItemBean();
        shareTextData.setTitle(getContext().getString(R.string.sidebar_share_this_app_via));
        shareTextData.setSubject(getContext().getString(R.string.sidebar_share_this_app_subject));
        shareTextData.setSummary(summary);

        // Uses the store that installed the app or one found on the device; when none matches, the
        // Google store URL is used.
        AppStore store = AppStore.find(StoreDetect.detectInstallerOrAvailableAppStore(getContext()));

        if (store == null) {
            store = AppStore.GOOGLE; // Apps installed from APK should have a Share this app target
                                     // too
        }

        // We publish the web URL of the app store
        shareTextData.setURL(getContext().getString(R.string.sidebar_share_this_app_content,
                store.getWebUrl(getContext().getPackageName())));

        if (viewHost != null) {
            viewHost.showShareThisAppDialog(shareTextData);
        } else {
            Log.e(TAG,
                    "No sidebar view host is set, could not display the Share This App dialog");
        }

    }

    @Override
    @SuppressLint("NewApi")
    public void removeSection(int sectionId) {
        if (null == menu) {
            throw new IllegalStateException("menu is null");
        }

        SidebarMenuSection sec = menu.getSection(sectionId);
        if (null == sec) {
            throw new IllegalArgumentException("Can't find section with id " + sectionId);
        }

        // Rows are counted as menu items before the section. With 3 items before a 4-item section,
        // selection 9 moves to 5, selection 5 is cleared and selection 3 stays.
        int countBeforeRemovedSection = menu.getMenuItemsCountBeforeSection(sec);
        int itemsCountInRemovedSection = sec.getCount();
        int selectedIndex = sidebarListView.getCheckedItemPosition();

        if (selectedIndex > countBeforeRemovedSection + itemsCountInRemovedSection) {
            ListViewSelectionHelper.selectItem(sidebarListView, selectedIndex
                    - itemsCountInRemovedSection);
        } else if (selectedIndex > countBeforeRemovedSection) {
            ListViewSelectionHelper.deselectItem(sidebarListView);
        }

        // The checked row is adjusted before the section is removed, because both counts are read
        // from the menu while the section is still in it.
        menu.removeSection(sectionId);
        this.menuAdapter.notifyDataSetChanged();
    }

    @Override
    @SuppressLint("NewApi")
    public void addSection(SidebarMenuSection sec) {
        if (null == menu) {
            throw new IllegalStateException("menu is null");
        }
        if (null == sec) {
            throw new IllegalArgumentException("section must not be null");
        }

        // Section ID 0 is always added; any other ID is added only if the menu has no section with
        // that ID yet, so duplicates are silently skipped.
        if (sec.getSectionId() == 0
                || menu.getSection(sec.getSectionId()) == null) {
            menu.addSection(sec);
            // Counted after adding, so the position reflects where the section actually landed.
            // With 2 items before a 3-item section, selection 4 moves to 7.
            int countBeforeAddedSection = menu.getMenuItemsCountBeforeSection(sec);
            int itemsCountInRemovedSection = sec.getCount();
            int selectedIndex = sidebarListView.getCheckedItemPosition();

            if (selectedIndex > countBeforeAddedSection) {
                ListViewSelectionHelper.selectItem(sidebarListView, selectedIndex
                        + itemsCountInRemovedSection);
            }
            this.menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void removeMenuItem(int id) {
        if (null == menu) {
            throw new IllegalStateException("menu is null");
        }
        // A negative count means the ID was not found, and the method throws before changing
        // anything.
        int itemsCountBeforeRemovedItem = menu.getMenuItemsCountBeforeMenuItem(id);
        if (itemsCountBeforeRemovedItem < 0) {
            throw new IllegalArgumentException("Can't find menu item with id " + id);
        }

        // Deselect item if it the selected one
        int selectedIndex = sidebarListView.getCheckedItemPosition();

        // The removed item's row is taken as itemsCountBeforeRemovedItem. With 5 items before
        // it, selection 8 becomes 7, selection 5 is cleared, and selection 4 is untouched.
        if (selectedIndex > itemsCountBeforeRemovedItem) {
            ListViewSelectionHelper.selectItem(sidebarListView, selectedIndex - 1);
        } else if (selectedIndex == itemsCountBeforeRemovedItem) {
            ListViewSelectionHelper.deselectItem(sidebarListView);
        }

        menu.removeItem(id);
        this.menuAdapter.notifyDataSetChanged();
    }

    @Override
    @SuppressLint("NewApi")
    public void addMenuItemToSection(int sectionId, SidebarMenuItem menuItem) {
        if (null == menu) {
            throw new IllegalStateException("menu is null");
        }

        SidebarMenuSection sec = menu.getSection(sectionId);
        if (null == sec) {
            throw new IllegalArgumentException("Can't find section with id " + sectionId);
        }

        // Skip the item if the section already holds an item with the same ID
        if (menuItem.getItemId() != 0
                && sec.getItemIndex(menuItem.getItemId()) >= 0) {
            return;
        }

        int countBeforeAddedSection = menu.getMenuItemsCountBeforeSection(sec);
        sec.addItem(menuItem);
        // The row is the item's index inside the section after adding. With 4 items before the
        // section and row 1, selection 6 moves to 7, while selection 5 stays.
        int row = sec.getItemIndex(menuItem);
        int selectedIndex = sidebarListView.getCheckedItemPosition();

        if (selectedIndex > countBeforeAddedSection + row) {
            ListViewSelectionHelper.selectItem(sidebarListView, selectedIndex + 1);
        }
        this.menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void setSelectedItem(int itemId) {
        if (null == menu) {
            throw new IllegalStateException("menu is null");
        }

        // Stored before the lookup, so an ID not yet in the menu stays remembered and is selected
        // once it appears, for example after sub-items load.
        selectedItemId = itemId;

        // The count of items before the item is its list position; a negative result clears the
        // check instead.
        int itemsBefore = menu.getMenuItemsCountBeforeMenuItem(itemId);
        if (itemsBefore >= 0) {
            ListViewSelectionHelper.selectItem(sidebarListView, itemsBefore);
        } else {
            ListViewSelectionHelper.deselectItem(sidebarListView);
        }
    }

    @Override
    public void registerMenuItemAdapter(MenuItemAdapter adapter, int... customMenuIds) {
        if (null != adapter) {
            // With no IDs, the adapter goes under key 0. Repeated IDs replace the earlier adapter.
            // A negative ID throws after any earlier IDs in the same call have already been
            // stored; 0 is accepted.
            if (null == customMenuIds || customMenuIds.length == 0) {
                customMenuItemAdapters.put(0, adapter);
            } else {
                for (int lId : customMenuIds) {
                    if (lId < 0) {
                        throw new IllegalArgumentException("Custom menu IDs must be positive integers");
                    }
                    customMenuItemAdapters.put(lId, adapter);
                }
            }
        }
    }

    @Override
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @SuppressLint("NewApi")
    public int getSelectedPosition() {
        // Reads the list's checked position directly, so it reflects selection changes made by the
        // edit methods above.
        return sidebarListView.getCheckedItemPosition();
    }

    /*
     * Display the dimmer over the sidebar
     */
    protected void dimSidebar(boolean toDim) {
        // With the theme flag off, the dimmer stays hidden from onFinishInflate onward.
        if (!showDimmer) {
            return;
        }
        if (toDim) {
            // Made visible before the fade-in starts, so the 200 ms animation from transparent to
            // opaque is drawn.
            sidebarDimmer.setVisibility(View.VISIBLE);
            Animation anim = new AlphaAnimation(0.00f, 1.00f);
            anim.setDuration(200);
            anim.setFillAfter(true);
            sidebarDimmer.startAnimation(anim);
        } else {
            Animation anim = new AlphaAnimation(1.00f, 0.00f);
            anim.setDuration(200);
            anim.setFillAfter(true);
            sidebarDimmer.startAnimation(anim);
            sidebarDimmer.setVisibility(View.GONE);
        }
    }

    @Override
    public SidebarMenu getMenu() {
        return menu;
    }

    @Override
    public void resetSelected() {
        // Clears the list check and the sub-selection but not selectedItemId, so notifyMenuChanged
        // or a sub-menu load can select the remembered item again.
        ListViewSelectionHelper.deselectItem(sidebarListView);
        if (menu != null) {
            menu.clearSubSelectionIndex();
        }
    }

    /**
     * Handles accessory taps itself for expandable items with sub-items and forwards every other
     * tap to the host's listener.
     */
    private class SideBarMenuViewAccessoryClickListener implements
            OnMenuItemAccessoryClickListener {

        private OnMenuItemAccessoryClickListener remoteAccesoryListener = null;

        @Override
        public void onMenuItemAccessoryClick(SidebarMenuItem menuItem, View accessoryView) {
            // The built-in handling needs both the expandable flag and a non-empty sub-item list;
            // otherwise the tap goes to the remote listener, if one is set.
            if (menuItem.isExpandable() && !Util.isEmpty(menuItem.getSubItems())) {
                Analytics analytics = Analytics.getInstance();
                // A collapsed item is expanded and any other state is collapsed, each logged with
                // the matching expand flag.
                if (menuItem.getState() == SidebarMenuItem.UIState.COLLAPSED) {
                    analytics.logMenuItemExpandCollapseEvent(menuItem, true);
                    // The position of the tapped row (the row holding the accessory) and the
                    // current checked position determine where the selection lands after
                    // expanding or collapsing.
                    sidebarListView.expandItem(menuItem, menuItem.getSelectionAfter(
                            sidebarListView.getPositionForView(accessoryView),
                            sidebarListView.getCheckedItemPosition()));
                } else {
                    analytics.logMenuItemExpandCollapseEvent(menuItem, false);
                    // Collapsing uses the same selection calculation as expanding, so the checked
                    // row follows the item when its sub-rows disappear.
                    sidebarListView.collapseItem(menuItem, menuItem.getSelectionAfter(
                            sidebarListView.getPositionForView(accessoryView),
                            sidebarListView.getCheckedItemPosition()));
                }

            } else if (remoteAccesoryListener != null) {
                remoteAccesoryListener.onMenuItemAccessoryClick(menuItem, accessoryView);
            }
        }
    }

    /**
     * Sits between the list view and an optional host listener, so the remembered selection is
     * applied again first whenever sub-items arrive.
     */
    private class ChainedSubMenuItemsLoadedListener implements SubMenuItemsLoadedListener {

        private SubMenuItemsLoadedListener next;

        public void setNext(SubMenuItemsLoadedListener next) {
            this.next = next;
        }

        @Override
        public void onSubMenuItemsLoaded() {
            // Sub-items change the rows below their parent, so the remembered item's position is
            // looked up again before the host is told.
            if (selectedItemId != NO_ITEM_ID_SELECTED) {
                setSelectedItem(selectedItemId);
            }

            if (next != null) {
                next.onSubMenuItemsLoaded();
            }
        }
    }
}
