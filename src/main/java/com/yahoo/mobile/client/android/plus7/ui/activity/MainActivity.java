/*
 * Runs the app's main screen. Three tabs swap fragments in the main content container, a drawer
 * sidebar offers navigation, settings and legal links, and the toolbar carries cast, search,
 * refresh and parental-lock actions. Incoming intents from onCreate and onNewIntent pass through
 * handleIntent, which routes them to the live channel, browse list or search handlers. The sidebar
 * is built in onPostCreate, after onCreate has created the tabs, and its genre section is rebuilt
 * from dataModel on an io thread. Event-bus delivery runs from onStart to onStop, and the cast
 * state listener from onResume to onPause.
 */
package com.yahoo.mobile.client.android.plus7.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.yahoo.mobile.client.android.plus7.Config;
import com.yahoo.mobile.client.android.plus7.BuildConfig;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.database.DataModel;
import com.yahoo.mobile.client.android.plus7.event.BrowseAllTabEvent;
import com.yahoo.mobile.client.android.plus7.event.DismissSnackbarEvent;
import com.yahoo.mobile.client.android.plus7.event.FullScreenEvent;
import com.yahoo.mobile.client.android.plus7.event.HomeTabEvent;
import com.yahoo.mobile.client.android.plus7.event.LiveTabEvent;
import com.yahoo.mobile.client.android.plus7.event.LogEvent;
import com.yahoo.mobile.client.android.plus7.event.RefreshEvent;
import com.yahoo.mobile.client.android.plus7.event.ShowSnackbarEvent;
import com.yahoo.mobile.client.android.plus7.event.ShowlistUpdatedEvent;
import com.yahoo.mobile.client.android.plus7.model.BrowseAllCategory;
import com.yahoo.mobile.client.android.plus7.notification.NotificationSettings;
import com.yahoo.mobile.client.android.plus7.notification.Plus7RegistrationIntentService;
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;
import com.yahoo.mobile.client.android.plus7.ui.dialogs.FeedbackDialogFragment;
import com.yahoo.mobile.client.android.plus7.ui.dialogs.RegionSettingsDialogFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.BrowseAllListFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.HomeScreenFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.LiveVideoFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.ShowListFragment;
import com.yahoo.mobile.client.android.plus7.ui.view.CustomFontTextView;
import com.yahoo.mobile.client.android.plus7.util.LocationHelper;
import com.yahoo.mobile.client.android.plus7.util.NielsenHelper;
import com.yahoo.mobile.client.android.plus7.util.NotificationUtil;
import com.yahoo.mobile.client.android.plus7.util.ParentalLockUtil;
import com.yahoo.mobile.client.android.plus7.util.UserInterfaceUtil;
import com.yahoo.mobile.client.share.sidebar.AppInfo;
import com.yahoo.mobile.client.share.sidebar.AppManager;
import com.yahoo.mobile.client.share.sidebar.AppsSectionCustomization;
import com.yahoo.mobile.client.share.sidebar.FooterPopupMenuItem;
import com.yahoo.mobile.client.share.sidebar.OnAppClickListener;
import com.yahoo.mobile.client.share.sidebar.OnFooterClickListener;
import com.yahoo.mobile.client.share.sidebar.OnMenuItemClickListener;
import com.yahoo.mobile.client.share.sidebar.SidebarInterface;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuFragment;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuSection;
import com.yahoo.mobile.client.share.ymobileminibrowser.YMobileMiniBrowserActivity;
import com.yahoo.yadsdk.util.YAdSettings;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity
{
	/**
	 * Intent action that isDeepLinking counts as a deep link even when the intent carries no data.
	 */
	public static final String ACTION_ADD_TO_WATCHLIST = "com.yahoo.mobile.client.android.plus7.ADD_TO_WATCHLIST";
	/**
	 * Intent action that handleIntent, when the intent has data, sends to handleBrowserViewIntent.
	 */
	public static final String ACTION_FORWARD = "com.yahoo.mobile.client.android.plus7.FORWARD";
	/**
	 * onSaveInstanceState writes 0 under this key; onRestoreInstanceState does not read it back.
	 */
	private static final String KEY_SELECTED_NAVIGATION_INDEX = "SelectedNavigationIndex";
	/**
	 * Request code that onRequestPermissionsResult matches before it handles the location
	 * permission answer.
	 */
	public static final int MY_PERMISSIONS_REQUEST_ACCESS_LOCATION = 5664;
	public static final int OPTOUT_REQUEST = 300;
	public static final String keyOptResult = "OPTOUT_RESULT";
	/**
	 * Request code passed to the Play Services resolution dialog shown by checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	protected View container; // anchor view for snackbars
	/**
	 * Filled by the getComponent().inject call in onCreate; reloadSidebarGenreSection reads genres
	 * from it on an io thread.
	 */
	@Inject DataModel dataModel;
	/**
	 * Null until setSidebarLayout runs in onPostCreate, so onConfigurationChanged and
	 * onOptionsItemSelected check it before use.
	 */
	private ActionBarDrawerToggle drawerToggle;
	@Inject EventBus eventBus;
	/**
	 * The three tabs are created in setupTabs, and the tab listener tells them apart by reference
	 * with ==, so these exact instances must stay the ones added to tabLayout.
	 */
	protected TabLayout.Tab homeTab;
	protected TabLayout.Tab liveTab;
	protected TabLayout.Tab browseTab;
	private CastContext mCastContext;
	/**
	 * Created in setupCast but only registered on mCastContext between onResume and onPause.
	 */
	private CastStateListener mCastStateListener;
	private IntroductoryOverlay mIntroductoryOverlay;
	private SearchView mSearchView;
	/**
	 * Set in onCreateOptionsMenu, so it stays null until the options menu exists;
	 * showIntroductoryOverlay checks for that.
	 */
	private MenuItem mediaRouteMenuItem;
	/**
	 * Null until onCreateOptionsMenu runs, which is why the search handling checks it before
	 * collapsing the search item.
	 */
	private Menu mMenu = null;
	/**
	 * Assigned in createSidebarMenuFragment during onPostCreate; the preference listener and
	 * onShowListFetched use it directly.
	 */
	private SidebarMenuFragment menuFrag;
	@Inject NotificationSettings notification;
	/**
	 * Reacts only to the PARENTAL_LOCK_CODE key. Invalidating the options menu makes
	 * onCreateOptionsMenu run again and re-toggle the parental lock item, and the sidebar badge is
	 * set or cleared to match the new lock state.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener onParentalLockChange = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if ("PARENTAL_LOCK_CODE".equals(key)) {
				invalidateOptionsMenu();
				if (ParentalLockUtil.isParentalLockActive(MainActivity.this)) {
					menuFrag.setBadgeTextFor(R.id.sidebar_parental_lock_item, getResources().getString(R.string.enabled));
				} else {
					menuFrag.clearBadgeTextFor(R.id.sidebar_parental_lock_item);
				}
			}
		}
	};
	private SidebarInterface sidebarLayout;
	/**
	 * Holds the last snackbar shown, so a later DismissSnackbarEvent can dismiss it.
	 */
	private Snackbar snackbar;
	private TabLayout tabLayout;
	private Toolbar toolbar;
	/**
	 * Set by the first back press at the root, then cleared by a delayed runnable 2000 ms later;
	 * see onBackPressed.
	 */
	boolean backKeyPressedOnce = false;

	public MainActivity() {
	}
	
	public void onCreate(Bundle savedInstanceState) {
		// Records the launcher start time for the performance trace before any other startup work.
		AppStartTrace.setLauncherActivityOnCreateTime(MainActivity.class.getName());
		super.onCreate(savedInstanceState);
		// Injection must come before setupGCM, which reads notification, and before handleIntent,
		// which posts to eventBus.
		getComponent().inject(this);
		boolean isTablet = UserInterfaceUtil.isTablet(getApplicationContext());
		// Tablets are locked to sensor landscape and other devices to sensor portrait.
		if (isTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		setContentView(R.layout.activity_main);
		setupTabs();
		setupGCM();
		setupCast();
		HashMap<String, String> adSettings = new HashMap<>();
		adSettings.put("enableSSL", "true");
		YAdSettings.getInstance().changeSettings(adSettings);
		Plus7SharedPreferences.registerOnSharedPreferenceChangeListener(this, onParentalLockChange);
		// Runs last because the live-channel path selects liveTab, which setupTabs has only just
		// created.
		handleIntent(getIntent());
	}

	private void setupCast() {
		mCastStateListener = new CastStateListener() {
            public void onCastStateChanged(int newState) {
                // Every cast state except NO_DEVICES_AVAILABLE tries to show the overlay;
                // showIntroductoryOverlay itself skips it when the route button isn't visible.
                if (newState != CastState.NO_DEVICES_AVAILABLE) {
                    showIntroductoryOverlay();
                } 
            }
        };
        mCastContext = CastContext.getSharedInstance(this);
	}

	private void setupTabs() {
		container = findViewById(R.id.container);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
        toolbar.setLogo(R.drawable.ic_logo);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        homeTab = tabLayout.newTab().setText(getString(R.string.menu_featured));
        browseTab = tabLayout.newTab().setText(getString(R.string.menu_browse));
        liveTab = tabLayout.newTab().setText(getString(R.string.menu_live));
        // The listener is set before any tab is added. TabLayout selects the first tab added to an
        // empty layout, so the addTab(homeTab) call below already runs onTabSelected and loads the
        // home fragment.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				// Only the browse tab reacts to reselection. Running the selection again pops the
				// whole back stack, which returns browse to its root list after a drill-down;
				// reselecting home or live does nothing.
				if (tab == browseTab) {
					onTabSelected(tab);
				}
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				FragmentManager fm = getSupportFragmentManager();
				try {
				// A null name with POP_BACK_STACK_INCLUSIVE pops every entry. Any exception is
				// ignored so that a failed pop doesn't stop the tab switch.
				fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				} catch (Exception e) {}
				if (tab == homeTab) {
					String name = HomeScreenFragment.class.getName();
					// Fragments are looked up by their class name as tag and reused. A replace is
					// committed only when the fragment isn't added, so selecting a tab whose
					// fragment is already showing changes nothing.
					Fragment frag = fm.findFragmentByTag(name);
					if (frag == null) {
						frag = HomeScreenFragment.newInstance();
					}
					if (!frag.isAdded()) {
						fm.beginTransaction().replace(R.id.main_content, frag, name).commit();
					}
				} else if (tab == browseTab) {
					String name = BrowseAllListFragment.class.getName();
					Fragment frag = fm.findFragmentByTag(name);
					if (frag == null) {
						frag = BrowseAllListFragment.newInstance();
					}
					if (!frag.isAdded()) {
						fm.beginTransaction().replace(R.id.main_content, frag, name).commit();
					}
				} else if (tab == liveTab) {
					String name = LiveVideoFragment.class.getName();
					Fragment frag = fm.findFragmentByTag(name);
					if (frag == null) {
						frag = LiveVideoFragment.Companion.newInstance();
					}
					if (!frag.isAdded()) {
						fm.beginTransaction().replace(R.id.main_content, frag, name).commit();
					}
				}
			}
		});
        tabLayout.addTab(homeTab);
        tabLayout.addTab(browseTab);
        tabLayout.addTab(liveTab);
	}
	
