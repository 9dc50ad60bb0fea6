/*
 * Builds and hosts the sidebar menu view, loading the menu from an XML asset or raw resource when
 * the fragment's arguments name one. The static factories put a theme id, an optional apps
 * customization and the XML source into an arguments bundle, and onCreate reads them back. Each
 * public setter stores its value in a field and also forwards it to the menu view if that view
 * exists; onCreateView replays every stored value onto a freshly inflated view, so setters work
 * before and after the view is created. Lifecycle order matters: onAttach supplies the application
 * context that onCreate needs for XML loading, and onDestroy clears the themed context and
 * inflater so the next view creation rebuilds them.
 */
package com.yahoo.mobile.client.share.sidebar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yahoo.android.sharing.ShareDialogFragment;
import com.yahoo.android.sharing.ShareItemBean;
import com.yahoo.android.sharing.services.CopyToClipboardProvider;
import com.yahoo.mobile.client.share.sidebar.edit.EditModeFragment;
import com.yahoo.mobile.client.share.sidebar.edit.EditModeHandler;
import com.yahoo.mobile.client.share.sidebar.edit.impl.EditModeDialogFragment;
import com.yahoo.mobile.client.share.sidebar.edit.impl.EditModeHandlerWrapper;
import com.yahoo.mobile.client.share.sidebar.eyc.SidebarMenuDisplay;
import com.yahoo.mobile.client.share.sidebar.gui.ASidebarMenuView;
import com.yahoo.mobile.client.share.sidebar.gui.SidebarComponent;
import com.yahoo.mobile.client.share.sidebar.gui.SidebarMenuViewHost;
import com.yahoo.mobile.client.share.sidebar.util.SidebarStyleable;
import com.yahoo.mobile.client.share.sidebar.util.XmlMenuParser;
import com.yahoo.mobile.client.share.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Fragment hosting the sidebar menu view.
 */