/**
 * Registration starts only when Play Services are available and the notification settings report
 * no earlier registration, so it doesn't run again once registered.
 */
private void setupGCM()
{
		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
	if (checkPlayServices()) 
	{
		if (!notification.isRegistered()) 
		{
				// Start IntentService to register this application with GCM.
        Intent intent = new Intent(this, Plus7RegistrationIntentService.class);
        startService(intent);
			}
		}
	}

	/**
	 * Inflates the tab item with a null parent, so the layout params are set by hand before the
	 * text is applied.
	 */
	private CustomFontTextView getTabView(LayoutInflater inflater, String value) {
		CustomFontTextView tabView = (CustomFontTextView) inflater.inflate(R.layout.actionbar_tab_item, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1); // match parent in both directions
		tabView.setLayoutParams(layoutParams);
		tabView.setText(value);
		return tabView;
	}

protected void onPostCreate(Bundle savedInstanceState) 
{
	super.onPostCreate(savedInstanceState);
	// setSidebarLayout must run first: it creates drawerToggle, which syncState then uses.
	setSidebarLayout();
	createSidebarMenuFragment();
	drawerToggle.syncState();
	// Requests a fresh showlist for this screen's endpoint path each time the activity is created.
	dataController.fetchShowlist("", getEndpointPath());
}

private void setSidebarLayout()
{
  sidebarLayout = (SidebarInterface) findViewById(R.id.sidebar_layout);
	// The sidebar_layout view has to be both a SidebarInterface and a DrawerLayout; the cast
	// throws ClassCastException otherwise.
	DrawerLayout drawerLayout = DrawerLayout.class.cast(sidebarLayout);
	drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open,
			R.string.drawer_close) {
		// The open and close overrides don't call super, so the toggle's own handlers for those
		// events are skipped; only the slide is passed on to animate the icon.
		public void onDrawerClosed(View view) 
		{
		}

		public void onDrawerOpened(View drawerView) 
		{
		}

		public void onDrawerSlide(View drawerView, float slideOffset) 
		{
			super.onDrawerSlide(drawerView, slideOffset);
		}
	};
	drawerLayout.setDrawerListener(drawerToggle);
}

private void createSidebarMenuFragment()
{
	Log.e("TAG", "createSidebarMenuFragment");
	int themeId = SidebarMenuFragment.THEME_DARK;
	AppsSectionCustomization customization = new AppsSectionCustomization();
	// Builds the sidebar menu with the dark theme from the menu.xml definition.
	menuFrag = SidebarMenuFragment.newInstance(this, themeId, "menu.xml");
	menuFrag.setOnMenuItemClickListener(new SidebarMenuItemClickListener());
	menuFrag.setOnFooterClickListener(new OnFooterClickListener() {
		public void onFooterItemClick(FooterPopupMenuItem footerPopupMenuItem) {
			String url = footerPopupMenuItem.getUrl();
			// Footer items with a null or empty URL are ignored.
			if (!TextUtils.isEmpty(url)) {
				Intent browseIntent = YMobileMiniBrowserActivity.getIntent(MainActivity.this, url);
				startActivity(browseIntent);
			}
		}
	});
	menuFrag.setOnAppClickListener(new OnAppClickListener() {
		public void onAppItemClick(AppInfo info, AppManager appManager) {
			appManager.openAppOrStore(info);
		}
	});
	FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
	tx.replace(R.id.sidebar_menu, menuFrag);
	try {
		// Committing after the state has been saved throws IllegalStateException; this is logged
		// and setup carries on with the sidebar layout and menu contents.
		tx.commit();
	} catch (IllegalStateException e) {
		Log.e("MainActivity", "Unable to update the sidebar fragment");
		}
		menuFrag.setSidebarLayout(sidebarLayout);
		onPostSidebarCreate();
	}
	