public class SidebarMenuFragment extends Fragment implements SidebarComponent,
        SidebarMenuDisplay, SidebarMenuViewHost {
    /**
     * Argument keys; the XML keys below are private, so the public factories are the only way to
     * fill them.
     */
    public final static String ARG_APPS_CUSTOM = "appsCustom";
    public final static String ARG_THEME_ID = "themeId";

    // Where the menu XML is loaded from: an asset file name or a raw resource
    public enum SideBarDataType {
        STRING, RAW
    };

    public static final int THEME_LIGHT = R.style.Theme_Sidebar_Light;
    public static final int THEME_DARK = R.style.Theme_Sidebar_Dark;
    public static final int THEME_LIGHT_ACTION_BAR_OVERLAY = R.style.Theme_Sidebar_Light_ActionBarOverlay;
    public static final int THEME_DARK_ACTION_BAR_OVERLAY = R.style.Theme_Sidebar_Dark_ActionBarOverlay;
    /**
     * Used whenever the arguments carry no theme id, so a fragment built by newInstance(ctx)
     * resolves to THEME_LIGHT.
     */
    public static final int THEME_DEFAULT = THEME_LIGHT;

    /**
     * Tag used to find an edit-mode dialog that survived activity recreation; showEditModeDialog
     * shows its dialog under the same string.
     */
    private static final String EDIT_MODE_FRAGMENT_TAG = "editModeFragment";

    /**
     * The data type key is only written together with one of the two content keys, and only when
     * both the name and the content are present.
     */
    private static final String XML_DATATYPE_CONSTANT = "xmlDataType";
    private static final String XML_MENU_FILE_CONSTANT = "xmlMenuFile";
    private static final String XML_MENU_FILE_NAME_CONSTANT = "xmlMenuFileName";

    static final String TAG = "Sidebar";

    /**
     * Menu model, set either by setSidebarMenu or by XML parsing in onCreate; once the view
     * exists, getMenu reads the model from the view instead.
     */
    private SidebarMenu menu;
    private SidebarInterface sidebarLayout;
    /**
     * Non-null only after onCreateView; every forwarding method checks it first so that calls made
     * earlier only update the stored fields.
     */
    private ASidebarMenuView sidebarMenuFrame;

    /**
     * Starts as a new default customization and is replaced in onCreate only when the arguments
     * carry one; it is handed to the XML parser.
     */
    private AppsSectionCustomization appsSectionCustom = new AppsSectionCustomization();
    private AppsSectionCustomization partnerAppsSectionCustom = new AppsSectionCustomization();
    private OnAppClickListener appListener;
    private OnFooterClickListener footerListener;
    private OnMenuItemClickListener menuItemListener;
    private OnMenuItemLongClickListener menuItemLongClickListener;
    private OnMenuItemAccessoryClickListener menuItemAccessoryListener;
    private SubMenuItemsLoadedListener subMenuItemsLoadedListener;
    private Context appContext;
    private EditModeHandler editModeHandler;
    private boolean identityMenuEnabled;
    /**
     * Default gravity applied to the view in onCreateView unless setGravity has run.
     */
    private int gravity = Gravity.START;
    private OnViewCreatedListener mOnViewCreatedListener = null;

    /**
     * Adapter and ids held by registerMenuItemAdapter when no view exists yet; a later call before
     * view creation overwrites the earlier pair.
     */
    private MenuItemAdapter customMenuItemAdapter;
    private int[] customMenuItemIds;

    // Two-step initialization: obtain the themed context and the themed inflater
    Context themedContext;
    /**
     * Both fields are built together in initThemedContextAndInflater and cleared together in
     * onDestroy.
     */
    LayoutInflater inflater;

    /**
     * Written under the "selected" key in onSaveInstanceState when no view exists.
     */
    public static final int NO_ITEM_ID_SELECTED = -1;

    /**
     * Create a new instance with default theme.
     * @param ctx Current context
     * @return A new instance of the fragment
     */
    public static SidebarMenuFragment newInstance(Context ctx) {
        // Chain: default theme, then an empty AppsSectionCustomization, then no XML file name, so
        // the bundle holds only the theme id and the customization.
        return newInstance(ctx, THEME_DEFAULT);
    }

    /**
     * Create a new instance with the specified theme.
     * @param ctx Current context
     * @param themeId Theme id.  Currently defined in {@link SidebarMenuFragment#THEME_LIGHT} and {@link SidebarMenuFragment#THEME_DARK}.
     * @return A new instance of the fragment
     */
    public static SidebarMenuFragment newInstance(Context ctx, int themeId) {
        AppsSectionCustomization appsCustom = new AppsSectionCustomization();
        return newInstance(ctx, themeId, appsCustom);
    }

    public static SidebarMenuFragment newInstance(Context ctx, int themeId, AppsSectionCustomization appsCustom) {
        return newInstance(ctx, themeId, appsCustom, null);
    }
    
    /**
     * The file name is an asset path; it is stored under the file-name key with data type STRING.
     */
    public static SidebarMenuFragment newInstance (Context ctx, int themeId, AppsSectionCustomization appsCustom, String xmlMenuFileName) {
        SidebarMenuFragment frag = new SidebarMenuFragment();
        Bundle args = createBundle(ctx, themeId, appsCustom, xmlMenuFileName);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The int is stored under the resource key with the caller's data type; onCreate opens it only
     * when that type is RAW, since the STRING branch reads only the file name.
     */
    public static SidebarMenuFragment newInstance(Context ctx, int themeId, AppsSectionCustomization appsCustom, int xmlRes, SideBarDataType xmlDataType) {
        SidebarMenuFragment frag = new SidebarMenuFragment();
        Bundle args = createBundle(ctx, themeId, appsCustom, xmlRes, xmlDataType);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Delegates to the three-argument variant below, which passes a null customization, so the
     * bundle has no ARG_APPS_CUSTOM key and the field keeps its default.
     */
    public static SidebarMenuFragment newInstance (Context ctx, String xmlMenuFileName) {
        return SidebarMenuFragment.newInstance(ctx, THEME_DEFAULT, xmlMenuFileName);
    }

    /**
     * Static utility method for rendering a menu based on a XML resource file, with the default theme.
     * @param ctx Current context
     * @param xmlRes Raw resource id of the menu XML
     * @param xmlDataType Source type of the menu XML
     * @return A new instance of the fragment
     */
    public static SidebarMenuFragment newInstance(Context ctx, int xmlRes, SideBarDataType xmlDataType) {
        // Delegates to the four-argument variant below, which also passes a null customization.
        return SidebarMenuFragment.newInstance(ctx, THEME_DEFAULT, xmlRes, xmlDataType);
    }

    public static SidebarMenuFragment newInstance (Context ctx, int themeId, String xmlMenuFileName) {
        SidebarMenuFragment frag = new SidebarMenuFragment();
        Bundle args = createBundle(ctx, themeId, null, xmlMenuFileName);
        frag.setArguments(args);
        return frag;
    }

    public static SidebarMenuFragment newInstance (Context ctx, int themeId, int xmlRes, SideBarDataType xmlDataType) {
        SidebarMenuFragment frag = new SidebarMenuFragment();
        Bundle args = createBundle(ctx, themeId, null, xmlRes, xmlDataType);
        frag.setArguments(args);
        return frag;
    }


    protected static Bundle createBundle(Context ctx, int themeId, AppsSectionCustomization appsCustom, String xmlMenuFileName) {
        return createBundlePrivate(ctx, themeId, appsCustom, SidebarMenuFragment.XML_MENU_FILE_NAME_CONSTANT, xmlMenuFileName, SideBarDataType.STRING);
    }

    protected static Bundle createBundle(Context ctx, int themeId, AppsSectionCustomization appsCustom, int xmlFile, SideBarDataType xmlDataType) {
        return createBundlePrivate(ctx, themeId, appsCustom, SidebarMenuFragment.XML_MENU_FILE_CONSTANT, xmlFile, xmlDataType);
    }

    /**
     * The content is typed Serializable so a String name and a boxed int id share one path;
     * onCreate reads them back with getString and getInt under their separate keys.
     */
    private static Bundle createBundlePrivate(Context ctx, int themeId, AppsSectionCustomization appsCustom, String xmlResName, Serializable xmlResContent, SideBarDataType xmlDataType) {
        Bundle args = new Bundle();
        args.putInt(ARG_THEME_ID, themeId);
        // A null customization is left out of the bundle, so onCreate keeps the field's default
        // instead of reading null.
        if (appsCustom != null) {
            args.putParcelable(ARG_APPS_CUSTOM, appsCustom);
        }
        // All four conditions must hold, otherwise no XML keys are written and onCreate skips
        // parsing; for example, a null or empty file name stores only the theme id and
        // customization.
        if (xmlDataType != null && xmlResName != null && !xmlResName.isEmpty() && xmlResContent != null) {
            args.putSerializable(XML_DATATYPE_CONSTANT, xmlDataType);
            args.putSerializable(xmlResName, xmlResContent);
        }

        return args;

    }

    @Override
    public Context getThemedContext () {
        return this.themedContext;
    }

    @Override
    public LayoutInflater getThemedLayoutInflater() {
        return this.inflater;
    }

    @Override
    public void setSidebarMenu(SidebarMenu menu) {
        // The field is kept even when the view exists, so getMenu before view creation and the
        // next onCreateView both see the new menu.
        this.menu = menu;
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.setSidebarMenu(menu);
        }
        
        // Lets an edit-mode dialog restored after recreation pick up sections from the new menu.
        initializeEditModeFragmentAfterConfigurationChange();
    }
    
    @Override
    public void notifyMenuChanged() {
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.notifyMenuChanged();
        }
        
        initializeEditModeFragmentAfterConfigurationChange();
    }

    @Override
    public void setSidebarLayout(SidebarInterface sidebarLayout) {
        this.sidebarLayout = sidebarLayout;
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.setSidebarLayout(sidebarLayout);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was created through a factory; getArguments is dereferenced without
        // a null check.
        final Bundle bundle = getArguments ();
        
        if (bundle.containsKey(SidebarMenuFragment.ARG_APPS_CUSTOM)) {
            this.appsSectionCustom = (AppsSectionCustomization) bundle.getParcelable(SidebarMenuFragment.ARG_APPS_CUSTOM);
        }
        
        String xmlMenuFileName = bundle.getString(SidebarMenuFragment.XML_MENU_FILE_NAME_CONSTANT);
        // -1 marks "no raw resource" in both the condition and the RAW branch below.
        int xmlMenuFile = bundle.getInt(SidebarMenuFragment.XML_MENU_FILE_CONSTANT, -1);
        SideBarDataType xmlResType = (SideBarDataType) bundle.getSerializable(SidebarMenuFragment.XML_DATATYPE_CONSTANT);

        boolean xmlPullParserError = false;
        try {
            // Parsing is attempted only when some XML source and its data type are present;
            // otherwise this.menu stays whatever setSidebarMenu put there.
            if ((!Util.isEmpty(xmlMenuFileName) || xmlMenuFile != -1) && xmlResType != null) {
                XmlMenuParser parser = new XmlMenuParser();
                InputStream in = null;
                // The inner try closes the stream in finally whether parsing succeeds or throws.
                try {
                switch (xmlResType) {
                    case STRING:
                        if (!Util.isEmpty(xmlMenuFileName)) {
                            in = appContext.getAssets().open(xmlMenuFileName);
                        }
                        break;
                    case RAW:
                        if (xmlMenuFile != -1) {
                            in = appContext.getResources().openRawResource(xmlMenuFile);
                        }
                        break;
                }
                if (xmlPullParserError && in == null) {
                    throw new XmlPullParserException("Can't use an XML resource for now, the loader is broken. Unimplemented");
                } else if (in != null && !xmlPullParserError) {
                    // The parsed menu replaces any menu set earlier; the apps customization is
                    // passed so the parser can apply it.
                    this.menu = parser.parse(in, appContext, this.appsSectionCustom);
                }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "XML Parser failure. Activating default behaviour.");
        } catch (IOException e) {
            Log.e(TAG, "Input/Output failure parsing the Menu spec. Activating default behaviour.");
        }        
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Held as the application context, so it outlives the activity passed here.
        appContext = activity.getApplicationContext();
    }

    /**
     * Lazily creates the themed context and the themed inflater.
     * @param defaultInflater The default layout inflater to be used (this caller's activity's). If null and the
     * themed inflater is yet not defined, the parent activity's inflater will be used.
     * @return True if success
     */
    private boolean initThemedContextAndInflater(LayoutInflater defaultInflater) {
        // Rebuilds only when either piece is missing, so repeated view creation reuses one themed
        // context until onDestroy clears it.
        if ((this.themedContext == null) || (this.inflater == null)) {

            int themeId = getThemeIdFromArguments ();

            // When no inflater is given, the activity's inflater is used; without an activity
            // nothing is built and false is returned.
            if (defaultInflater == null) {
                if (this.getActivity() == null) {
                    return false;
                }
                defaultInflater = LayoutInflater.from(getActivity());
            }

            // Wrapping the inflater's context applies the sidebar theme from the arguments, and
            // cloneInContext makes layouts inflated through this.inflater pick up that theme.
            this.themedContext = new ContextThemeWrapper(defaultInflater.getContext(), themeId);
            this.inflater = defaultInflater.cloneInContext(this.themedContext);
        }

        return true;
    }

    public void setOnViewCreatedListener(OnViewCreatedListener listener) {
        mOnViewCreatedListener = listener;
    }

    @SuppressLint("NewAPI")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passes the framework's inflater, so the themed context wraps its context.
        initThemedContextAndInflater(inflater);

        if (this.menu == null) {
            Log.w(TAG, "Menu object should be set at this point!");
        }
        // Restores menu state saved by onSaveInstanceState; a restored fragment with no menu yet
        // skips this.
        if (savedInstanceState != null) {
            if (this.menu != null) {
                this.menu.restoreState(savedInstanceState);
            }
            savedInstanceState.getBoolean("signedIn");
        }

        // Adds a default tools section, with all five flags set, only when the menu lacks one.
        if (this.menu != null && this.menu.getToolsSection() == null) {
            this.menu.addDefaultToolsSection(themedContext, new boolean[]{true, true, true, true, true});
        }

        // Inflated with the themed inflater and no parent; the view host is set before the menu so
        // the view can reach the themed context through this fragment.
        this.sidebarMenuFrame = (ASidebarMenuView) this.inflater.inflate(R.layout.sidebar_menu, null);
        this.sidebarMenuFrame.setViewHost(this);
        this.sidebarMenuFrame.setSidebarMenu(this.menu);
        this.sidebarMenuFrame.setOnMenuItemAccessoryClickListener(this.menuItemAccessoryListener);
        this.sidebarMenuFrame.setSidebarLayout(this.sidebarLayout);
        this.sidebarMenuFrame.setEditModeHandler(this.editModeHandler);
        this.sidebarMenuFrame.setGravity(gravity);
        this.sidebarMenuFrame.setOnAppClickListener(this.appListener);
        this.sidebarMenuFrame.setOnFooterClickListener(this.footerListener);
        this.sidebarMenuFrame.setOnMenuItemClickListener(this.menuItemListener);
        this.sidebarMenuFrame.setOnMenuItemLongClickListener(this.menuItemLongClickListener);
        this.sidebarMenuFrame.setSubMenuItemsLoadedListener(subMenuItemsLoadedListener);
        // The pending adapter is replayed only when at least one id was registered.
        if (customMenuItemAdapter != null) {
            if (customMenuItemIds != null && customMenuItemIds.length > 0) {
                this.sidebarMenuFrame.registerMenuItemAdapter(customMenuItemAdapter, customMenuItemIds);
            }
        }

        // Top padding grows by the system status bar height only when the listener reports both
        // translucency padding and system-window fitting.
        if (mOnViewCreatedListener != null && mOnViewCreatedListener.needsSidebarTranslucencyPadding() && mOnViewCreatedListener.fitsSystemWindows()) {
            int internalTopPadding = this.sidebarMenuFrame.getPaddingTop();
            // Looks up the platform dimension by name; a result of 0 means it was not found and
            // the padding is left as is. Example: top padding 8 px with a 24 px status bar gives
            // 32 px.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                internalTopPadding += getResources().getDimensionPixelSize(resourceId);
            }
            this.sidebarMenuFrame.setInternalPaddings(
                    this.sidebarMenuFrame.getPaddingLeft(),
                    internalTopPadding,
                    this.sidebarMenuFrame.getPaddingRight(),
                    this.sidebarMenuFrame.getPaddingBottom()
            );
        }

        return this.sidebarMenuFrame;
    }

    @Override
    public void onDestroy() {
        // Cleared so a new instance of the view is inflated with a fresh themed context.
        this.themedContext = null;
        this.inflater = null;

        super.onDestroy();
    }

    public void setFitsSystemWindows(boolean value) {
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.setFitsSystemWindows(value);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Runs once the activity exists, so a dialog restored by the fragment manager after
        // recreation regains the menu and handler it cannot keep across recreation.
        initializeEditModeFragmentAfterConfigurationChange();
    }
    
    private void initializeEditModeFragmentAfterConfigurationChange() {
        // Needs both a menu to restore from and an attached activity to reach the fragment
        // manager.
        if (this.menu == null || getActivity() == null) {
            return;
        }
        
        EditModeDialogFragment editModeFragment =
                (EditModeDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(EDIT_MODE_FRAGMENT_TAG);
        if (editModeFragment != null) {
            // Rebinds the existing dialog to the current menu and the current wrapped handler
            // rather than creating a new dialog.
            editModeFragment.restoreSectionFromNewMenu(this.menu);
            editModeFragment.setHandler(this.editModeHandler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.sidebarMenuFrame != null) {
            // Refreshes the view on every resume so changes made while paused are shown.
            this.sidebarMenuFrame.notifyMenuChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void showEditModeDialog(final SidebarMenuSection section) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("editModeFragment");
        // Removing any previous dialog with the same tag in the same transaction keeps at most one
        // edit-mode dialog.
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        int themeId = getThemeIdFromArguments ();
        // The dialog uses the same theme id as this fragment's arguments.
        EditModeDialogFragment editModeFragment = EditModeDialogFragment.newInstance(themeId);
        editModeFragment.setSection(section);
        editModeFragment.setHandler(editModeHandler);

        // show adds the dialog under the tag that
        // initializeEditModeFragmentAfterConfigurationChange searches for, and commits the
        // transaction.
        editModeFragment.show(ft, "editModeFragment");
    }

    @Override
    public void showShareThisAppDialog(ShareItemBean shareItemBean) {
        // The share dialog's theme is read from the sidebarShareTheme attribute of the themed
        // context, so it follows the sidebar theme.
        ShareDialogFragment shareFragment = ShareDialogFragment.newInstance(shareItemBean,
                SidebarStyleable.getResourceId(getThemedContext(), R.styleable.SidebarTheme_sidebarShareTheme));
        shareFragment.registerServiceProvider(new CopyToClipboardProvider());
        shareFragment.show(getFragmentManager(), "share_fragment");
    }

    private int getThemeIdFromArguments () {

        final Bundle bundle = getArguments();
        // Falls back to THEME_DEFAULT when there are no arguments or the key is absent.
        return (bundle != null)
                ? bundle.getInt(ARG_THEME_ID, SidebarMenuFragment.THEME_DEFAULT)
                : SidebarMenuFragment.THEME_DEFAULT;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.menu != null) {
            this.menu.saveState(outState);
        }
        // Saves the view's selected position, or -1 when there is no view.
        outState.putInt("selected", (this.sidebarMenuFrame != null) ?
                this.sidebarMenuFrame.getSelectedPosition() : NO_ITEM_ID_SELECTED);
    }

    /**
     * Null until onCreateView has run.
     */
    public ASidebarMenuView getSidebarMenuView() {
        return sidebarMenuFrame;
    }

    @Override
    public void setBadgeTextFor(int itemId, String badgeText) {
        // Badge and accessory changes reach only an existing view; unlike the listeners, they are
        // not stored for later view creation.
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.setBadgeTextFor(itemId, badgeText);
        }

    }

    @Override
    public void setAccessoryIconFor(int itemId, Drawable accessory) {
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.setAccessoryIconFor(itemId, accessory);
        }

    }

    @Override
    public void setAccessoryIconFor(int itemId, int res) {
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.setAccessoryIconFor(itemId, res);
        }

    }

    @Override
    public void clearAccessoryIconFor(int itemId) {
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.clearAccessoryIconFor(itemId);
        }

    }

    @Override
    public void clearBadgeTextFor(int itemId) {
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.clearBadgeTextFor(itemId);
        }

    }

    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        // Stored so onCreateView can attach it to a view created later.
        this.menuItemListener = listener;
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.setOnMenuItemClickListener(listener);
        }

    }

    @Override
    public void setOnFooterClickListener(OnFooterClickListener listener) {
        this.footerListener = listener;
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.setOnFooterClickListener(listener);
        }
    }

    @Override
    public OnMenuItemClickListener getOnMenuItemClickListener() {
        return menuItemListener;
    }

    @Override
    public void setOnMenuItemLongClickListener(OnMenuItemLongClickListener listener) {
        this.menuItemLongClickListener = listener;
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.setOnMenuItemLongClickListener(listener);
        }
    }

    @Override
    public void setOnAppClickListener(OnAppClickListener listener) {
        this.appListener = listener;
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.setOnAppClickListener(listener);
        }
    }

    @Override
    public void setOnMenuItemAccessoryClickListener(OnMenuItemAccessoryClickListener listener) {
        this.menuItemAccessoryListener = listener;
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.setOnMenuItemAccessoryClickListener(listener);
        }
    }

    @Override
    public void setSubMenuItemsLoadedListener(SubMenuItemsLoadedListener listener) {
        this.subMenuItemsLoadedListener = listener;
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.setSubMenuItemsLoadedListener(listener);
        }
    }

    @Override
    public void setEditModeHandler(final EditModeHandler editModeHandler) {
        // A null handler clears the field, and it is forwarded to the view as null.
        if (editModeHandler == null) {
            this.editModeHandler = null;
        } else {
            // The wrapper refreshes the menu when edit mode exits, before the wrapped handler's
            // own onEditModeExited runs.
            this.editModeHandler = new EditModeHandlerWrapper(editModeHandler) {
                @Override
                public void onEditModeExited(final EditModeFragment editMode) {
                    SidebarMenuFragment.this.notifyMenuChanged();
                    super.onEditModeExited(editMode);
                }
            };
        }
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.setEditModeHandler(this.editModeHandler);
        }
    }

    @Override
    public void scrollToTop() {
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.scrollToTop();
        }
    }
    @Override
    public void removeSection(int sectionId) {
        // Section and item changes go only to an existing view and are dropped when there is none.
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.removeSection(sectionId);
        }

    }
    @Override
    public void addSection(SidebarMenuSection section) {
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.addSection(section);
        }

    }
    @Override
    public void removeMenuItem(int itemId) {
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.removeMenuItem(itemId);
        }

    }
    @Override
    public void addMenuItemToSection(int sectionId, SidebarMenuItem menuItem) {
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.addMenuItemToSection(sectionId, menuItem);
        }

    }

    @Override
    public void setSelectedItem(int itemId) {
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.setSelectedItem(itemId);
        }

    }

    @Override
    public void registerMenuItemAdapter(MenuItemAdapter adapter, int... ids) {
        // With a view the adapter is registered at once; otherwise it is held for onCreateView.
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.registerMenuItemAdapter(adapter, ids);
        } else {
            this.customMenuItemAdapter = adapter;
            this.customMenuItemIds = ids;
        }

    }

    public int getGravity () {
        return this.gravity;
    }

    @Override
    public void setGravity (int gravity) {
        this.gravity = gravity;
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.setGravity(gravity);
        }
    }

    @Override
    public SidebarMenu getMenu() {
        // Prefers the view's menu once the view exists, since edits made through the view act on
        // it; before that, returns the stored field.
        return (this.sidebarMenuFrame != null) ? this.sidebarMenuFrame.getMenu() : this.menu;
    }

    @Override
    public void resetSelected() {
        if (this.sidebarMenuFrame != null) {
            this.sidebarMenuFrame.resetSelected();
        }

    }

    @Override
    public SidebarInterface getSidebarLayout() {
        // Returns null before the view exists even if setSidebarLayout stored a layout, unlike
        // getMenu, which falls back to the field.
        return (this.sidebarMenuFrame != null) ? this.sidebarMenuFrame.getSidebarLayout() : null;
    }
}