private void onPostSidebarCreate() 
{
	View sidebar = findViewById(R.id.sidebar_layout);
	if (sidebar != null) {
		// Posting defers the menu work to a later pass of the main thread's queue, after the
		// commit just requested. If the menu is still null then, nothing is added.
		sidebar.post(new Runnable() {
			public void run() {
				if ((menuFrag != null) && (menuFrag.getMenu() != null)) {
					SidebarMenuSection mainSection = menuFrag.getMenu().getSection(R.id.sidebar_main_section);
					reloadSidebarGenreSection(mainSection);
					SidebarMenuItem browseAllItem = mainSection.findSidebarMenuItemById(R.id.sidebar_browse_all_item);
					if (browseAllItem != null) {
						browseAllItem.setExpandable(true);
						browseAllItem.setSelectable(false);
						// Each BrowseAllCategory becomes a non-selectable subitem whose item id is
						// the category id; the click listener maps those ids back with
						// BrowseAllCategory.fromId.
						for (BrowseAllCategory cat : BrowseAllCategory.values) {
							SidebarMenuItem item = new SidebarMenuItem(browseAllItem);
							item.setTitle(cat.title);
							item.setItemId(cat.id);
							item.setSelectable(false);
							browseAllItem.addSubItem(item);
						}
					}
					// The title is the localized version label, a space, and
					// BuildConfig.VERSION_NAME.
					menuFrag.getMenu().getToolsSection().findSidebarMenuItemById(R.id.sidebar_version)
							.setTitle(getString(R.string.pref_version_title) + " " + BuildConfig.VERSION_NAME);
					// Same badge logic as onParentalLockChange, so the sidebar shows the lock
					// state from the start and not only after a change.
					if (ParentalLockUtil.isParentalLockActive(MainActivity.this)) {
						menuFrag.setBadgeTextFor(R.id.sidebar_parental_lock_item, getResources().getString(R.string.enabled));
					} else {
						menuFrag.clearBadgeTextFor(R.id.sidebar_parental_lock_item);
					}
				}
			}
		});
	}
}

private void reloadSidebarGenreSection(final SidebarMenuSection mainSection) 
{
	Single.create(new SingleOnSubscribe<List<String>>() {
		@Override
		public void subscribe(SingleEmitter<List<String>> e) throws Exception {
			// Runs on an io thread. A null list is not passed on: RxJava 2 turns a null onSuccess
			// value into onError, which is ignored, so the old section stays.
			List<String> genres = MainActivity.this.dataModel.allGenres();
			e.onSuccess(genres);
		}
	})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new SingleObserver<List<String>>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onSuccess(List<String> genres) {
					// An existing genre item is removed and a new one added, so repeated reloads
					// replace the section and don't duplicate it.
					SidebarMenuItem genreItem = mainSection.findSidebarMenuItemById(R.id.sidebar_genere_item);
					if (genreItem != null) {
						mainSection.removeItem(genreItem);
					}
					genreItem = new SidebarMenuItem(mainSection);
					genreItem.setItemId(R.id.sidebar_genere_item);
					genreItem.setTitle("Genre");
					genreItem.setExpandable(true);
					genreItem.setSelectable(false);
					mainSection.addItem(genreItem);
					// Genre subitems get no item id; the click listener finds them through their
					// parent's sidebar_genere_item id and uses the title as the genre name.
					for (String genreName : genres) {
						SidebarMenuItem item = new SidebarMenuItem(genreItem);
						item.setTitle(genreName);
						item.setSelectable(false);
						genreItem.addSubItem(item);
					}
					// Must run on the main thread, which observeOn guarantees; without it the
					// sidebar would not show the rebuilt section.
					MainActivity.this.menuFrag.notifyMenuChanged();
				}
				@Override
				public void onError(Throwable e) {}
				});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle does not exist before onPostCreate, so an early configuration change skips
		// it.
		if (drawerToggle != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so that later getIntent calls, such as in isDeepLinking, see
		// the new one.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 is cancelled on every handled intent, whatever its action.
		notificationManager.cancel(0); // cancel
										// notification
		Uri intentData = intent.getData();
		String intentAction = intent.getAction();
		// Intents without an action are ignored. With data, the URI is logged through the event
		// bus and the action chooses the handler; without data, only MAIN intents carrying a
		// metadata extra are acted on.
		if (intentAction != null) {
			if (intentData != null) {
				String scheme = intentData.getScheme();
				eventBus.post(new LogEvent(intentData.toString()));
				if (intentAction.equals(ACTION_FORWARD)) {
					handleBrowserViewIntent(intentData);
				} else if (intentAction.equals(Intent.ACTION_VIEW)) {
					// A prefix match, so any scheme that starts with the live scheme string is
					// treated as a live channel link.
					if (scheme.startsWith("com.yahoo.plus7live")) {
						handlePlus7LiveIntent(intentData);
					}
				} else if (intentAction.equals(Intent.ACTION_SEARCH)) {
					handleSearchViewIntent(intentData);
				}
			} else { // intentData == null
				if (intentAction.equals(intent.ACTION_MAIN)) {
					// handle GCM notifications
					String metadata = intent.getStringExtra("metadata");
					if (metadata != null) {
						String uri = NotificationUtil.metadataToUri(metadata);
						if (uri != null) {
							// dispatch an intent to be self handled by the
							// above branch
							try {
								// The activity finishes before the VIEW intent starts. Any failure
								// to start it, such as no matching activity, is swallowed, and by
								// then this activity is already finishing.
								finish();
								Intent redirect = new Intent(Intent.ACTION_VIEW);
								redirect.setData(Uri.parse(uri));
								startActivity(redirect);
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
	}

	private void handlePlus7LiveIntent(Uri intentData) {
		// The URI host is the channel and the ref query parameter the referrer.
		// Config.APP_REFERRER is overwritten each time, with null when ref is missing.
		String referrer = intentData.getQueryParameter("ref");
		String channel = intentData.getHost();
		Config.APP_REFERRER = referrer;
		// If the live fragment is already showing, only its channel is switched, with no new
		// transaction and no tab change.
		Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.main_content);
		if (currentFrag instanceof LiveVideoFragment) {
			((LiveVideoFragment) currentFrag).switchChannel(channel);
		} else {
			LiveVideoFragment frag = LiveVideoFragment.Companion.newInstance(channel);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_content, frag, LiveVideoFragment.class.getName())
					.commitAllowingStateLoss();
			// Selecting the tab runs the tab listener. Its immediate back-stack pop first runs
			// pending transactions, so the live fragment committed just above is normally found by
			// its tag and kept, not replaced by one with no channel.
			liveTab.select();
		}
		// The Deep_Link event always carries the section and the full URI; referrer and channel
		// are added only when present.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("section", "live");
		parameters.put("uri", intentData.toString());
		if (referrer != null)
			parameters.put("referrer", referrer);
		if (channel != null)
			parameters.put("channel", channel);
		trackEvent("Deep_Link", parameters);
	}

	private void handleBrowserViewIntent(Uri intentData) {
		String lastSegment = intentData.getLastPathSegment();
		List<String> segments = intentData.getPathSegments();
		Fragment fragment = null;
		// Needs at least two path segments, and the last one chooses the list. For example
		// /shows/latest gives [shows, latest] and opens the JUST_ADDED list, while /latest alone
		// has one segment and is ignored.
		if (segments.size() >= 2) {
			if (lastSegment.equals("all-shows")) {
				fragment = BrowseAllListFragment.newInstance();
			} else if (lastSegment.equals("browse")) {
				fragment = BrowseAllListFragment.newInstance();
			} else if (lastSegment.equals("latest")) {
				fragment = BrowseAllListFragment.newInstance(BrowseAllCategory.JUST_ADDED);
			} else if (lastSegment.equals("most-viewed")) {
				fragment = BrowseAllListFragment.newInstance(BrowseAllCategory.MOST_VIEWED);
			} else if (lastSegment.equals("expiring-soon")) {
				fragment = BrowseAllListFragment.newInstance(BrowseAllCategory.EXPIRING_SOON);
			} else if (lastSegment.equals("live")) {
				// The live case passes the same URI on, so its host is read as the channel name.
				handlePlus7LiveIntent(intentData);
				return;
			}
			if (fragment != null) {
				// Shown without a back-stack entry, so back does not return to the previous
				// content.
				displayFragment(fragment, false);
			}
		}
	}

	private void handleSearchViewIntent(Uri intentData) {
		if (mMenu != null) {
			mMenu.findItem(R.id.menu_search).collapseActionView(); // Collapse the search view
		}
		// The first path segment is taken as the show key and opens the detail screen; a URI with
		// no path segments shows the no-result toast.
		if (intentData.getPathSegments().size() >= 1) {
			String showKey = intentData.getPathSegments().get(0);
			displayDetail(showKey);
		} else {
			Toast.makeText(getApplicationContext(), R.string.search_shows_no_result_message, Toast.LENGTH_LONG).show();
		}
		String data = intentData.toString();
		if (data.contains("/")) {
			// split drops trailing empty strings, so a string made only of slashes gives a zero
			// length and skips the tracking and reset.
			String[] separated = data.split("/");
			if (separated.length > 0) {
				trackView("Search", "985251103");
				if (mMenu != null) {
					mMenu.findItem(R.id.menu_search).collapseActionView(); // Collapse the search view
				}

				if (mSearchView != null) {
					// Clearing the query and its focus leaves the search box empty and hides the
					// keyboard, ready for the next search.
					mSearchView.setQuery("", false); // Empty the query
					mSearchView.clearFocus(); // Remove focus from the Search View.
				}
			}
		}
}

	private void displayDetail(String showKey) {
		// A null show key is ignored here, so the two-argument overload is never reached with both
		// values null.
		if (showKey != null) {
			displayDetail(null, showKey);
		}
	}

	private void displayDetail(String episodeId, String showKey) {
		// At least one id is needed; each extra is added only when its value is non-null, so the
		// detail activity can tell which were given.
		if (showKey != null || episodeId != null) {
			Intent intent = new Intent(this, EpisodeDetailActivity.class);
			if (showKey != null) {
				intent.putExtra("SHOW_ID", showKey);
			}
			if (episodeId != null) {
				intent.putExtra("EPISODE_ID", episodeId);
			}
			startActivity(intent);
		}
	}

public boolean onCreateOptionsMenu(Menu menu) 
{
	mMenu = menu;
	getMenuInflater().inflate(R.menu.main, menu);
	// Puts the cast button in its menu slot; showIntroductoryOverlay needs the returned item.
	mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
	SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	mSearchView = (SearchView)menu.findItem(R.id.menu_search).getActionView();
	if (mSearchView != null) {
		// Assumes current activity is the searchable activity
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		mSearchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
	}
	MenuItem mi = menu.findItem(R.id.menu_parental_lock);
	// Visible only while the parental lock is active; onParentalLockChange invalidates the menu so
	// this runs again after a change.
	mi.setVisible(ParentalLockUtil.isParentalLockActive(this));
	return true;
}

@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime(MainActivity.class.getName());
		super.onStart();
		// Registered here and unregistered in onStop, so subscriber methods receive events only
		// while the activity is started.
		eventBus.register(this);
	}

	@Override
	public void onStop() {
		eventBus.unregister(this);
		super.onStop();
	}
	
	/**
	 * With no threadMode set, this runs on the posting thread; the genre rebuild itself moves its
	 * UI work to the main thread.
	 */
	@Subscribe
	public void onShowListFetched( ShowlistUpdatedEvent event )
	{
		SidebarMenuSection mainSection = menuFrag.getMenu().getSection(R.id.sidebar_main_section);
		reloadSidebarGenreSection(mainSection);
	}
	
	/**
	 * True for a VIEW intent with an http or https scheme or the exact custom app scheme, and for
	 * the watchlist action; every other intent, including VIEW with no data or no scheme, gives
	 * false.
	 */
	private boolean isDeepLinking()
	{
		boolean deepLink = false;
		Intent intent = getIntent();
		if (intent != null)
		{
			if (Intent.ACTION_VIEW.equals(intent.getAction()))
			{
				Uri uri = intent.getData();
				if (uri != null)
				{
					String scheme = uri.getScheme();
					if (scheme != null)
					{
						if (scheme.startsWith("https") || scheme.startsWith("http"))
							deepLink = true;
						else if (scheme.equals("com.yahoo.plus7"))
							deepLink = true;
						else 
							deepLink = false;
					}
				}	
			} else if (ACTION_ADD_TO_WATCHLIST.equals(intent.getAction())) {
				deepLink = true;
			}
		}
		return deepLink;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the addCastStateListener call in onResume, so the overlay is not triggered
		// while the activity is paused.
		mCastContext.removeCastStateListener(mCastStateListener);
	}

public void onResume()
{
	AppStartTrace.setLauncherActivityOnResumeTime(MainActivity.class.getName());
	super.onResume();
	mCastContext.addCastStateListener(mCastStateListener);
	int state = 0; // availability check is disabled, so this stays 0
		// Zero equals ConnectionResult.SUCCESS, so the error handling below is skipped.
		if (state != 0) 
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(state)) 
			{
				final Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog( state, this, 1001, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
								finish();
					}
				});
				if (state == 9) {
					errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							dialog.cancel();
						}
					});
				}
				errorDialog.show();
			} else {
				Toast.makeText(this, "This device is not supported by Yahoo7 Video", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	public void refreshData()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = false;
		// Connecting counts as connected. In that case RefreshEvent tells listeners to refresh and
		// the showlist is fetched again.
		if ((activeNetwork != null) && (activeNetwork.isConnectedOrConnecting())) {
			isConnected = true;
		}
		if (isConnected) {
			eventBus.post(new RefreshEvent());
			dataController.fetchShowlist("", getEndpointPath()); // Fetch latest showlist data from
																	// the server
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Yahoo7 Video");
		builder.setMessage(R.string.fail_to_update_data_message);
		// The dialog can't be cancelled, and its only button finishes the activity, so with no
		// network the user leaves this screen.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		builder.show();
	}

	public void onDestroy()
	{
		// Turns off the event emitter from the base class, when one exists, before the activity is
		// destroyed.
		if (getEventEmitter() != null) {
			getEventEmitter().off();
		}
		super.onDestroy();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt(KEY_SELECTED_NAVIGATION_INDEX, 0);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

public boolean onOptionsItemSelected(MenuItem item) 
{
	boolean handled = true;
	int itemId = item.getItemId();
	// The drawer toggle handles the navigation icon first; the menu actions are checked only when
	// it does not consume the item.
	if (drawerToggle == null || !drawerToggle.onOptionsItemSelected(item)) { // Handle item selection
		if (itemId == R.id.menu_tvguide) {
			try {
				// A failure in tracking is ignored so that it can't block opening the guide.
				trackView("Tv_Guide", "985251299");
			} catch (Exception e) {}
			Intent myIntent = getTvGuideIntent();
			// When the TV guide app is installed, its launch intent is reused as a MAIN intent
			// with NEW_TASK and CLEAR_TOP; otherwise the web version of the guide opens.
			if (myIntent != null) {
				myIntent.setAction(Intent.ACTION_MAIN);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://au.tv.m.yahoo.com/tv-guide"));
			}
			startActivity(myIntent);
		} else if (itemId == R.id.menu_parental_lock) {
			ParentalLockUtil.showParentalLockSettingsDialog(this);
			return true;
		} else if (itemId == R.id.menu_refresh) {
			refreshData();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
	}
	return handled;
}

private Intent getTvGuideIntent()
{
	Intent myIntent = null;
	PackageManager pm = getPackageManager();
	try {
		// Returns null when the package isn't installed; any exception also leaves the result
		// null.
		myIntent = pm.getLaunchIntentForPackage("com.yahoo.mobile.client.android.y7tvguide");
	} catch (Exception e) {
	}
	return myIntent;
}

public void displayAndAddFragmentToBackStack(Fragment fragment)
{
	displayFragment(fragment, true);
}

public synchronized void displayFragment(Fragment fragment, String tag, boolean addToBackStack)
{
	FragmentManager fm = getSupportFragmentManager();
	FragmentTransaction ft = fm.beginTransaction();
	// An already added fragment is removed in its own transaction, committed before ft, so the
	// removal runs first and the replace below can add it again.
	if (fragment.isAdded())
	{
		fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
	}
	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	if (addToBackStack) 
	{
		ft.addToBackStack(null);
	}
	ft.replace(R.id.main_content, fragment, tag);
	// Allows state loss, so this can run after onSaveInstanceState without throwing, at the cost
	// of the change maybe not being saved.
	ft.commitAllowingStateLoss();
}
	
public synchronized void displayFragment(Fragment fragment, boolean addToBackStack) 
{ 
	FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (fragment.isAdded()) {
			fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		// Uses the fragment's current tag, which is null for a new instance. The tab listener then
		// can't find it by class-name tag, so reselecting the browse tab builds a fresh list.
		ft.replace(R.id.main_content, fragment, fragment.getTag());
		ft.commitAllowingStateLoss();
}

@Subscribe(threadMode = ThreadMode.MAIN)
public void onDismissSnackbarEvent(DismissSnackbarEvent event) {
	// Dismisses only a snackbar that is still shown or queued; with none, the event is ignored.
	if (snackbar != null && snackbar.isShownOrQueued()) {
		snackbar.dismiss();
	}
}

@Subscribe(threadMode = ThreadMode.MAIN)
public void onShowSnackbarEvent(ShowSnackbarEvent event) {
	// Anchored to the container view and replaces the stored reference, so a later dismiss event
	// affects only the newest snackbar.
	snackbar = Snackbar.make(container, event.getMessage(), Snackbar.LENGTH_SHORT);
	snackbar.show();
}

@Subscribe(threadMode = ThreadMode.MAIN)
public void onHomeTabEvent(HomeTabEvent event) {
	// Selecting the tab that is already selected counts as a reselection, which only the browse
	// tab reacts to.
	homeTab.select();
}

@Subscribe(threadMode = ThreadMode.MAIN)
public void onBrowseAllTabEvent(BrowseAllTabEvent event) {
	browseTab.select();
}

@Subscribe(threadMode = ThreadMode.MAIN)
public void onLiveTabEvent(LiveTabEvent event) {
	liveTab.select();
}

@Subscribe(threadMode = ThreadMode.MAIN)
public void onFullScreenEvent(FullScreenEvent event) {
	// Full screen hides the system bars and the app bar; leaving full screen shows them again.
	setNavVisibility(!event.isFullScreen());
}

void setNavVisibility(boolean visible) {
	// The layout flags are set in both states, so content is always laid out as if the bars were
	// hidden and does not jump when they appear or disappear.
	int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
	if (!visible) {
		newVis |= View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
	}
	final View decorView = getWindow().getDecorView();
	decorView.setSystemUiVisibility(newVis);
	final View toolBar =findViewById(R.id.app_bar);
	toolBar.setVisibility(visible ? View.VISIBLE : View.GONE);
}

@Subscribe(threadMode = ThreadMode.MAIN)
public void onLogEvent(LogEvent event) {
	// The log view is optional; layouts without it only write to logcat.
	TextView logTextView = (TextView) findViewById(R.id.log);
	if (logTextView != null) {
		logTextView.append(event.getLog() + "\n");
	}
	Log.d("LogEvent", event.getLog());
}

private boolean checkPlayServices() {
	GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
	int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
	// Any result other than SUCCESS returns false, so setupGCM skips registration. A
	// user-resolvable problem shows the Play Services dialog; any other is only logged.
	if (resultCode != ConnectionResult.SUCCESS) {
		if (apiAvailability.isUserResolvableError(resultCode)) {
			apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
		} else {
			Log.e("GMS", "This device is not supported.");
		}
		return false;
	}
	return true;
}

@Override
public void onBackPressed() {
	// Back first closes an open drawer, then pops one back-stack entry, and only at the root asks
	// for a second press to exit.
	if (sidebarLayout.isMenuOpen(Gravity.LEFT)) {
		sidebarLayout.closeMenu(Gravity.LEFT);
	} else {
		int count = getSupportFragmentManager().getBackStackEntryCount();
		if (count > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			if (backKeyPressedOnce) {
					super.onBackPressed();
			} else {
				backKeyPressedOnce = true;
				Toast.makeText(this, "Press Back key again to exit", Toast.LENGTH_SHORT).show();

				// For example, a press at 0 s shows the toast, and a second press at 1.5 s exits;
				// a second press at 2.5 s finds the flag cleared and shows the toast again.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						backKeyPressedOnce = false;
					}
				}, 2000);
			}
		}
	}
}

@Override
public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
		@NonNull int[] grantResults) {
	switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_ACCESS_LOCATION: {
			// An empty result array, as when the request is interrupted, is treated like a denial
			// and falls back to the default location.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				LocationHelper.getInstance(this).asyncGetLocation();
			} else {
				// permission denied: fall back to the default location
				LocationHelper.getInstance(this).setDefault(true);
			}
			break;
		}
	}
}

	private void showIntroductoryOverlay() {
		// Any overlay still on screen is removed before a new one is built.
		if (mIntroductoryOverlay != null) {
			mIntroductoryOverlay.remove();
		}
		if ((mediaRouteMenuItem != null) && mediaRouteMenuItem.isVisible()) {
			// Posted so the overlay is built on a later pass of the main thread, after the current
			// menu and layout work. setSingleTime lets the cast library show it only once.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mIntroductoryOverlay = new IntroductoryOverlay.Builder(
							MainActivity.this, mediaRouteMenuItem)
							.setTitleText("Introducing Cast")
							.setSingleTime()
							.setOnOverlayDismissedListener(
									new IntroductoryOverlay.OnOverlayDismissedListener() {
										@Override
										public void onOverlayDismissed() {
											// Clearing the field on dismissal means the next call
											// has no overlay to remove.
											mIntroductoryOverlay = null;
										}
									})
							.build();
					mIntroductoryOverlay.show();
				}
			});
		}
	}

/**
 * Maps sidebar clicks by item id. Top-level ids select a tab or open settings, dialogs or legal
 * pages; any other id is treated as a subitem of the genre or browse sections.
 */
private class SidebarMenuItemClickListener
  implements OnMenuItemClickListener
{
  @Override
  public void onIdentityClick()
  {
  }

  @Override
  public void onMenuItemClick(SidebarMenuItem sidebarMenuItem)
  {
    FragmentManager fm = getSupportFragmentManager();
    Fragment frag = null;
    switch (sidebarMenuItem.getItemId()) {
      case R.id.sidebar_featured_item:
        homeTab.select();
        break;
      case R.id.sidebar_browse_all_item:
        browseTab.select();
        break;
      case R.id.sidebar_livechannel_item:
        liveTab.select();
        break;
      case R.id.sidebar_settings:
        Intent intent = new Intent(MainActivity.this, SettingsActivity.class); // Display settings
        startActivity(intent);

        break; 
      case R.id.sidebar_version: // Do nothing
        break;
      case R.id.sidebar_location_item:
        RegionSettingsDialogFragment serverDialog = new RegionSettingsDialogFragment();
        serverDialog.show(getSupportFragmentManager(), "");
        break;
      case R.id.sidebar_feedback_item:
        FeedbackDialogFragment feedbackDialog = new FeedbackDialogFragment();
        feedbackDialog.show(getSupportFragmentManager(), "");
        break;
      case R.id.sidebar_parental_lock_item: 
        ParentalLockUtil.showParentalLockSettingsDialog(MainActivity.this);
          break;
      default: // MenuItem subitem
        // Selecting browse first queues the browse list; the fragment chosen below is committed
        // afterwards, so it ends up as the content.
        browseTab.select();
        SidebarMenuItem parent = sidebarMenuItem.getParentAsMenuItem();
        if (parent != null) {
          switch (parent.getItemId()) {
            case R.id.sidebar_genere_item:
              // Genre subitems have no item ids, so the genre is passed by the item's title.
              frag = ShowListFragment.newGenreInstance(sidebarMenuItem.getTitle());
              NielsenHelper.getInstance(getApplicationContext()).logStaticMetadata("genre");
              break;
            default:
              // Category subitems carry the BrowseAllCategory id given in onPostSidebarCreate; an
              // unknown id yields null and no fragment.
              BrowseAllCategory cat = BrowseAllCategory.fromId(sidebarMenuItem.getItemId());
              if (cat != null) {
                frag = BrowseAllListFragment.newInstance(cat);
              }
              break;
          }
          // Collapses the parent submenu after a choice, and notifyMenuChanged redraws the
          // sidebar.
          parent.toggleExpansion(); // collapse submenu
          menuFrag.notifyMenuChanged();
        }
        // A subitem with a non-empty URL also opens in the mini browser.
        String url = sidebarMenuItem.getUrl();
        if (!TextUtils.isEmpty(url))
        {
          Intent browseIntent = YMobileMiniBrowserActivity.getIntent(MainActivity.this, url);
          startActivity(browseIntent);
        }
        break;
    }
    if (frag != null){     
        // Uses commit, not commitAllowingStateLoss, so this throws if it runs after the state has
        // been saved.
        fm.beginTransaction().replace(R.id.main_content, frag, frag.getTag()).commit();
    }
  }

  @Override
  public void onCopyrightClick()
  {

  }

  @Override
  public void onTermsClick()
  {
	// Records the view and then opens the fixed terms-of-service page in the in-app mini browser.
	trackView("Terms_of_Service", "985251107");
	Intent browseIntent = YMobileMiniBrowserActivity.getIntent(MainActivity.this, "https://info.yahoo.com/legal/au/yahoo/utos/terms/");
	startActivity(browseIntent);
  }

	@Override
	public void onPrivacyClick() {
		// Records the view and then opens the fixed privacy policy page in the in-app mini
		// browser.
		trackView("Privacy_Policy", "985251106");
		Intent browseIntent = YMobileMiniBrowserActivity.getIntent(MainActivity.this, "https://info.yahoo.com/privacy/au/yahoo/");
		startActivity(browseIntent);
	}
}

}
