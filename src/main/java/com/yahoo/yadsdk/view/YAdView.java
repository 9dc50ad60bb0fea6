package com.yahoo.yadsdk.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YAdError;
import com.yahoo.yadsdk.YAdReadyCallback;
import com.yahoo.yadsdk.YAdService;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.YNotificationListener;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YCustomAd;
import com.yahoo.yadsdk.ads.YCustomBannerAd;
import com.yahoo.yadsdk.ads.YImageBannerAd;
import com.yahoo.yadsdk.ads.YInterstitialAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.Rotate3dAnimation;
import com.yahoo.yadsdk.util.VideoCapableWebChromeClient;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YConfigurationManager;
import com.yahoo.yadsdk.util.YNotificationReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Represents a view on which an Ad can be displayed.
 * <p>
 * A manual refresh is ignored if less than 12 seconds have passed since the last successful refresh.
 * <p>
 *  Auto refresh is enabled by default for the banner ad format unless disabled.
 *  The refresh interval has to lie between 30 seconds and 5 minutes; otherwise 60 seconds is used.
 *  By default, auto refresh is configured with Refresh interval of 60 seconds.
 *  <p>
 *  The Ad container, {@link YAdView} can also be configured to auto-disappear by passing the interval in the call to enable it.
 *  For instance, if the Ad container has to be made to disappear after 1 minute, then {@link YAdView#enableAutoDisappear(int)}
 *  has to be called passing 60 as the parameter. Minimum & Maximum of 15 & 60 seconds are allowed as
 *  disappear interval. Enabling auto-disappear disables auto-refresh.
 *  <p>
 *  The flip animation on refresh is enabled by default and can be disabled by calling {@link YAdView#disableAnimation()}.
 *  <p>
 *  The Ad container checks if the Ads are enabled/disabled for the current application.
 *  The configuration key used is:
 *  <ul>
 *  <li> EnableAds - Ads are shown only if this is set to 'true'.
 *  </ul>
 */
public class YAdView extends FrameLayout
{

	/*********************************************************
	 * 
	 * CONSTANTS AND DEFAULTS
	 * 
	 *********************************************************/

	/** The maximum number of (key,value) pairs that can be set via {@link YAdView#setAppParamsForAds(Map)} */
	private static final int MAX_APP_PARAMS = 20;

	/** Enum to indicate whether the ad draw callbacks are pending */
	private enum AdDrawnCallbackPending {
		/**
		 * This tells doCallBack which callback to fire. PENDING_AD_RENDERED is used when the ad
		 * went into an empty container, and PENDING_REFRESH_SUCCESSFULL when it replaced an ad.
		 * The value returns to NOT_PENDING once the events are sent.
		 */
		NOT_PENDING, PENDING_REFRESH_SUCCESSFULL, PENDING_AD_RENDERED
	};


	/**************************************************************************************
	 * 
	 * INTERNAL INTERFACES
	 * 
	 **************************************************************************************/

	/** Interface to get notified when the view finished loading */
	public interface YAdViewFinishedLoading {
		/** Flag indicating the completion of the web page load for the {@link YAdView AdView's} internal web view */
		public void onPageFinishedLoading();
	}

	/** Callback for listening to different stages of the view creation process */
	public	interface YAdViewReadyCallback {
		/** The view is ready for display */
		public void onViewReady(View view, YAd ad);

		/** The UI component within the view(i.e., Webview) has finished loading the ad web page. */
		public void onViewFinishedLoading(View view, YAd ad);

	}

	/*********************************************************
	 * 
	 * MEMBER VARIABLES
	 * 
	 *********************************************************/


	/** The reference to the latest Ad response received from the server */
	protected YAd mAdPendingForRender = null;

	/** The parameters to be used in this YAdView for the ad call. This also will be used during refreshes.
	 * It is passed in the initialize call.*/
	protected	HashMap<String, String> mAdCallParameters = null;

	/** A map of application specific parameters. Its upto the application
	 * to set or remove application specific params. <p>
	 *
	 * - The (key,value) pairs can be set or updated using {@link YAdView#setAppParamsForAds(Map) setAppParamsForAds(Map)} <p>
	 * - The (key,value) pairs can be removed using {@link YAdView#removeAppParamsForAds(Set) removeAppParamsForAds(Set)} <p>
	 * - The (key,value) pairs can be retrieved using {@link YAdView#getAppParamsForAds() getAppParamsForAds} <p>
	 *
	 * There is a limit of <b>20</b> (key,value) pairs that can be set.
	 *
	 */
	protected Map<String, String> mAppParams = null;

	/** Internal variable to be used while responding to VideoContentSet Callbacks from webchromeclient*/
	private boolean videoContentSet = false;

	/** An internal flag to indicate if the callbacks to the {@link YAdViewListener} are pending. */
	AdDrawnCallbackPending drawnCallbackPending = AdDrawnCallbackPending.NOT_PENDING;

	/** The string representation of the ad format passed in the ad call. This will be &quot;interstitial&quot; for interstitial ads &
	 * &quot;banner&quot; for banner ads.
	 */
	String	adFormat = null;

	/** A pointer to the calling activity */
	protected Activity mCallingActivity = null;

	/** The callback to notify the app about the state of ad request and play. */
	private YAdViewListener listener = null;

	/** A pointer to the applcation context */
	private Context appContext = null;

	/** Auto Refresh interval time in seconds */
	private int autoRefreshInterval = Constants.Defaults.DEFAULT_AUTO_REFRESH_INTERVAL;

	/** true when only the auto refresh has been enabled */
	private boolean autoRefreshEnabled = false;

	/** true when the flip animation is used when an ad is refreshed */
	private boolean animationEnabled = false;

	/** Flag to indicate if the ad container is initialized. Ad will be surfaced only if this flag
	 * is set to <code>true</code> and<br>
	 * <em>EnableAds</em> configuration set to <em>true</em>
	 */
	protected boolean mIsInitialized = false;

	/** Listener invoked when an ad is ready for this container. */
	protected YAdReadyCallback mAdReadyCallback = null;

	/** The attribute set passed to this AdContainer through xml layout file */
	protected AttributeSet mAttributes = null;

	/** The task which has to run after every autoDisappearInterval seconds */
	private AutoDisappearTask autoDisappearTask = null;

	/** The task which has to run after every autoRefreshInterval seconds */
	private AutoRefreshTask autoRefreshTask = null;



	/*******************************************************************
	 * 
	 * for tracking the time between onTouchDown & up for a Long Tap
	 * 
	 *******************************************************************/

	private float touchDownX = 0.0f, touchDownY = 0.0f, touchUpX = 0.0f, touchUpY = 0.0f;
	/**
	 * These are SystemClock.uptimeMillis values. They are compared only with each other to measure
	 * how long a press lasted.
	 */
	private long touchDownTime = 0, touchUpTime = 0;


	/** The instance variable to represent the time, when the AD was refreshed */
	private long lastRefreshTime = 0;

	/** A web view to keep track of expanding one whenever an expand is happened on an ad*/
	private WebView expandedWebView = null;

	/*************************************************************************
	 * 
	 * CONSTRUCTOR
	 * 
	 *************************************************************************/

	public YAdView(Context context) {
		super(context);
		init(context);
	}


	public YAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttributes = attrs;
		init(context);
	}


	/** Initialize the Ad container for use and set the default configuration for the view */
	private void init(Context context) {
		// The receivers are registered on the application context, so release must unregister them
		// on this same context.
		appContext = context.getApplicationContext();
		mAppParams = new HashMap<String, String>();
		// The view starts INVISIBLE, and dispatchDraw does nothing unless the view is VISIBLE, so
		// no ad is fetched or drawn until someone makes it visible.
		// ListenerDelegate.onViewReadyToSurface does that for the initAndShowAd path.
		setVisibility(INVISIBLE);
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// initialize calls resetAllFlagsAndStates, which turns animation off again. Only the
		// banner format turns it back on, so interstitials never flip.
		animationEnabled = true;
		// The receiver is registered from the constructor, before initialize. Network and lock
		// changes are tracked from creation.
		registerNotificationReceiver();
	}


	/****************************************************************************
	 * 
	 * Network Notification Receiver
	 * 
	 ****************************************************************************/

	/**
	 * Notification receiver registered for changes in network connectivity and phone status(LOCKED | UN-LOCKED).<br>
	 * <ul>
	 * <li> LOCKED -> cancel pending timers
	 * <li> UN-LOCKED -> restart auto-disappear/auto-refresh timers if any
	 * </ul>
	 * If there is no Network, sends callback to application.<br>
	 * If an ad is pending to be drawn and the network is enabled now, attempts to render it.
	 */
	protected YNotificationReceiver mNotificationReceiver = null;

	/** The configuration manager is used to control various configurations for the SDK, like EnableAds */
	protected YConfigurationManager mConfigurationManager = null;

	/** This is the instance of YAdService which provides the functionality of fetching views from the server and making it available to the SDK */
	protected YAdService mYAdService = null;

	/**
	 * refreshAdNow sets this flag when there is no network. The receiver clears it after it has
	 * refreshed on reconnect.
	 */
	private boolean networkRetryPending = false;

	/**
	 * Register the {@link #mNotificationReceiver} with the system to listen for connectivity and phone lock state changes.
	 */
	private void registerNotificationReceiver() {

		// At most one receiver exists per view. Many methods call this again when
		// mNotificationReceiver is null to retry a registration that failed.
		if (mNotificationReceiver == null) {

			try {
				YNotificationListener notificationListener = new YNotificationListener() {

					@Override
					public void onNetworkStateChanged(boolean isNetworkAvailable) {

						if (isNetworkAvailable) {

							// A render put off for lack of network takes priority over a pending
							// refresh retry. invalidate lets dispatchDraw render the stored ad.
							if (mIsNetworkDisconnectRenderPending)
								YAdView.this.invalidate();
							else if (networkRetryPending) {
								// Refresh the ad 
								refreshAdNow();
								// Reset the network retry pending flag
								networkRetryPending = false;
							}
						} else if (!isNetworkAvailable && mIsAdRequested) {
							// Invoke the call back listener about the failure
							YAdError adError = new YAdError(Constants.ErrorCodes.AD_NOT_AVAILABLE_NETWORK, Constants.ErrorDescriptions.AD_NOT_AVAILABLE_NETWORK);
							// Losing the network is reported only while an ad request is in flight
							// (mIsAdRequested).
							notifyApplicationOnAdNotAvailable(adError);

						}

					}


					@Override
					public void onPhoneLockStateChanged(boolean isLocked) {
						if (isLocked) {
							// Cancel all the timers, as the user can't see the ad
							cancelPendingTimers();
							// screenLocked also stops startAutoRefreshTimer and
							// startAutoDisappearTimer from posting while the screen is off.
							screenLocked = true;
						} else {
							// Restart the timers, if ad is present and visible
							screenLocked = false;
							// On unlock, the timers are restarted only when an initialized
							// container is actually showing an ad.
							if(mIsInitialized && isAdPresentinYAdViewAndVisible()) {
								startAutoDisappearTimer();
								startAutoRefreshTimer();
							}

						}

					}
				};
				// The single receiver instance is registered under four separate filters. One
				// unregisterReceiver call in release removes all four.
				mNotificationReceiver = new YNotificationReceiver("YAdViewNotifier",appContext, notificationListener);
				appContext.registerReceiver(mNotificationReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				appContext.registerReceiver(mNotificationReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
				appContext.registerReceiver(mNotificationReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
				appContext.registerReceiver(mNotificationReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));				
			} catch (Exception ex) {
				// If construction throws, mNotificationReceiver stays null and later callers try
				// the registration again.
				YAdLog.i("yadsdk_log","YAdView: Some problem occured while initializing Notification Receiver!" , Constants.LogSensitivity.YAHOO_SENSITIVE, ex);				
			}

		}

	}

	/*************************************************************************
	 * 
	 * PUBLIC SDK APIs
	 * 
	 ***********************************************************************/

	/**
	 * The initialization method to associate the Ad container with ad format, ad parameters.
	 *
	 * @param adCallParams 		The parameters used in the ad call.
	 * @param  adFormat 		The ad format to be used to display for the ad space. It could be "banner" or "interstitial".
	 * @param  callingActivity	The activity which initiated this ad request.
	 * @param  viewListener		Reference to the listener object based on which the callbacks about the ad status will be sent to
	 * 							the SDK implementing application
	 *
	 * @return <CODE>true</CODE> if the initialization is successful, <CODE>false</CODE> otherwise
	 *
	 */
	public boolean initialize(HashMap<String, String> adCallParams, String adFormat, Activity callingActivity, YAdViewListener viewListener) {

		boolean isSuccess = true;

		if(Constants.LogSensitivity.getCurrentLogSensitivity().equals(Constants.LogSensitivity.YAHOO_SENSITIVE)) {
			YAdLog.initializeLogFile(appContext);
		}
		YAdLog.i("yadsdk_log", "YAdView: Initializing the YAdView for the format : "+adFormat, Constants.LogSensitivity.WHOLE_WORLD);

		String appId = MiscUtils.getAppId(appContext);

		// All four arguments are required. initAndShowAd always passes a non-null
		// ListenerDelegate, so the application's listener may be null there.
		if((adCallParams == null) || (adFormat == null) || callingActivity == null || viewListener == null) {
			YAdLog.e("yadsdk_log", "YAdView: Please check the input parameters passed!", Constants.LogSensitivity.WHOLE_WORLD);
			isSuccess = false;
		} else {

			/*
			 * If the YAdView has been already initialized, first release the 
			 * older container from the YAdService
			 */
			if (mAdCallParameters != null && mAdReadyCallback != null) {
				// The previous registration is released with the old parameters and callback,
				// before both are replaced below.
				YAdLog.d("yadsdk_log", "YAdView: Releasing the old container from the YAdService!",Constants.LogSensitivity.YAHOO_SENSITIVE);
				// mYAdService is created lazily here and in other places, and release sets it back
				// to null.
				if (mYAdService == null)
					mYAdService = YAdService.getInstance();
				mYAdService.releaseAdContainer(mAdCallParameters, mAdReadyCallback);
			}

			//Keep the ad call parameters in a variable to be used during refreshes
			mAdCallParameters = new HashMap<String, String>(adCallParams); 

			//by default give priority to spaceID & remove section id if both are present,
			if(mAdCallParameters.get("SpaceId") != null && mAdCallParameters.get("SectionId") != null)
				mAdCallParameters.remove("SectionId");

			// Validate for ad call parameters
			if(isValidAdFormat(adFormat) && validateAdCallParams(mAdCallParameters, adFormat)) {

				//Add the AdFormat to the call parameters map
				mAdCallParameters.put("AdFormat",adFormat);

				//Copy to the instance object for future usage
				this.adFormat = adFormat;

				//Keep the parent activity reference
				mCallingActivity = callingActivity;

				// Set the listener
				listener = viewListener;

				/*
				 * Make sure all the boolean flag states are reset to default
				 */

				resetAllFlagsAndStates();

				// Banner ads get auto-refresh and animation enabled
				if ( adFormat.equalsIgnoreCase( "banner" ) ) {
					YAdLog.i("yadsdk_log", "YAdView: Auto-refresh is enabled being a banner ad", Constants.LogSensitivity.YAHOO_SENSITIVE);
					autoRefreshEnabled = true;
					animationEnabled = true;
				}

				// The configuration manager is kept after the first initialize, so a later call
				// with a different app id still uses this first instance.
				if(mConfigurationManager == null)
					mConfigurationManager = YConfigurationManager.getInstance(appId);

				/*
				 * Read the configuration for this application. The result is handed
				 * over to the main thread.
				 */
				mConfigurationManager.initialize(appId, appContext, new YConfigurationManager.ConfigurationReadyReceiver() {

					@Override
					public void onConfigurationManagerInitialized(final boolean areConfigurationsRead) {
						// The configuration result may arrive on any thread. It is posted to the
						// main looper because the follow-up touches views and the listener.
						new Handler(Looper.getMainLooper()).post(new Runnable() {

							@Override
							public void run() {
								sendCallbackAfterConfigRead(areConfigurationsRead);
							}
						});

					}
				});

			} else
				isSuccess = false;

		}

		// Return the initialization status back to the application
		return isSuccess;

	}

	/** Initialize and show an ad. Just calls the {@link YAdView#initAndShowAd(HashMap, Activity, YAdViewListener)} without a listener */
	public boolean initAndShowAd(HashMap<String, String> adCallParams, Activity callingActivity) {
		// The cast selects the overload that takes a YAdViewListener.
		return initAndShowAd(adCallParams, callingActivity, (YAdViewListener)null);
	}

	/** Initialize and show an ad container. Calls the {@link YAdView#initialize(HashMap, String, Activity, YAdViewListener)} with the ad format
	 * from the params (banner by default) and the listener wrapped in a delegate */
	public boolean initAndShowAd(HashMap<String, String> adCallParams, Activity callingActivity, YAdViewListener viewListener) {

		YAdLog.i("yadsdk_log", "YAdView: Initialize and Show the YAdView : ", Constants.LogSensitivity.WHOLE_WORLD);
		boolean isSuccess;

		if(adCallParams == null) {

			YAdLog.i("yadsdk_log", "YAdView: Invalid inputs...", Constants.LogSensitivity.WHOLE_WORLD);
			isSuccess = false;

		} else {

			//Enclose view listener in the Listener Delegate 
			ListenerDelegate listenerDelegate = new ListenerDelegate(viewListener);

			//Extract ad format
			String adFormat = adCallParams.get("AdFormat");
			// A missing AdFormat entry means banner.
			if(adFormat == null)
				adFormat = "banner";

			// Initialize the ad container
			isSuccess = initialize(adCallParams, adFormat, callingActivity, listenerDelegate);

		}

		return isSuccess;

	}

	/**
	 * This method sends the call back for the Application integrating the SDK once the config values are read from the store
	 * @param configurationsRead
	 */
	protected void sendCallbackAfterConfigRead(boolean configurationsRead) {

		// listener is non-null here, because initialize rejects a null listener before reading the
		// configuration.
		if(!configurationsRead) {

			// Configurations couldnt be read from store. Give callback to application as ads couldnt be rendered
			YAdLog.i("yadsdk_log", "YAdView: Unable to fetch configurations for this application! Giving up...", Constants.LogSensitivity.WHOLE_WORLD);

			mIsInitialized = false;

			YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdNotAvailable...", Constants.LogSensitivity.WHOLE_WORLD);

			YAdError adError = new YAdError(Constants.ErrorCodes.AD_NOT_AVAILABLE_NO_CONFIGS, Constants.ErrorDescriptions.AD_NOT_AVAILABLE_NO_CONFIGS);
			listener.onAdNotAvailable(this,adError);


		} else {

			if(!areAdsEnabled()) {

				YAdLog.i("yadsdk_log", "YAdView: Ads are not enabled for this application!", Constants.LogSensitivity.WHOLE_WORLD);

				// Set the flag to disable
				mIsInitialized = false;

				YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdNotAvailable...", Constants.LogSensitivity.WHOLE_WORLD);

				YAdError adError = new YAdError(Constants.ErrorCodes.AD_NOT_AVAILABLE_NO_ADS_CONFIGURED, Constants.ErrorDescriptions.AD_NOT_AVAILABLE_NO_ADS_CONFIGURED);
				listener.onAdNotAvailable(this,adError);


			} else {

				YAdLog.i("yadsdk_log", "YAdView: Ads are enabled. Proceeding further with initialization...", Constants.LogSensitivity.YAHOO_SENSITIVE);

				// Send the First Launch Event
				MiscUtils.sendFirstLaunchEvent(appContext);

				// With pre-rendering, preRenderPending holds back dispatchDraw until
				// PreloadCallback has run.
				if(checkIfPreRenderAdsEnabled()) {
					// If preRender is enabled, keep a callback ready so that preLoadedView can be displayed later
					mAdReadyCallback = new PreloadCallback(true);
					preRenderPending = true;
				} else 
					mAdReadyCallback = new PreloadCallback(false);
				// mIsInitialized must be true before onAdReady below. That callback posts a render
				// attempt that may draw at once.
				mIsInitialized = true;


				// An adURL parameter skips YAdService. The callback receives success with a null
				// ad, so only onViewReadyToSurface fires, and the first draw then requests the ad
				// through getAd.
				if(mAdCallParameters!= null && mAdCallParameters.containsKey("adURL"))
					mAdReadyCallback.onAdReady(true,null);
				else {
					/*
					 * Pass these parameters to YAdService to intialize an ad container. For every ad
					 * that is fetched, the on-ad-ready call back is invoked onto the specified listener
					 */
					if(mYAdService == null)
						mYAdService = YAdService.getInstance();
					mYAdService.initializeAdContainer(mAdCallParameters, appContext, mAdReadyCallback);
				}

			}

		}

	}


	/** Check if Ads are enabled for this application
	 * Check for key EnableAds in configuration manager.
	 * @return <code>true</code> if the ads are enabled = <code>"true"</code>, <code>false</code> otherwise 
	 */
	private boolean areAdsEnabled() {
		boolean areAdsEnabled = false;
		// Ads count as enabled only when EnableAds equals "true" in any letter case. Before
		// initialize there is no manager, so the answer is false.
		if(mConfigurationManager == null) {
			YAdLog.w("yadsdk_log", "YAdView: SDK hasnt been initialized yet. Please call initialize method.!", Constants.LogSensitivity.WHOLE_WORLD);
		} else if(mConfigurationManager.getConfigurationValue("EnableAds").equalsIgnoreCase("true"))
			areAdsEnabled = true;

		return areAdsEnabled;
	}


	/**
	 * Check if the pre-rendered ads are to be enabled or not.
	 * 
	 * @return			<code>true</code> if the PreLoaded ad call parameter and the configurations EnableCSCAds &
	 * 					EnabledPreLoadedViews are all set to true
	 */
	protected boolean checkIfPreRenderAdsEnabled() {
		boolean sendPreRenderCall = false;
		if(mConfigurationManager == null) {
			YAdLog.w("yadsdk_log", "YAdView: Config Manager instance doesnt exists", Constants.LogSensitivity.WHOLE_WORLD);
		} else {
			// All three values (the PreLoaded parameter, EnableCSCAds and EnabledPreLoadedViews)
			// must be "true" in any letter case.
			if( mAdCallParameters.get("PreLoaded") != null  && 
					"true".equalsIgnoreCase(mAdCallParameters.get("PreLoaded")) && 
					"true".equalsIgnoreCase(mConfigurationManager.getConfigurationValue("EnableCSCAds"))&& 
					"true".equalsIgnoreCase(mConfigurationManager.getConfigurationValue("EnabledPreLoadedViews")))
				sendPreRenderCall = true;			
		}

		return sendPreRenderCall;

	}

	/** 
	 * For handling fresh initialization/re-use of the view, all the flags and states have to be reset at the time 
	 * of initialize call
	 * <hr>
	 * <ul>
	 * <li> Set the default values for the local variables  
	 * <li> Reset the views if any are added to the container 
	 * <li> Reset the instance variable references
	 * </ul>
	 * <hr>
	 */
	protected void resetAllFlagsAndStates() {

		YAdLog.i("yadsdk_log", "YAdView: Resetting flags and states...", Constants.LogSensitivity.YAHOO_SENSITIVE);

		// If animation or autoRefresh is enabled before, disable it here as it will be set appropriately when the next ad call is made
		autoRefreshEnabled = false;
		// Every flag gets its default again so that a re-used container starts clean.
		// windowFocused goes back to true.
		autoDisappearEnabled = false;
		animationEnabled = false;
		mIsInitialized = false;
		redrawPending = false;
		layoutRedrawPending = false;
		isRefreshing = false;
		mIsNetworkDisconnectRenderPending = false;
		mIsAdRequested = false;
		mIsCurrentlyDrawing = false;
		windowFocused = true;
		released = false;
		onLandingPage = false;
		mIsAdViewCompletelyVisible = false;
		callbackDeferred = false;
		networkRetryPending = false;

		// Clean up the views added to this container
		if (isAdPresentinYAdView())
			releaseOldView(getChildAt(0));

		// The expanded view must be taken out of the window while expandedWebView is still set,
		// since removeExpandedWebViewFromWindow checks it.
		if (isExpandedWebViewInWindow())
			removeExpandedWebViewFromWindow();
		removeAllViews();

		// Reset the Instance variables
		mAdPendingForRender = null;
		autoDisappearTask = null;
		autoRefreshTask = null;
		pendingCallbackAd = null;
		lastRefreshTime = 0;

		// Reset the auto disappear & auto refresh timers to set back to default 
		autoRefreshInterval = Constants.Defaults.DEFAULT_AUTO_REFRESH_INTERVAL;
		// The intervals return to their defaults of 60 s for refresh and 15 s for disappear.
		autoDisappearInterval = Constants.Defaults.DEFAULT_AUTO_DISAPPEAR_INTERVAL;

	}

	/*****************************************************************************
	 * 
	 * TOUCH EVENTS
	 * 
	 ****************************************************************************/

	/**
	 * Ignores touch events while the ad is refreshing. Otherwise detects a long tap on the ad,
	 * resets the timers after an interaction and passes the event on to the children.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		boolean consumeEvent ;

		// While a refresh runs, false is returned and the event is not passed to the children.
		// Taps then neither reach the ad nor restart the timers.
		if(isRefreshing) {

			YAdLog.d("yadsdk_log", "YAdView: Ad is currently refreshing. Ignoring this touch event till the refresh request completes!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			consumeEvent = false;

		} else {


			/** A long tap on the Ad copies the ad info to the clipboard **/ 
			YAdLog.v("yadsdk_log", "YAdView: From dispatch touch Event X:" + event.getX() + " Y:" + event.getY() +
					" Action:" + event.getAction() + " Time:" + SystemClock.uptimeMillis(), Constants.LogSensitivity.YAHOO_SENSITIVE);
			try {
				if(isAdPresentinYAdView()) {

					//getAdFromYAdView also checks if the ad is expanded or not. If expanded, it returns that view and not the base view
					View adView = getAdFromYAdView();
					if( adView.getVisibility() == View.VISIBLE) {

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							touchDownTime = SystemClock.uptimeMillis();
							touchDownX = event.getX();
							touchDownY = event.getY();
							YAdLog.v("yadsdk_log", "YAdView: Recorded Down Event X:" + touchDownX + " Y:" + touchDownY + " Time:" + touchDownTime, Constants.LogSensitivity.YAHOO_SENSITIVE);
						} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							touchUpTime = SystemClock.uptimeMillis();
							touchUpX = event.getX();
							touchUpY = event.getY();
							YAdLog.v("yadsdk_log", "YAdView: Recorded UP/Cancel Event X:" + touchUpX + " Y:" + touchUpY +
									" Action:" + event.getAction() + " Time:" + touchUpTime + " Time Diff:" + (touchUpTime-touchDownTime), Constants.LogSensitivity.YAHOO_SENSITIVE);

							// A long tap is a press held over 2000 ms that moved at most 10 px on
							// each axis. For example, down at (100,50) at 1000 ms and up at
							// (105,52) at 3500 ms gives 2500 ms, dx 5 and dy 2, which counts.
							if ( (touchUpTime - touchDownTime) > 2000 && Math.abs (touchUpX - touchDownX) <= 10  && Math.abs(touchUpY - touchDownY) <= 10 ) {
								YAdLog.i("yadsdk_log", "YAdView: A long tap gesture on the Ad detected...Capturing the ad details..." , Constants.LogSensitivity.YAHOO_SENSITIVE);

								// The ad info is copied only once an ad has been rendered.
								// Exceptions end up in the catch below.
								if(mAdCurrentlyRendered != null) {
									getAdInfo();
								}
							}
						} 
					} 
				}
			} catch (Exception ex) {
				YAdLog.e("yadsdk_log", "YAdView: Following exception occured while getting the ad info..." , Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
			}

			// Every UP or CANCEL outside an expanded ad restarts both timers. Each interaction
			// therefore postpones refresh and disappear by a full interval.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

				YAdLog.d("yadsdk_log", "YAdView: An interaction with the Ad happended..." , Constants.LogSensitivity.YAHOO_SENSITIVE);

				View view = getAdFromYAdView();
				if( (view != null) && (view instanceof YMRAIDWebView) && ( ((YMRAIDWebView)view).mMRAIDState == Constants.MRAID_STATE.EXPANDED)) {   					
					// The timers are left untouched while the ad is expanded
					YAdLog.d("yadsdk_log", "YAdView: The AD is in expanded state...Not resetting the timers..." , Constants.LogSensitivity.YAHOO_SENSITIVE);
				} else {

					// The timers are not restarted while a draw or refresh is running, because
					// doCallBack restarts them when that finishes.
					if((! isRefreshing) && (! mIsCurrentlyDrawing) ) {
						/*
						 * Restart the auto-disappear & auto-refresh timers after the interaction
						 */
						YAdLog.d("yadsdk_log", "YAdView: Resetting the timers..." , Constants.LogSensitivity.YAHOO_SENSITIVE);
						startAutoDisappearTimer();
						startAutoRefreshTimer();
					}
				}

			}

			// Pass the event down the chain, so that the child views or the parents get to handle them
			consumeEvent = super.dispatchTouchEvent(event);
		}

		return consumeEvent;
	}

	/**
	 * This method  creates the JSON of all relavant informations about a particular ad as mentioned below:
	 * <ul>
	 * 	<li> lpURL
	 * 	<li> Ad script (only of CustomAd - Rendered view )
	 * 	<li> CSC Beacon URL 
	 * </ul><br>
	 *  
	 * This information is copied to the clipboard for debugging 
	 */
	protected void getAdInfo() throws Exception {

		// The clipboard gets a JSON object with customAdTag, lpUrl and cscBeaconUrl, each only
		// when non-empty. With none of them present, nothing is copied.
		JSONObject obj = new JSONObject();
		// Set the custom ad script only in case of Custom Ads only
		if( (YCustomAd.class.isInstance(mAdCurrentlyRendered)) && ((YCustomAd)mAdCurrentlyRendered).getAdScript()!= null && 
				((YCustomAd)mAdCurrentlyRendered).getAdScript().length() > 0) {
			obj.put("customAdTag",((YCustomAd)mAdCurrentlyRendered).getAdScript());
		}
		if(mAdCurrentlyRendered.mLandingPageURL != null && mAdCurrentlyRendered.mLandingPageURL.length()> 0) {
			obj.put("lpUrl", mAdCurrentlyRendered.mLandingPageURL);
		}
		if(mAdCurrentlyRendered.mCscBeaconURL != null && mAdCurrentlyRendered.mCscBeaconURL.length() > 0)
			obj.put("cscBeaconUrl", mAdCurrentlyRendered.mCscBeaconURL);
		YAdLog.v("yadsdk_log", "YAdView: JSON ad info b4 compression:: " + obj.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);

		if(obj.length()>0) {
			// API levels below 11 have only the older android.text.ClipboardManager. Both branches
			// need mCallingActivity to be non-null.
			if (Build.VERSION.SDK_INT < 11) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mCallingActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(obj.toString());
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mCallingActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(android.content.ClipData.newPlainText("ad debug",obj.toString()));
			}
		}

	}


	/*************************************************************************************************
	 * 
	 * LIFE CYCLE MANAGEMENT
	 * 
	 *************************************************************************************************/

	/** Flag to indicate if the ad container is released or not */
	private	boolean released = false;

	/** Clean up all the resources being held by the AdContainer. */
	public void release() {

		// Only the notification receiver is released if the container hasn't been initialized

		if(mIsInitialized) {

			// The full release runs only while mIsInitialized is true. That flag is false after a
			// failed configuration read or while ads are disabled.
			try {

				//If release was called before
				if(!released) {

					//Clear the ad in the cache for the ad call params
					if(mYAdService == null)
						mYAdService = YAdService.getInstance();
					// The callback passed here is whatever mAdReadyCallback holds now, which is
					// the AdRequestCallback after the first getAd.
					mYAdService.releaseAdContainer(mAdCallParameters, mAdReadyCallback);

					/*
					 * Cancel the pending timers, since the container is released
					 */
					cancelPendingTimers();

					// Release the old view from the YAdView
					if (isAdPresentinYAdView())
						releaseOldView(getAdFromYAdView());

					if (isExpandedWebViewInWindow())
						removeExpandedWebViewFromWindow();


					if(mCloseButtonImage != null) {
						releaseOldView(mCloseButtonImage);
						mCloseButtonImage = null;
					}
					// removeAllViews runs after the individual releases, so WebViews are destroyed
					// before they are detached.
					removeAllViews();

					// De-ref all instance variables
					mAttributes = null;
					mCallingActivity = null;
					mAdCallParameters = null;
					mAdReadyCallback = null;
					mAdCurrentlyRendered = null;
					mAdPendingForRender = null;
					// After release the view is GONE and released is true, so calling release
					// again does nothing.
					setVisibility(GONE);

					//Set the released flag; a released view stays inert until initialized again
					released = true;
					mIsInitialized = false;

					//Cleanup the network receiver
					if(appContext != null && mNotificationReceiver != null) {
						appContext.unregisterReceiver(mNotificationReceiver);
					}
					// Clearing the receiver lets registerNotificationReceiver create a new one if
					// another method asks for it later.
					mNotificationReceiver = null;

					mYAdService = null;
					YAdLog.i("yadsdk_log", "YAdView: Released the YADView...", Constants.LogSensitivity.WHOLE_WORLD);

				}// end if(! released)

			} catch (Exception ex) {
				YAdLog.w("yadsdk_log", "YAdView: Following exception occured while releasing the YADView..." , Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
			}

		} else if(appContext != null && mNotificationReceiver != null) {
			try {
				appContext.unregisterReceiver(mNotificationReceiver);
			} catch (Exception ex) {
				YAdLog.w("yadsdk_log", "YAdView: Following exception occured while releasing the YADView..." , Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
			}
			mNotificationReceiver = null;
		}

	}

	/**
	 * @return boolean True if an expanded web view is set and the window doesn't have FLAG_NOT_TOUCH_MODAL, False otherwise.
	 */
	private boolean isExpandedWebViewInWindow() {
		if (mCallingActivity != null ) {
			// The expanded web view counts as in the window only while the activity window lacks
			// FLAG_NOT_TOUCH_MODAL.
			int windowFlags = mCallingActivity.getWindow().getAttributes().flags;
			// if the flags does not have the NOT_TOUCH_MODAL Flag turned on
			if (expandedWebView != null)
				if ((windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0) return true;
		}

		return false;
	}

	/**
	 * Helper method to remove the expanded WebView from the window.
	 */
	private void removeExpandedWebViewFromWindow() {
		YAdLog.d("yadsdk_log", "YAdView: Removing view from window..." , Constants.LogSensitivity.YAHOO_SENSITIVE);
		// mCallingActivity must be non-null. Callers check isExpandedWebViewInWindow first, and it
		// returns false without an activity.
		Window window = mCallingActivity.getWindow();
		int windowFlags = window.getAttributes().flags;
		WindowManager w = window.getWindowManager();

		if (expandedWebView != null)  { 
			// if the flags does not have the NOT_TOUCH_MODAL Flag turned on
			if ( (windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL ) == 0) {
				// Remove the view from the window
				if ( expandedWebView.getParent() != null ) {
					// Extract the frame layout from Window and then remove the child
					if (expandedWebView.getParent() instanceof FrameLayout) {
						FrameLayout layout = (FrameLayout)expandedWebView.getParent();
						// Children are removed from the last index down, so the remaining indices
						// stay valid.
						for (int i = layout.getChildCount() - 1; i >= 0; i--) {
							layout.removeView(layout.getChildAt(i));
						}
						// Remove the layout from the window
						try {
							w.removeView(layout);
						} catch (Exception ex) {
							// Eat the exception up. The view is probably already removed or doesnt exist
						}
					}	
					//Make the expanded webView null
					expandedWebView = null;
				}
			}
		}
	}


	/**
	 * Check if the {@link #initialize} method has been called yet.
	 * 
	 * @return true if the container is ready to play ads.
	 */
	@Deprecated
	public boolean isInitialized() {
		return mIsInitialized;
	}

	/**
	 * Check if auto-refresh functionality is enabled for this Ad container
	 */
	public boolean isAutoRefreshEnabled() {
		return autoRefreshEnabled;
	}

	/**
	 * Check if auto-disappear functionality is enabled for this Ad container
	 */
	public boolean isAutoDisappearEnabled() {
		return autoDisappearEnabled;
	}

	/**
	 * Check if animation is enabled for this Ad container
	 */
	public boolean isAnimationEnabled() {
		return animationEnabled;
	}

	/**
	 * Animation functionality for Ads can be enabled after initializing a YAdView through this
	 */
	public void enableAnimation() {
		animationEnabled = true;
	}

	/**
	 * Animation functionality for Ads can be disabled after initializing a YAdView through this
	 */

	public void disableAnimation() {
		animationEnabled = false;
	}

	/**
	 * Swipe down to close is not supported.
	 * @return always false
	 */
	@Deprecated
	public boolean isSwipeDownToCloseEnabled() {
		return false;
	}

	/**
	 * Swipe down to close is not supported.
	 * @return always false
	 */
	@Deprecated
	public boolean enableSwipeDownToClose() {
		return false;
	}

	/**
	 * Swipe down to close is not supported; does nothing.
	 */
	public void disableSwipeDownToClose() {
	}


	/**************************************************************************************************
	 * 
	 * Auto refresh functionality
	 * 
	 *********************************************************************************************/

	/** To set the Auto Refresh interval in seconds. (Should lie in between 30 to 300 seconds)<br>
	 *  This is the interval post which, once an ad surfaced, the view has to auto refresh
	 **/
	public boolean enableAutoRefresh(int intervalInSeconds) {

		boolean status = false;

		// adFormat is set only by a successful initialize, so a null value means the container is
		// not initialized.
		if(adFormat == null) {

			YAdLog.w("yadsdk_log", "YAdView: SDK hasnt been initialized yet. Please call initialize method.!", Constants.LogSensitivity.WHOLE_WORLD);

		} else {

			if(! adFormat.equalsIgnoreCase("banner") ) {

				YAdLog.w("yadsdk_log", "YAdView: Auto-refresh is supported only for Banner Ads. Ignoring this request!", Constants.LogSensitivity.WHOLE_WORLD);

			} else if(autoDisappearEnabled) {

				YAdLog.w("yadsdk_log", "YAdView: Auto-refresh cannot be enabled when the auto-disappear functionality is enabled. Please disable that first before enabling this!", Constants.LogSensitivity.WHOLE_WORLD);

			} else {

				autoRefreshEnabled = true;
				// Values outside 30 to 300 s become 60 s. For example, 20 gives 60, while 30 and
				// 300 are kept.
				autoRefreshInterval = intervalInSeconds;
				if ((intervalInSeconds < Constants.Defaults.AUTO_REFRESH_INTERVAL_MIN) || (intervalInSeconds > Constants.Defaults.AUTO_REFRESH_INTERVAL_MAX)) {
					YAdLog.w("yadsdk_log", "YAdView: Given auto-refresh interval is out of range than the min & max values allowed. Resetting it to 60", Constants.LogSensitivity.WHOLE_WORLD);
					autoRefreshInterval = Constants.Defaults.DEFAULT_AUTO_REFRESH_INTERVAL; // Reset to an acceptable interval if it is out of range
				}
				YAdLog.i("yadsdk_log", "YAdView: Enabling auto-refresh with refresh interval of " + autoRefreshInterval + " seconds!!!", Constants.LogSensitivity.WHOLE_WORLD);

				// Cancel the pending auto refresh task
				if (autoRefreshTask != null) {
					removeCallbacks(autoRefreshTask);
					autoRefreshTask = null; // Explicitly remove the task
				}

				// With no ad shown yet, the timer starts from doCallBack after the first draw
				// instead.
				if(isAdPresentinYAdView()) {
					//If the ad has been already drawn, start the timer now
					startAutoRefreshTimer();
				}

				status = true;
			}
		}

		return status;
	}

	/** To disable the Auto Refresh**/
	public void disableAutoRefresh() {
		YAdLog.i("yadsdk_log", "YAdView: Disabled auto-refresh for this Ad container!", Constants.LogSensitivity.WHOLE_WORLD);
		autoRefreshEnabled = false;
		if(autoRefreshTask != null) {
			removeCallbacks(autoRefreshTask);
			autoRefreshTask = null;
		}

	}


	/****************************************************************************************************
	 * 
	 * Manual Refresh
	 * 
	 *****************************************************************************************/

	/** Refresh the Ad on demand. The request is ignored if less than 12 seconds have passed since the last refresh
	 */
	public void refreshAd() {
		YAdLog.i("yadsdk_log", "YAdView: An adhoc request for Ad refresh is made. ", Constants.LogSensitivity.WHOLE_WORLD);

		// lastRefreshTime 0 means nothing was rendered yet, so the first call always goes through.
		// With a last refresh at uptime 100000 ms, a call at 108000 is ignored and one at 112000
		// proceeds.
		if (lastRefreshTime != 0 && (SystemClock.uptimeMillis() < lastRefreshTime + Constants.Defaults.TIME_CAP_ON_REFRESH) ) {
			YAdLog.i("yadsdk_log", "YAdView: The time cap for refresh is not elapsed...Ignoring the request." , Constants.LogSensitivity.WHOLE_WORLD);
		} else {
			// Reset the Auto Refresh timers
			if(autoRefreshTask != null) {
				YAdLog.i("yadsdk_log", "YAdView: Cancelling the pending auto-refresh request. It'll be reset once the manual refresh is finished!" , Constants.LogSensitivity.YAHOO_SENSITIVE);
				removeCallbacks(autoRefreshTask);
				autoRefreshTask = null;
			}
			// Refresh and re-start the timers once its done with refresh
			refreshAdNow();
		}
	}

	/**
	 * Get the ad view from the children of this view, or the expanded web view if one is set.
	 * @return the ad view, or null if there is none
	 */
	protected View getAdFromYAdView() {		
		// An expanded web view takes precedence. Otherwise this returns the first child tagged
		// "YAd…", which skips the untagged close button.
		if (expandedWebView == null) {
			// If the expandedWebView is not set, then we have to go through the child views and find it
			for (int i = 0; i < getChildCount(); i++) {
				View view = getChildAt(i);
				Object tag = view.getTag();
				if (tag != null && tag.toString().startsWith("YAd")) {
					return view;
				} 
			}
		} else {
			YAdLog.d("yadsdk_log", "YAdView: getAdFromYAdView: Returning the expanded webview" , Constants.LogSensitivity.YAHOO_SENSITIVE);
			return expandedWebView;
		}

		return null;
	}
	

	/** This is the actual workhorse method which does the refresh of the ad. It is called from both manual and
	 * auto refresh. It checks the conditions that need to be met before refreshing the ad and then invalidates the view.
	 */
	private void refreshAdNow() {

		if(!mIsInitialized) {
			YAdLog.e("yadsdk_log", "Error: The SDK has not been initialized.Not Refreshing the Ad." , Constants.LogSensitivity.WHOLE_WORLD);
		} else {

			if(mNotificationReceiver == null)
				registerNotificationReceiver();

			// When there is no network, networkRetryPending makes the receiver call this method
			// again once the network returns.
			if ((mNotificationReceiver == null) || (! mNotificationReceiver.isNetworkConnectionAvailableNow(appContext) )) {

				YAdLog.i("yadsdk_log", "YAdView: Not able to refresh the Ad, since network is not present!!!" , Constants.LogSensitivity.WHOLE_WORLD);
				networkRetryPending = true;

			} else if (!areAdsEnabled()) {

				YAdError adError = new YAdError(Constants.ErrorCodes.AD_NOT_AVAILABLE_NO_ADS_CONFIGURED, Constants.ErrorDescriptions.AD_NOT_AVAILABLE_NO_ADS_CONFIGURED);
				notifyApplicationOnAdNotAvailable(adError);
				YAdLog.i("yadsdk_log", "YAdView: Not able to refresh the Ad, since they are disabled" , Constants.LogSensitivity.WHOLE_WORLD);
			} else {

				YAdLog.i("yadsdk_log", "YAdView: Starting the process of refreshing the ad..", Constants.LogSensitivity.YAHOO_SENSITIVE);


				// A refresh blocked by visibility, landing page, focus or a running draw is not
				// dropped. It is tried again after one more interval.
				if(getVisibility() != View.VISIBLE || (!windowFocused) || onLandingPage || isRefreshing || mIsCurrentlyDrawing) {

					YAdLog.i("yadsdk_log", "YAdView: The AD is either not visible on screen or on the landing page or getting drawn, so it can not be refreshed by this request." , Constants.LogSensitivity.WHOLE_WORLD);
					// Try again after the next refresh interval
					startAutoRefreshTimer();
				} else {

					/*
					 * An expanded ad is not refreshed
					 */

					View adView = getAdFromYAdView();
					// An expanded ad is neither refreshed nor rescheduled here. Touches and focus
					// changes restart the timer later.
					if  ( (adView != null) && (adView instanceof YMRAIDWebView) && ( ((YMRAIDWebView)adView).mMRAIDState == Constants.MRAID_STATE.EXPANDED)) {

						YAdLog.i("yadsdk_log", "YAdView: The AD is in expanded state; can't refresh the ad..", Constants.LogSensitivity.WHOLE_WORLD);

					} else {

						// isRefreshing must be set before invalidate so that dispatchDraw gets
						// past the redrawPending check and fills the container.
						isRefreshing = true;
						YAdLog.i("yadsdk_log", "YAdView: Invalidating the AD, so that it can be refreshed..", Constants.LogSensitivity.YAHOO_SENSITIVE);
						YAdView.this.invalidate();
					}
				}
			}
		}
	}


	/********************************************************************************************************
	 * 
	 * Auto disappear functionality
	 * 
	 *******************************************************************************************************/

	/** Whether auto-disappear functionality is enabled for the AdContainer*/
	private boolean autoDisappearEnabled = false;

	/** The number of seconds for the AdContainer to remain visible after the impression. 
	 *  This value is used only if {@link #autoDisappearEnabled} is set to <code>true</code>*/
	private int autoDisappearInterval = Constants.Defaults.DEFAULT_AUTO_DISAPPEAR_INTERVAL;

	/** To enable this Ad container to auto-disappear after a certain time after the ad impression 
	 * @param disappearIntervalInSeconds Should lie in between 15 to 60 seconds)
	 */
	public void enableAutoDisappear(int disappearIntervalInSeconds) {

		if(adFormat == null) {

			YAdLog.w("yadsdk_log", "YAdView: SDK hasnt been initialized yet. Please call initialize method.!", Constants.LogSensitivity.WHOLE_WORLD);

		} else {

			if(!adFormat.equalsIgnoreCase("banner") ) {

				YAdLog.w("yadsdk_log", "YAdView: Auto-disappear is supported only for Banner Ads. Ignoring this request!", Constants.LogSensitivity.WHOLE_WORLD);

			}  else {

				// Set the flags accordingly & start the timers 
				autoDisappearEnabled = true;
				autoDisappearInterval = disappearIntervalInSeconds;
				// Values outside 15 to 60 s become 15 s. For example, 90 gives 15.
				if ((autoDisappearInterval < Constants.Defaults.AUTO_DISAPPEAR_INTERVAL_MIN) || (autoDisappearInterval > Constants.Defaults.AUTO_DISAPPEAR_INTERVAL_MAX)) {
					YAdLog.w("yadsdk_log", "YAdView: Given auto-disappear interval is out of range than the min & max values allowed. Resetting it to 15", Constants.LogSensitivity.WHOLE_WORLD);
					autoDisappearInterval = Constants.Defaults.DEFAULT_AUTO_DISAPPEAR_INTERVAL; // Reset to an acceptable interval if it is out of range
				}


				if(autoDisappearTask != null) {
					removeCallbacks(autoDisappearTask);
					autoDisappearTask = null;
				}

				YAdLog.i("yadsdk_log", "YAdView: Enabled this Ad container to auto-disappear after " + autoDisappearInterval + " seconds!", Constants.LogSensitivity.WHOLE_WORLD);

				// Post a message internally to dismiss the view after x seconds 
				autoDisappearTask = new AutoDisappearTask();
				// The countdown starts now, not at the next impression. Unlike
				// startAutoDisappearTimer, this call does not check screenLocked or windowFocused.
				postDelayed(autoDisappearTask, autoDisappearInterval*1000);

				/*
				 * Auto-refresh is disabled while auto-disappear is enabled
				 */
				if(autoRefreshEnabled) {
					// Auto-refresh is switched off here, while enableAutoRefresh refuses as long
					// as auto-disappear is on.
					YAdLog.i("yadsdk_log", "YAdView: Disabling auto-refresh as auto-disappear is now enabled!", Constants.LogSensitivity.WHOLE_WORLD);
					autoRefreshEnabled = false;

					if(autoRefreshTask != null) {
						removeCallbacks(autoRefreshTask);
						autoRefreshTask = null;
					}

				}

			}

		}

	}

	/** To disable auto-disappear functionality on an enabled {@link YAdView}*/
	public void disableAutoDisappear() {
		YAdLog.i("yadsdk_log", "YAdView: Disabled this Ad container's auto-disappear functionality", Constants.LogSensitivity.WHOLE_WORLD);
		autoDisappearEnabled = false;
		if(autoDisappearTask != null) {
			removeCallbacks(autoDisappearTask);
			autoDisappearTask = null;
		}

	}

	/** To explicitly call the dismiss view to disappear the {@link YAdView} immediately */
	public void disAppearAd() {
		dismissView(YAdViewListener.ReturnCode.VIEW_DISMISS_BY_EXPLICIT_CALL);
	}

	/**
	 * To invoke when the view has to disappear from the screen.<br>
	 * 		- Cancel the timers if any<br>
	 * 		- Set the view's visibility to invisible
	 * 		- Invoke the call back for the dismissal of view.
	 * 
	 * @param reasonCode
	 */
	void dismissView(YAdViewListener.ReturnCode reasonCode) {

		// listener is set only by a successful initialize, so a null listener means nothing to
		// dismiss.
		if(listener == null) {

			YAdLog.e("yadsdk_log", "Error: The SDK has not been initialized." , Constants.LogSensitivity.WHOLE_WORLD);

		} else {

			// An expanded ad, while visible and focused, is not made to disappear
			View adView = null;
			// The check for an expanded ad is made only while the view is visible and focused.
			// Otherwise the dismissal always goes ahead.
			if (getVisibility() == View.VISIBLE && windowFocused)
				adView = getAdFromYAdView();
			if (adView != null &&
					( (adView instanceof YMRAIDWebView) && ( ((YMRAIDWebView)adView).mMRAIDState == Constants.MRAID_STATE.EXPANDED))) {

				YAdLog.i("yadsdk_log", "YAdView: The AD is in expanded state; can't disappear the ad..", Constants.LogSensitivity.WHOLE_WORLD);

			} else {

				YAdLog.i("yadsdk_log", "YAdView: Disappearing the AD...", Constants.LogSensitivity.WHOLE_WORLD);

				//Stop the timers, since there is actually nothing to be done after disappearing
				cancelPendingTimers();

				// Reset the redraw flags
				redrawPending = false;
				layoutRedrawPending = false;

				// An INVISIBLE container makes dispatchDraw skip everything, so no new ads are
				// drawn until it is made visible again.
				setVisibility(INVISIBLE);

				YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onViewDismissed...", Constants.LogSensitivity.WHOLE_WORLD);
				// An exception in the callback handler is only logged
				try {
					listener.onViewDismissed(this,reasonCode);
				} catch(Exception ex) {
					YAdLog.w("yadsdk_log", "YAdView: Not able to callback on the YAdViewListener...",Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
				}

			}
		}
	}


	/******************************************************************************************
	 * 
	 * DELAYED MESSAGING APIs - AUTO REFRESH & AUTO DISAPPEAR 
	 * 
	 **************************************************************************************/

	/** Inner class implementing {@link Runnable} to dismiss the {@link YAdView } after a certain time posted from {@link YAdView#startAutoDisappearTimer()}*/
	private class AutoDisappearTask implements Runnable {

		@Override
		public void run() {

			// When the view is hidden or unfocused, nothing is rescheduled. Focus changes, touches
			// and draws restart the timer.
			if (autoDisappearEnabled && getVisibility() == VISIBLE && windowFocused)
				dismissView(YAdViewListener.ReturnCode.VIEW_DISMISS_BY_AUTO_DISAPPEAR);
			else
				YAdLog.i("yadsdk_log", "YAdView: The AD is not visible on the screen, so it can not be further disappered. Auto-disappear will kick in when the View would be redrawn", Constants.LogSensitivity.YAHOO_SENSITIVE);

		}

	}


	/** Inner class implementing {@link Runnable} to refresh the {@link YAdView} after a certain time posted from {@link YAdView#startAutoRefreshTimer()}*/
	private class AutoRefreshTask implements Runnable {

		@Override
		public void run() {

			// The enabled flag is checked again when the task runs, because it may have changed
			// since the task was posted.
			if (autoRefreshEnabled)
				refreshAdNow();

		}

	}


	/**
	 * Cancel all the timers, if there are any.
	 */
	private void cancelPendingTimers() {

		if(autoDisappearTask != null) {
			removeCallbacks(autoDisappearTask);
			autoDisappearTask = null;
		}

		if(autoRefreshTask != null) {
			removeCallbacks(autoRefreshTask);
			autoRefreshTask = null;
		}


	}



	/*********************************************************************************************
	 * 
	 * VIEW REDRAW/RE-ORDER EVENTS HANDLING
	 * 
	 *******************************************************************************************/

	/** Set while a pre-render is pending; drawing is skipped until the preload callback arrives */
	private boolean preRenderPending = false;

	/**
	 * Suspend the timers when the window loses focus or an expanded view is shown
	 * and restart them when the window gains focus again
	 */
	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		YAdLog.i("yadsdk_log", "YAdView: dispatchWindowFocusChanged: " + hasFocus , Constants.LogSensitivity.YAHOO_SENSITIVE);

		// Pass it on for other windows to deal
		super.dispatchWindowFocusChanged(hasFocus);

		// windowFocused has to be updated before the start calls below, which check it.
		this.windowFocused = hasFocus;

		// Pausing discards the elapsed time. On resume, the timers start with a full interval.
		if( (!windowFocused) || isExpandedWebViewInWindow()) {
			// If the window has lost focus or an expanded view is shown, suspend the timers
			pauseAutoDisappear();
			pauseAutoRefresh();
		}

		// If window has focus and the ad isn't busy, resume the timers
		if( (! mIsCurrentlyDrawing ) && (! isRefreshing) && windowFocused && getVisibility() == VISIBLE && !onLandingPage && (! isExpandedWebViewInWindow())) {
			// The timers resume only when no draw, refresh, landing page or expanded view is
			// active.
			startAutoDisappearTimer();
			startAutoRefreshTimer();
		}

	}



	/** Set when the whole YAdView was found visible in dispatchDraw */
	protected volatile boolean mIsAdViewCompletelyVisible = false;

	/**
	 * windowFocused is also cleared by transitionToLandingPage and set again by the next focus
	 * change.
	 */
	private boolean callbackDeferred = false, windowFocused = true, screenLocked = false;

	protected boolean mIsAdRequested = false, mIsCurrentlyDrawing = false;

	/** Set when drawing failed for lack of network, so that the ad is drawn when the network comes back */
	protected boolean mIsNetworkDisconnectRenderPending = false;

	/** Set while the landing page of the ad is shown */
	boolean onLandingPage = false;

	/** Set while an ad refresh is in progress */
	private boolean isRefreshing = false;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		try {
			// A layout failure is only logged, so drawing continues.
			super.onLayout(changed, l, t, r, b);
		} catch (Exception ex) {
			YAdLog.w("yadsdk_log", "YAdView: Some problem occured while calling onLayout.Probably you need to put this YAdView in a FrameLayout...",Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
		}
		// During a pending redraw, layoutRedrawPending lets dispatchDraw draw the children again
		// after this layout.
		if(redrawPending) {
			// Let dispatchDraw draw the children again after this layout
			layoutRedrawPending = true;
		}
	}

	private boolean redrawPending = false, layoutRedrawPending = false;

	/**
	 * Draws the ad: checks the visibility, fetches or renders a pending ad and notifies the application
	 * if that isn't possible.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Nothing is drawn at all, not even existing children, unless the view is VISIBLE,
		// initialized and no pre-render is pending. A dismissed view (set INVISIBLE) therefore
		// stops requesting ads.
		if( ( getVisibility() == VISIBLE) && mIsInitialized && (!preRenderPending) ) {
			if(areAdsEnabled()) {

				// While the flip runs, only the children are drawn, so no new fetch starts in the
				// middle of the animation.
				if(! isAnimating) {

					// The view counts as completely visible only when the canvas clip reaches its
					// full size. For example, a 320x50 view with clip right 320 and bottom 50
					// passes, but a clip bottom of 30 (partly off screen) does not.
					int canvasWidth = canvas.getClipBounds().right;
					int canvasHeight = canvas.getClipBounds().bottom;
					if((getRight() - getLeft()) == canvasWidth && ((getBottom() - getTop()) == canvasHeight)) {
						YAdLog.v("yadsdk_log", "YAdView: YAdView completely visible now..",Constants.LogSensitivity.YAHOO_SENSITIVE);
						mIsAdViewCompletelyVisible = true;
						// The callback was deferred because the view wasn't completely visible, so do the call-back now
						if(callbackDeferred) {
							// This replays a callback that doCallBack put off because the view was
							// not completely visible. Only the most recent deferred ad is kept.
							doCallBack(pendingCallbackAd);
							callbackDeferred = false;
							pendingCallbackAd = null;
						}
					}

					/**
					 * If the redraw is not pending or a refresh is going on, fill the
					 * container with an ad
					 */

					if(!redrawPending || isRefreshing) {

						if(mNotificationReceiver == null)
							registerNotificationReceiver();
						if(mNotificationReceiver != null && mNotificationReceiver.isNetworkConnectionAvailable()) {

							// Within 12 s of the last refresh, the old ad is drawn instead of a
							// new one. For example, with lastRefreshTime 50000, draws before 62000
							// keep it.
							if( lastRefreshTime != 0 && (SystemClock.uptimeMillis() < lastRefreshTime + Constants.Defaults.TIME_CAP_ON_REFRESH) ) {
								/*
								 * If the 12 seconds since the last refresh haven't elapsed, continue rendering the old view
								 */	
								super.dispatchDraw(canvas);
							} else {
								// Now the ad is either being initially drawn or being drawn after a refresh
								fillContainerWithAd();
							}

						} else {
							/*
							 * Tell the app that the ad couldnt be drawn as there is no Internet Connectivity & draw the old view
							 */
							if(!mIsNetworkDisconnectRenderPending) {
								// The application hears about the lost network only once. The flag
								// stays set until handleViewReady succeeds.
								YAdError adError = new YAdError(Constants.ErrorCodes.AD_NOT_AVAILABLE_NETWORK, Constants.ErrorDescriptions.AD_NOT_AVAILABLE_NETWORK);
								notifyApplicationOnAdNotAvailable(adError);
							}
							super.dispatchDraw(canvas);
							mIsNetworkDisconnectRenderPending = true;	
						}
					}

					// Draw the children after a layout during a pending redraw
					if(layoutRedrawPending) {
						// The children are drawn here only after a layout during a pending redraw.
						super.dispatchDraw(canvas);
					}

				} else {	
					YAdLog.v("yadsdk_log", "YAdView: The Ad View is currently animating!",Constants.LogSensitivity.YAHOO_SENSITIVE);
					super.dispatchDraw(canvas);
				}
			}else {

				YAdLog.i("yadsdk_log", "YAdView: Ads are not enabled for this application!", Constants.LogSensitivity.WHOLE_WORLD);

				// Set the flag to disable
				mIsInitialized = false;

				YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdNotAvailable...", Constants.LogSensitivity.WHOLE_WORLD);

				// The listener is called directly here, not through
				// notifyApplicationOnAdNotAvailable. With mIsInitialized false, later draws do
				// nothing.
				YAdError adError = new YAdError(Constants.ErrorCodes.AD_NOT_AVAILABLE_NO_ADS_CONFIGURED, Constants.ErrorDescriptions.AD_NOT_AVAILABLE_NO_ADS_CONFIGURED);
				listener.onAdNotAvailable(this,adError);

			}

		}
	}

	/** The Ad currently rendered in this view */
	protected YAd mAdCurrentlyRendered = null;

	/** The close button image, which can be added upon request to interstitial ads */
	protected ImageView	mCloseButtonImage = null;

	/** The ad whose callback was deferred until the view is completely visible */
	private YAd pendingCallbackAd = null;

	/**
	 * To invoke the call backs to the application integrating the SDK once the ad is drawn.
	 * If the view isn't completely visible yet, the call back is deferred.
	 * @param ad
	 */
	protected void doCallBack(YAd ad) {
		try {
			// Callbacks, events and the timer restart happen only after dispatchDraw has seen the
			// whole view on screen. Otherwise the ad is stored and replayed from dispatchDraw.
			if (mIsAdViewCompletelyVisible) {
				if( (getVisibility() == VISIBLE) && mIsInitialized) {
					if(drawnCallbackPending == AdDrawnCallbackPending.PENDING_AD_RENDERED) {
						// Make the ad visible here & change the state to Default now
						if(mAdPendingForRender != null && (mAdPendingForRender.mPreLoadedView != null)) {
							makeAdViewViewableAndMRAIDStateDefault(mAdPendingForRender.mPreLoadedView);
						}
						YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdRendered...", Constants.LogSensitivity.WHOLE_WORLD);
						listener.onAdRendered(this);
						// This time starts the 12 second window in which refreshAd and
						// dispatchDraw will not fetch a new ad.
						lastRefreshTime = SystemClock.uptimeMillis();
						mIsCurrentlyDrawing = false;
						isRefreshing = false;
						// The isCurrentlyDrawing and isRefreshing flags are cleared only when one
						// of the two callbacks fires. With NOT_PENDING they stay as they are.
						sendPendingCallbackEvents(ad);
					} else if(drawnCallbackPending == AdDrawnCallbackPending.PENDING_REFRESH_SUCCESSFULL) {
						// Make the ad visible here & change the state to Default now
						if(mAdPendingForRender != null && (mAdPendingForRender.mPreLoadedView != null)) {
							makeAdViewViewableAndMRAIDStateDefault(mAdPendingForRender.mPreLoadedView);
						}
						YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdRefreshSuccessful...", Constants.LogSensitivity.WHOLE_WORLD);
						listener.onAdRefreshSuccessful(this);
						lastRefreshTime = SystemClock.uptimeMillis();
						mIsCurrentlyDrawing = false;
						isRefreshing = false;
						sendPendingCallbackEvents(ad);
					} else {
						YAdLog.i("yadsdk_log", "YAdView: Not able to invoke the call back. No Flag Set!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
					}

				} else {

					// When the view is hidden or no longer initialized, the ad is dropped without
					// callback or events. lastRefreshTime is still set, so the 12 second cap
					// applies anyway.
					drawnCallbackPending = AdDrawnCallbackPending.NOT_PENDING;
					/**
					 * The view is not visible, so just reset the flags related to refresh
					 */
					lastRefreshTime = SystemClock.uptimeMillis(); 
					mAdPendingForRender = null;
					mIsCurrentlyDrawing = false;
					isRefreshing = false;
					YAdLog.d("yadsdk_log", "YAdView: Since the YAdView is not visible, not invoking the Ad rendered or Ad refresh call back...", Constants.LogSensitivity.WHOLE_WORLD);

				}

				// Both timers restart after every confirmed draw, whether or not a callback was
				// sent. Each timer still checks its own enabled flag.
				startAutoDisappearTimer();
				startAutoRefreshTimer();

				// The flag is cleared so that the next ad must be confirmed visible by a new
				// dispatchDraw before its callback runs.
				mIsAdViewCompletelyVisible = false; // Reset the flag when this ad is marked as completely visible
			} else {

				YAdLog.i("yadsdk_log", "YAdView: Either the YAdView is not visible or not completely visible !!!" , Constants.LogSensitivity.YAHOO_SENSITIVE);

				// Mark the call back as deferred & save the Ad instance for future call back
				callbackDeferred = true;
				// A later deferred call overwrites this ad, so at most one callback is replayed.
				pendingCallbackAd = ad;
			}

		} catch(Exception ex) {

			// An exception in the callback handler is only logged
			YAdLog.w("yadsdk_log", "YAdView: Not able to callback on the YAdViewListener...",Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
		}
	}

	/**
	 * Make the given ad view visible and set its MRAID state to default
	 */
	protected void makeAdViewViewableAndMRAIDStateDefault(View view) {
		try {
			// Only MRAID and interstitial web views change state. Other views pass through
			// unchanged.
			if (view instanceof YMRAIDWebView) {
				((YMRAIDWebView) view).changeStateAndMakeVisible();
				if (((YMRAIDWebView) view).mIsGettingPreLoaded) {
					((YMRAIDWebView) view).setMRAIDV2Objects(false);
				}
			} else if (view instanceof YInterstitialWebView) {
				((YInterstitialWebView) view).changeStateAndMakeVisible();
				if (((YInterstitialWebView) view).mIsGettingPreLoaded) {
					((YInterstitialWebView) view).setMRAIDV2Objects(false);
				}
			}
		} catch (Exception ex) {
			YAdLog.e("yadsdk_log", "YAdView: Following exception occured while changing MRAID state and making it visible..", Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
		}
	}

	/**
	 * Send the interaction & beacon events for the rendered ad if a callback was pending
	 */
	void sendPendingCallbackEvents(YAd ad) {

		if(drawnCallbackPending == AdDrawnCallbackPending.PENDING_AD_RENDERED || drawnCallbackPending == AdDrawnCallbackPending.PENDING_REFRESH_SUCCESSFULL ) {

			if(ad != null) {
				MiscUtils.sendEventBasedOnType(appContext, "adi", ad, null);
				// Send the beacon URL
				MiscUtils.sendEventBasedOnType(appContext, "beacon", ad, null);
				// Resetting to NOT_PENDING means the interaction and beacon events go out only
				// once per rendered ad.
				drawnCallbackPending = AdDrawnCallbackPending.NOT_PENDING;
			}

			// Release the reference to the view object
			mAdPendingForRender.mPreLoadedView = null;
			// Clearing mAdPendingForRender makes the next fillContainerWithAd request a fresh ad
			// instead of redrawing this one. mAdPendingForRender must be non-null when a callback
			// is pending.
			mAdPendingForRender = null;
		} else {
			YAdLog.i("yadsdk_log", "YAdView: Since there is no call back pending, not sending events...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}

	}

	/** Request a new ad from the YAdService */
	protected void getAd() {
		// This replaces mAdReadyCallback, so later calls to releaseAdContainer pass this callback
		// and not the one given to initializeAdContainer.
		mAdReadyCallback = new AdRequestCallback(true);
		YAdLog.d("yadsdk_log", "YAdView: Requesting YAdService for an Ad...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		if(mYAdService == null)
			mYAdService = YAdService.getInstance();
		mYAdService.getAd(mAdCallParameters, mAdReadyCallback, appContext);
	}


	/*************************************************************************************************************************************************
	 * 
	 * APIS WHICH ADDS THE AD UI COMPONENTST TO THE VIEW. THESE APIS WILL BE COMMONLY CALLED FROM BOTH THE METHODS - AUTOREFRESH & REFRESHAD()
	 * 
	 *************************************************************************************************************************************************/

	/** Response handler for an ad requested through {@link #getAd()} */
	class AdRequestCallback extends YAdReadyCallback {

		public AdRequestCallback(boolean preRender) {
			super(preRender);
		}

		@Override
		public void onAdReady(boolean status, YAd ad) {

			// The in-flight flag is cleared whatever the outcome, so the next draw may request
			// again.
			mIsAdRequested = false;

			if(status) {
				mAdPendingForRender = ad;
				// The ad is only stored here. The posted invalidate lets dispatchDraw render it on
				// the main thread.
				YAdView.this.post(new Runnable() {

					@Override
					public void run() {
						// Re-invalidate the view to render the new ad
						YAdView.this.invalidate();

					}
				});
			} else {
				/*
				 * If no ad was found, reset the refresh flag and notify the application
				 */
				isRefreshing = false;
				// isRefreshing is cleared at once so that refreshes and touches work again. The
				// error is reported on the main thread.
				YAdView.this.post(new Runnable() {

					@Override
					public void run() {

						YAdError adError = new YAdError(Constants.ErrorCodes.AD_NOT_AVAILABLE_NO_ADS, Constants.ErrorDescriptions.AD_NOT_AVAILABLE_NO_ADS);
						notifyApplicationOnAdNotAvailable(adError);

					}
				});
			}

		}
	}



	/** Ad ready callback used when the ad container is initialized */
	class PreloadCallback extends YAdReadyCallback {

		public PreloadCallback(boolean preRender) {
			super(preRender);
		}

		@Override
		public void onAdReady(final boolean status, final YAd ad) {

			/*
			 * The callback may arrive on a background thread, so it is handled on the main thread
			 */

			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {

					// Any exception here is only logged.
					try {
						if(status) {

							YAdLog.i("yadsdk_log", "YAdView: Ads may be available in the store..." , Constants.LogSensitivity.YAHOO_SENSITIVE);

							if(ad != null) {

								YAdLog.v("yadsdk_log", "YAdView: YAd to be added to the YAdView before VRTS and child count - " + getChildCount() , Constants.LogSensitivity.YAHOO_SENSITIVE);

								mAdPendingForRender = ad;
								if(mNotificationReceiver == null)
									registerNotificationReceiver();

								//Fill in the view with the Ad, if no Network or the phone is locked, then mark it for a later render
								if(mNotificationReceiver != null && mNotificationReceiver.isNetworkConnectionAvailable() &&((!mNotificationReceiver.isPhoneLocked())) ) {
									fillContainerWithAd();
								} else
									mIsNetworkDisconnectRenderPending = true;

							}

							// The pre-render is no more pending
							preRenderPending = false;
							// onViewReadyToSurface fires even with a null ad or a deferred render.
							// preRenderPending is cleared first so that dispatchDraw can run.
							YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onViewReadyToSurface...", Constants.LogSensitivity.WHOLE_WORLD);
							listener.onViewReadyToSurface(YAdView.this);


						} else if(mNotificationReceiver != null && !mNotificationReceiver.isNetworkConnectionAvailable() && (!mNotificationReceiver.isPhoneLocked())) {

							// The network error is reported only when a receiver exists, the
							// network is down and the screen is unlocked. Every other failure
							// gives the -601 error.
							YAdLog.i("yadsdk_log", "YAdView: Ads available in the store cant be preloaded ", Constants.LogSensitivity.YAHOO_SENSITIVE);
							YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdNotAvailable...", Constants.LogSensitivity.WHOLE_WORLD);

							YAdError adError = new YAdError(Constants.ErrorCodes.AD_NOT_AVAILABLE_NETWORK, Constants.ErrorDescriptions.AD_NOT_AVAILABLE_NETWORK);
							listener.onAdNotAvailable(YAdView.this,adError);

						} else {

							YAdLog.i("yadsdk_log", "YAdView: Ads may not available in the store. ", Constants.LogSensitivity.YAHOO_SENSITIVE);
							YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdNotAvailable...", Constants.LogSensitivity.WHOLE_WORLD);

							YAdError adError = new YAdError(Constants.ErrorCodes.AD_NOT_AVAILABLE_NO_ADS, Constants.ErrorDescriptions.AD_NOT_AVAILABLE_NO_ADS);
							listener.onAdNotAvailable(YAdView.this,adError);

						}
					} catch(Exception e) {
						YAdLog.w("yadsdk_log", "YAdView: The YAdView which initiated the request is probably gone! Exiting gracefully...",Constants.LogSensitivity.YAHOO_SENSITIVE, e);
					}
				}
			});
		}
	}


	/** This method is responsible for filling in the AD container with the relavent ad unit */
	protected void fillContainerWithAd() {

		if(mNotificationReceiver == null) 
			registerNotificationReceiver();

		// The order of the branches matters. First an ad is requested when none is pending and
		// none is in flight. Next comes the no-network case. Then a pending ad is rendered unless
		// a draw is already running. Anything else is ignored, for example a request still in
		// flight.
		if ((mAdPendingForRender == null) && (! mIsAdRequested) && mNotificationReceiver != null && mNotificationReceiver.isNetworkConnectionAvailable()) {
			// No ad has been received yet, so request one
			mIsAdRequested = true;
			mIsAdViewCompletelyVisible = false;
			getAd();
		} else if (mNotificationReceiver != null && ! mNotificationReceiver.isNetworkConnectionAvailable()) {

			mIsNetworkDisconnectRenderPending = true;
			YAdError adError = new YAdError(Constants.ErrorCodes.AD_NOT_AVAILABLE_NETWORK, Constants.ErrorDescriptions.AD_NOT_AVAILABLE_NETWORK);
			notifyApplicationOnAdNotAvailable(adError);

		} else if (mAdPendingForRender != null && (! mIsCurrentlyDrawing)) {

			/**
			 *  An ad has been received through the onAdReady call back. First set a flag to imply that this YAdView is drawing
			 *  the ad view now, so that this isn't done again while the ad is getting drawn
			 */
			mIsCurrentlyDrawing = true;
			/**
			 * If the view for this ad was pre-rendered, just add the view
			 */

			if( (mAdPendingForRender instanceof YImageBannerAd) && (mAdPendingForRender.mPreLoadedView != null) ) {
				YAdLog.i("yadsdk_log", "YAdView: Got Pre-rendered Image Banner Ad View. Going to render it !!!" , Constants.LogSensitivity.YAHOO_SENSITIVE);

				// handleViewReady adds views, so it runs inline on the main thread and is posted
				// to the main looper from any other thread.
				if(Looper.myLooper() == Looper.getMainLooper()) {


					handleViewReady(mAdPendingForRender.mPreLoadedView,mAdPendingForRender);

					if(adFormat != null && adFormat.equalsIgnoreCase("interstitial")) {
						addCloseButton();
					}

					doCallBack(mAdPendingForRender);

				} else {

					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							handleViewReady(mAdPendingForRender.mPreLoadedView,mAdPendingForRender);

							if(adFormat != null && adFormat.equalsIgnoreCase("interstitial")) {
								addCloseButton();
							}

							doCallBack(mAdPendingForRender);

						}
					});
				}
			} else if ((mAdPendingForRender instanceof YInterstitialAd) && (mAdPendingForRender.mPreLoadedView != null)) {
				YAdLog.i("yadsdk_log", "YAdView: Got Pre-rendered Interstitial Ad View. Going to render it !!!" , Constants.LogSensitivity.YAHOO_SENSITIVE);
				handleViewReady(mAdPendingForRender.mPreLoadedView,mAdPendingForRender);

				if(adFormat != null && adFormat.equalsIgnoreCase("interstitial")) {
					addCloseButton();
				}

				doCallBack(mAdPendingForRender);

			} else if((mAdPendingForRender instanceof YCustomBannerAd) && (((YCustomBannerAd)mAdPendingForRender).mPreLoadedView != null) ) {
				YAdLog.i("yadsdk_log", "YAdView: Got Pre-rendered Custom Banner Ad View. Going to render it !!!" , Constants.LogSensitivity.YAHOO_SENSITIVE);
				boolean isAdPresentinYAdView = isAdPresentinYAdView();
				handleViewReady(mAdPendingForRender.mPreLoadedView,mAdPendingForRender);

				/* if the ad is already present in the YAdView & animation is  enabled */
				if( isAdPresentinYAdView && animationEnabled) {
					// With animation, the old view is still shown. The callback for this
					// pre-rendered ad is made by FlipEndListener once the flip-in ends.
					YAdLog.i("yadsdk_log" , "YAdView: Not invoking the callback now. Would be done when refresh completes..." , Constants.LogSensitivity.YAHOO_SENSITIVE);
				} else {
					// Change the state of the view accordingly if it has to be made evident on the screen
					if(mAdPendingForRender != null && (mAdPendingForRender.mPreLoadedView != null) && mAdPendingForRender.mPreLoadedView instanceof YMRAIDWebView ) {
						((YMRAIDWebView)mAdPendingForRender.mPreLoadedView).changeStateAndMakeVisible();
					}
					doCallBack(mAdPendingForRender);
				}

			} else {

				/**
				 * The view has to be constructed. For image views the callback is done once the view is ready;
				 * for web views it is done when the web view has finished loading.
				 */
				YAdViewReadyCallback readyCallback = new YAdViewReadyCallback() {

					@Override
					public void onViewReady(final View view, final YAd ad) {

						if(Looper.myLooper() == Looper.getMainLooper()) {

							try {
								handleViewReady(view,ad);

								// Image views are complete once added, so the callback comes now.
								// Web views get theirs from onViewFinishedLoading after the page
								// loads.
								if(view != null) {

									if(adFormat != null && adFormat.equalsIgnoreCase("interstitial")) {
										addCloseButton();
									}

									/*
									 * Only for the images, call the onAdRendered or onAdRefresh callback. Else wait for
									 * the WebView to finish loading
									 */
									if(view instanceof ImageView)
										doCallBack(ad);

								}

							} catch(Exception e) {
								YAdLog.e("yadsdk_log", "YAdView: Seems the YMRAIDWebView is destroyed. Following exception occured...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
							}

						} else {
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {

									try {
										handleViewReady(view,ad);

										if(view != null) {

											if(adFormat != null && adFormat.equalsIgnoreCase("interstitial")) {
												addCloseButton();
											}

											/*
											 * Only for the images, call the onAdRendered or onAdRefresh callback. Else wait for
											 * the WebView to finish loading
											 */
											if(view instanceof ImageView)
												doCallBack(ad);

										}

									} catch(Exception e) {
										YAdLog.e("yadsdk_log", "YAdView: Seems the YMRAIDWebView is destroyed. Following exception occured...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
									}
								}
							});
						}
					}

					@Override
					public void onViewFinishedLoading(View view, YAd ad) {

						try {
							// Only MRAID and interstitial web views trigger the callback here. A
							// web view of another type would never get onAdRendered or
							// onAdRefreshSuccessful.
							if (view != null && (view instanceof YMRAIDWebView || view instanceof YInterstitialWebView) ){

								// Change the state of the view accordingly if it has to be made evident on the screen
								makeAdViewViewableAndMRAIDStateDefault(view);

								doCallBack(ad);
							}

						} catch(Exception e) {
							YAdLog.e("yadsdk_log", "YAdView: Seems the YMRAIDWebView is destroyed. Following exception occured...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
						}

					}

				};

				/**
				 * Ask the ad to construct its view
				 */
				YAdLog.d("yadsdk_log", "YAdView: Constructing Ad view...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				if(mAdPendingForRender != null) {

					// The flag is true only for a PreLoaded value of "true" in any letter case. A
					// missing key gives false.
					boolean preLoadFlag = (mAdCallParameters.get("PreLoaded") != null && mAdCallParameters.get("PreLoaded").equalsIgnoreCase("true") == true) ? true: false;
					// The application parameters have to be attached before constructView, which
					// builds the creative from them.
					mAdPendingForRender.setAppParamsForCreative(getAppParamsForAds());
					mAdPendingForRender.constructView(getContext(), mAttributes, readyCallback, preLoadFlag);
				}
			}






		} else
			YAdLog.i("yadsdk_log", "YAdView: Somebody has already initiated a draw. This request is ignored...", Constants.LogSensitivity.YAHOO_SENSITIVE);

	}
	
	private boolean isExpandedWebView(View expView){
		// equals is used here and == elsewhere on the same enum value. Both compare identity for
		// enum constants.
		return (expView != null && expView instanceof YMRAIDWebView && ((YMRAIDWebView)expView).mMRAIDState.equals(Constants.MRAID_STATE.EXPANDED));
	}

	//set the callback for getting notification when fullscreenview is being adding or removed from window.
	@SuppressLint("NewApi")
	@TargetApi(11)
	private void setupVideoCallback(View expView) {

		VideoCapableWebChromeClient.SetContentViewCallback callback = new VideoCapableWebChromeClient.SetContentViewCallback() {

			ExpandVideoFragment fragment = null;

			public void setContentView(View videoView, View contentView, WebChromeClient.CustomViewCallback callback){

				try {
					// This callback can outlive release, which clears mCallingActivity.
					if (mCallingActivity == null) {
						YAdLog.w("yadsdk_log", "YAdView: The calling activity doesn't exist anymore! Gracefully exiting...", Constants.LogSensitivity.YAHOO_SENSITIVE);
						return;
					}

					if (videoView != null)
						YAdLog.i("yadsdk_log", "YAdView: Inside set Content View. Got View: " + videoView.getClass().toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);


					// Only handled for an expanded web view
					if(isExpandedWebView(contentView)) {


						// Show the video view in the current Activity
						if (videoContentSet == false ) {
							// Calls alternate on videoContentSet. The first shows the video and
							// the next restores the ad.
							YAdLog.i("yadsdk_log", "YAdView: Setting Video View as content!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
							removeOriginalContent(contentView);
							// The whole hierarchy of the video view is used, not only the view
							// that was passed in.
							if (videoView.getRootView() != null)
								videoView = videoView.getRootView();
							// Below API 11 the video view becomes the content view, else it is shown in a fragment
							if(Build.VERSION.SDK_INT < 11) {
								mCallingActivity.setContentView(videoView);
							} else {

								// From API 11 the video is shown in an ExpandVideoFragment over
								// android.R.id.content. Below that it replaces the activity
								// content.
								FragmentTransaction transaction = mCallingActivity.getFragmentManager().beginTransaction();
								ExpandVideoFragment.setVideoView(videoView);
								if (contentView != null && contentView instanceof YMRAIDWebView)
									ExpandVideoFragment.setWebChromeClient( ((YMRAIDWebView)contentView).mVideoCapableWebChromeClient);
								fragment = new ExpandVideoFragment();
								transaction.add(android.R.id.content , fragment );
								transaction.commit();								
							}


							videoContentSet = true;
						} else {	
							YAdLog.i("yadsdk_log", "YAdView: Removing Video View as content!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);

							restoreOriginalContent(contentView);

							if(Build.VERSION.SDK_INT < 11) {
								if(getRootView() != null) {
									YAdLog.i("yadsdk_log", "YAdView: Root View exists for the View! Setting it the content view for the activity!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
									mCallingActivity.setContentView(getRootView());	
								} else {
									YAdLog.i("yadsdk_log", "YAdView: Root View doesn't exists for the Video View! Setting the view the content view for the activity!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
									mCallingActivity.setContentView(YAdView.this);
								}
							} else {

								// Remove the fragment through a posted message
								Handler handler = new Handler();
								// The fragment is removed in a posted message with
								// commitAllowingStateLoss. If that fails, the whole container is
								// released.
								handler.post(new Runnable() { 

									public void run() { 
										if(fragment != null) { 
											try {
												YAdLog.i("yadsdk_log", "YAdView: Removing fragment !!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
												FragmentTransaction transaction = mCallingActivity.getFragmentManager().beginTransaction();
												transaction.remove(fragment);
												transaction.commitAllowingStateLoss();
											} catch(Exception ex) {
												YAdLog.w("yadsdk_log", "YAdView: Some problem occured while removing the fragment!!! Releasing the YAdView!!!", Constants.LogSensitivity.WHOLE_WORLD, ex);
												YAdView.this.release();
											}
										}
									} 
								});
							}
							videoContentSet = false;
						}

					}

				} catch(Exception ex) {
					YAdLog.w("yadsdk_log", "YAdView: Some problem occured while setting the content view!!! Releasing the YAdView!!!", Constants.LogSensitivity.WHOLE_WORLD, ex);
					YAdView.this.release();
				}
			}
		};

		// The callback and the activity context are attached only to the two web view types with a
		// video-capable chrome client.
		if (expView instanceof YMRAIDWebView) {
			YAdLog.i("yadsdk_log", "YAdView: Setting Context and Content View CallBack for the WebView!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			((YMRAIDWebView)expView).mVideoCapableWebChromeClient.setContentViewCallback(callback);
			((YMRAIDWebView)expView).mVideoCapableWebChromeClient.setContext(mCallingActivity);
		}
		else if (expView instanceof YInterstitialWebView) {
			YAdLog.i("yadsdk_log", "YAdView: Setting Context and Content View CallBack for the WebView!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			((YInterstitialWebView)expView).mVideoCapableWebChromeClient.setContentViewCallback(callback);
			((YInterstitialWebView)expView).mVideoCapableWebChromeClient.setContext(mCallingActivity);
		}
	}


	private void removeOriginalContent(View view) {

		try {
			Window window = mCallingActivity.getWindow();
			WindowManager w = window.getWindowManager();
			// The expand container is removed from the window only while it is attached.
			if(view != null && (view instanceof YMRAIDWebView) &&  (((YMRAIDWebView)view).expandContainer != null) ) { 
				YAdLog.i("yadsdk_log", "YAdView: Removing original content...", Constants.LogSensitivity.YAHOO_SENSITIVE);

				//remove the view from window
				if( ((YMRAIDWebView)view).expandContainer.getParent() != null)
					w.removeView(((YMRAIDWebView)view).expandContainer);
			}
		} catch (Exception ex) {
			YAdLog.e("yadsdk_log", "YAdView: Not able to remove Ad from the window, in order to play the video...", Constants.LogSensitivity.WHOLE_WORLD, ex );
			YAdLog.log_share(appContext, "YAdView: Not able to remove Ad from the window, in order to play the video...");
		} 		

	} 

	void restoreOriginalContent(View view) {

		if (view != null && (view instanceof YMRAIDWebView) &&  (((YMRAIDWebView)view).expandContainer != null )) {

			YAdLog.i("yadsdk_log", "YAdView: Restoring original content...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			view.setVisibility(VISIBLE);

			//add the view back to window
			((YMRAIDWebView)view).addExpandedViewToWindow(mCallingActivity);
		}

	}


	/** Add the view constructed for the ad to this container, replacing or animating out the old one.
	 * If no view was constructed, the application is notified.
	 */
	protected	void	handleViewReady(View view, YAd ad) {

		/*
		 *  If on landing page or expanded - just ignore the rendering request.
		 */
		if(onLandingPage || expandedWebView != null) {
			// While on the landing page or expanded, the new view is dropped. mAdPendingForRender
			// is kept and the drawing flags are cleared.
			YAdLog.w("yadsdk_log" , "YAdView: Already on Landing page. Ignoring the request to reset the view..." , Constants.LogSensitivity.YAHOO_SENSITIVE);
			mIsCurrentlyDrawing = false;
			isRefreshing = false;
		} else {
			if( (view != null) && (ad != null)) {

				// Based on the type of ad, set up its corresponding call backs
				if(ad.mActualAdType.equalsIgnoreCase("image_banner")) {

					// Only image banners get a click listener here. The rich types get the video
					// callback.
					view.setOnClickListener(createClickListener(getContext(),((YImageBannerAd)ad).getTargetUrl(),ad));

				} else if (ad.mActualAdType.equalsIgnoreCase("custom_banner") || 
						ad.mActualAdType.equalsIgnoreCase("interstitial") ||
						ad.mActualAdType.equalsIgnoreCase("rmx_custom_banner")|| 
						ad.mActualAdType.equalsIgnoreCase("rmx_interstitial")) {
					setupVideoCallback(view);
				}

				YAdLog.i("yadsdk_log" , "YAdView: Got a view object for this Ad. Adding it to the container...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				// The "YAd" prefix, for example in "YAdimage_banner", is how getAdFromYAdView and
				// isAdPresentinYAdView find the ad among the children.
				view.setTag("YAd"+ad.mActualAdType);


				// If the container already has an ad, then replace it
				if (isAdPresentinYAdView()) {
					// Get the ad view from the YAdView
					View adView = getAdFromYAdView();
					if(adView != null ) {

						/*
						 * Set the state of an expanded rich media ad back to DEFAULT
						 */
						if  ( (adView instanceof YMRAIDWebView) && ( ((YMRAIDWebView)adView).mMRAIDState == Constants.MRAID_STATE.EXPANDED)) {

							// An expanded ad is closed back to its default state before it is
							// replaced.
							YAdLog.i("yadsdk_log", "YAdView: Need to call close() for making the MRAID state to DEFAULT from EXPANDED...", Constants.LogSensitivity.YAHOO_SENSITIVE); 
							((YMRAIDWebView)adView).closeView(false);

						}


						if(animationEnabled) {
							isAnimating = true;
							// The new view is added by the flip animation
							drawnCallbackPending = AdDrawnCallbackPending.PENDING_REFRESH_SUCCESSFULL;
							// drawnCallbackPending must be set before the flip, since
							// FlipEndListener may call doCallBack. The old view stays until the
							// flip-in ends.
							animateFlip(adView, view);
							mAdCurrentlyRendered = ad;

						} else {

							//If there is already viewAdded , just release it & keep this new one
							removeAllViews();

							// The old views are detached first, so releaseOldView only destroys
							// them. Any close button is released too.
							addView(view);
							mAdCurrentlyRendered = ad;

							//Release the old view
							releaseOldView(adView);

							if(mCloseButtonImage != null) {
								releaseOldView(mCloseButtonImage);
								mCloseButtonImage = null;
							}

							YAdLog.i("yadsdk_log" , "YAdView: Added Ad from ViewGroup", Constants.LogSensitivity.YAHOO_SENSITIVE);
							onAdDisplayed();
							drawnCallbackPending = AdDrawnCallbackPending.PENDING_REFRESH_SUCCESSFULL;
						}

					} else {

						addView(view);
						mAdCurrentlyRendered = ad;

						YAdLog.i("yadsdk_log" , "YAdView: Added Ad from ViewGroup", Constants.LogSensitivity.YAHOO_SENSITIVE);
						onAdDisplayed();
						drawnCallbackPending = AdDrawnCallbackPending.PENDING_AD_RENDERED;

					}

				} else  {

					// No ads were present in the Ad View, so just add the new one
					addView(view);
					mAdCurrentlyRendered = ad;

					YAdLog.i("yadsdk_log" , "YAdView: Added Ad from ViewGroup", Constants.LogSensitivity.YAHOO_SENSITIVE);
					onAdDisplayed();
					drawnCallbackPending = AdDrawnCallbackPending.PENDING_AD_RENDERED;

				}

				// Only a successful add clears the disconnect flag.
				mIsNetworkDisconnectRenderPending = false; //Reset the disconnect network flag, if it is set
			} else {

				/**
				 * No view was created for the ad: either there is no network or the ad assets are bad
				 */

				if(mNotificationReceiver == null)
					registerNotificationReceiver();

				YAdError adError;
				// Without network, the ad stays pending for a retry. Otherwise it is dropped, a
				// refresh is scheduled and a "ade_bdAst" event is sent.
				if(mNotificationReceiver != null && (! mNotificationReceiver.isNetworkConnectionAvailable())) {
					YAdLog.i("yadsdk_log" , "YAdView: YAdViewCreator failed as there is no network connection! Marking this Ad for redraw when the network comes up later!", Constants.LogSensitivity.YAHOO_SENSITIVE);
					mIsNetworkDisconnectRenderPending = true;
					adError = new YAdError(Constants.ErrorCodes.AD_NOT_AVAILABLE_NETWORK, Constants.ErrorDescriptions.AD_NOT_AVAILABLE_NETWORK);

				} else {
					// Drop the ad and try again after the refresh interval
					mAdPendingForRender = null;
					startAutoRefreshTimer();


					YAdLog.e("yadsdk_log" , "YAdView: YAdViewCreator failed for some unknown reason. Please check if the Ad assets are available before resurfacing!", Constants.LogSensitivity.YAHOO_SENSITIVE);

					adError = new YAdError(Constants.ErrorCodes.AD_NOT_AVAILABLE_BAD_ASSET, Constants.ErrorDescriptions.AD_NOT_AVAILABLE_BAD_ASSET);

					// Send an error beacon for the bad ad assets
					MiscUtils.sendEventBasedOnType(appContext, "ade_bdAst", ad, null);
				}

				mIsCurrentlyDrawing = false;
				isRefreshing = false;
				YAdLog.i("yadsdk_log" , "YAdView: Not able to display the AD but reset the flag, so that it can be re-drawn....", Constants.LogSensitivity.YAHOO_SENSITIVE);

				// This reports a refresh failure if an ad is already shown, and "not available"
				// otherwise.
				notifyApplicationOnAdNotAvailable(adError);
			}

		} 
	}


	/** This method would add the close button to the interstitials, if the close button was requested in the ad call params */
	private void addCloseButton() {


		// A missing closeButton key gives false. Any letter case of "true" turns the button on.
		boolean addCloseButton = Boolean.valueOf(mAdCallParameters.get("closeButton"));
		YAdLog.i("yadsdk_log", "YAdView: Close Button Required:"+addCloseButton, Constants.LogSensitivity.YAHOO_SENSITIVE);

		if(addCloseButton) {

			mCloseButtonImage = new ImageView(getContext());
			Drawable closeDrawable = MiscUtils.loadImageFromInputStream(getClass().getResourceAsStream("/closebutton.png"));
			mCloseButtonImage.setImageDrawable(closeDrawable);
			mCloseButtonImage.setScaleType(ImageView.ScaleType.FIT_XY);
			mCloseButtonImage.setClickable(true);

			mCloseButtonImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					YAdLog.i("yadsdk_log", "YAdView: The close button is tapped...", Constants.LogSensitivity.YAHOO_SENSITIVE);

					if(listener != null) {

						YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onViewDismissed...", Constants.LogSensitivity.WHOLE_WORLD);
						// The tap only notifies the listener. Hiding the view is left to the
						// application.
						listener.onViewDismissed(YAdView.this, YAdViewListener.ReturnCode.VIEW_DISMISS_BY_USER_CLOSE);

					} else {

						YAdLog.w("yadsdk_log", "YAdView: The callback object is not present!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);

					}

				}
			});


			// Size of the close button: 30dp
			int	reqdIconPadPixelsLDPI = 30; 

			// 30 dp in pixels: at density 2.0 this is 60 px, at 1.5 it is 45 px.
			reqdIconPadPixelsLDPI = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,reqdIconPadPixelsLDPI,getResources().getDisplayMetrics());
			YAdLog.i("yadsdk_log", "YAdView: Creating close image with scaled value:" + reqdIconPadPixelsLDPI, Constants.LogSensitivity.YAHOO_SENSITIVE);

			addView(mCloseButtonImage, new FrameLayout.LayoutParams(reqdIconPadPixelsLDPI, reqdIconPadPixelsLDPI, Gravity.RIGHT | Gravity.TOP));

		}
	}

	/**
	 * Notify the application about the fact that an Ad is not available to be rendered
	 */
	protected void  notifyApplicationOnAdNotAvailable(YAdError adError) {
		if(listener != null) {
			// isAdPresentinYAdView is also true while an expanded web view is set.
			if(isAdPresentinYAdView()) {
				YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdRefreshFailed...", Constants.LogSensitivity.WHOLE_WORLD);
				listener.onAdRefreshFailed(YAdView.this, adError);
			} else {
				YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdNotAvailable...", Constants.LogSensitivity.WHOLE_WORLD);
				listener.onAdNotAvailable(YAdView.this, adError);
			}
		}
	}

	/**
	 * Called when an Ad view has been added to this container
	 */
	private void onAdDisplayed() {


		// redrawPending is set only when the view was added during a draw. It is what stops
		// dispatchDraw from fetching again until the next refresh.
		if(mIsCurrentlyDrawing) {
			this.redrawPending = true; // to be used during the next invocation of the dispatchDraw call 
		}

		// Clearing mIsAdRequested here lets the next fetch go ahead once redrawPending is reset.
		mIsAdRequested = false;
		YAdLog.i("yadsdk_log", "YAdView: Done with displaying the AD and also reset the flag....", Constants.LogSensitivity.YAHOO_SENSITIVE);
	}




	/*************************************************************************************
	 * 
	 * 								TIMER SCHEDULING
	 * 
	 ***********************************************************************************/

	/**
	 * Flip out the current view and flip in the next view.
	 * 
	 * @param currentView Existing view in the YAdView
	 * @param nextView The new view which is to be added to the ad view.
	 */
	private void animateFlip(View currentView, View nextView) {
		// First get the center for the rotation
		final float centerX = this.getWidth() / 2.0f;
		// The centre is half the container size. For a 320x50 view it is (160, 25).
		final float centerY = this.getHeight() / 2.0f;

		// The flip-out turns the whole container from 0 to 90 degrees, so the ad ends edge-on. The
		// flip-in then goes from 270 to 360 degrees, which starts edge-on again and meets the
		// first half.
		final Rotate3dAnimation flipOut = new Rotate3dAnimation(0, 90, centerX, centerY, 500.0f, true);
		final Rotate3dAnimation flipIn = new Rotate3dAnimation(270, 360, centerX, centerY, 500.0f, false);

		// Each half takes 250 ms, so one flip lasts 500 ms.
		flipIn.setDuration(Constants.Defaults.ANIMATION_DURATION_MILLIS);
		flipIn.setAnimationListener(new FlipEndListener(currentView));

		flipOut.setDuration(Constants.Defaults.ANIMATION_DURATION_MILLIS);
		flipOut.setAnimationListener(new FlipStartListener(currentView, nextView, flipIn));

		this.startAnimation(flipOut);

	}

	/** Whether an animation is going on or not */
	private boolean isAnimating = false;

	/**
	 * Listener for the end of the flip-in animation. Removes and releases the old view
	 * and invokes the callback for a pre-loaded view.
	 */
	private final class FlipEndListener implements Animation.AnimationListener {

		private final View view;

		/**
		 * @param view the old ad view
		 */
		public FlipEndListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// Only when the flip-in ends is the old view detached and released and isAnimating
			// cleared.
			removeView(view);
			//Release the old view

			releaseOldView(view);
			isAnimating = false;
			onAdDisplayed();

			//Invoke the callback if view has been already preloaded
			if(mAdPendingForRender != null && (mAdPendingForRender.mPreLoadedView != null)) {
				// Only a pre-rendered ad gets its callback here. Other views get it from the ready
				// callbacks.
				try {
					doCallBack(mAdPendingForRender);
				} catch(Exception ex) {
					YAdLog.i("yadsdk_log", "YAdView: Following exception occured while refreshing the ad through animation: ",Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
				}
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	/**
	 * Hides the old view, shows the new one and starts the flip-in animation.
	 */
	private final class ViewSwapTask implements Runnable {
		private final View view, nextView;
		private final Rotate3dAnimation flipAnimation;

		public ViewSwapTask(View view, View nextView, Rotate3dAnimation flipAnimation) {
			this.view = view;
			this.nextView = nextView;
			this.flipAnimation = flipAnimation;
		}

		@Override
		public void run() {
			try {
				// The old view is hidden and the new one shown just before the flip-in starts from
				// edge-on.
				view.setVisibility(View.GONE);
				nextView.setVisibility(View.VISIBLE);
				startAnimation(flipAnimation);

			} catch(Exception ex) {
				YAdLog.i("yadsdk_log", "YAdView: Some problem occured while refreshing the ad!!!" ,Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
			}
		}

	}

	/**
	 * Listener for the end of the flip-out animation. Adds the new view and posts the view swap.
	 */
	private final class FlipStartListener implements Animation.AnimationListener {
		private final View view;
		private final View nextView;
		private final Rotate3dAnimation flipAnimation;

		private FlipStartListener(final View view, View nextView,
				final Rotate3dAnimation flipAnimation) {
			this.view = view;
			this.nextView = nextView;
			this.flipAnimation = flipAnimation;
		}

		@Override
		public void onAnimationStart(final Animation animation) {
		}

		@Override
		public void onAnimationEnd(final Animation animation) {

			// The new view is added invisible, so it does not show while the container is edge-on.
			nextView.setVisibility(View.INVISIBLE);
			//add the new view to view hierarchy
			addView(nextView);

			// The swap is posted, so it runs on a later main-thread pass than this end callback.
			post(new ViewSwapTask(view, nextView, flipAnimation));
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {

		}
	}

	/** Start the auto refresh timer if auto refresh is enabled, the screen is unlocked and the window has focus */
	void startAutoRefreshTimer() {

		// The timer posts only when enabled, the screen is unlocked and the window has focus. Any
		// older task is replaced, so at most one is queued.
		if(autoRefreshEnabled && (!screenLocked) && windowFocused) {

			if (autoRefreshTask != null) {
				YAdLog.i("yadsdk_log", "YAdView: Disabling Older auto Refresh ...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				removeCallbacks(autoRefreshTask);
				autoRefreshTask = null; // Explicitly reset the task to the beginning
			}

			YAdLog.i("yadsdk_log", "YAdView: Auto Refresh is enabled...Posting a delayed message to refresh the Ad after " + autoRefreshInterval + " seconds..", Constants.LogSensitivity.YAHOO_SENSITIVE);
			autoRefreshTask = new AutoRefreshTask();
			// The interval is in seconds. For example, 60 s gives a delay of 60000 ms.
			postDelayed(autoRefreshTask, autoRefreshInterval*1000);

		}


	}

	/** Start the auto disappear timer if auto disappear is enabled, the screen is unlocked and the window has focus */
	void startAutoDisappearTimer() {

		// The same rules as for the refresh timer apply.
		if(autoDisappearEnabled && (!screenLocked) && windowFocused) {

			if (autoDisappearTask != null) {
				YAdLog.i("yadsdk_log", "YAdView: Disabling Older auto Disappear ...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				removeCallbacks(autoDisappearTask);
				autoDisappearTask = null; // Explicitly reset the task to the beginning
			}

			YAdLog.i("yadsdk_log", "YAdView: Auto Disappear is enabled...Posting a delayed message to hide the Ad after " + autoDisappearInterval + " seconds..", Constants.LogSensitivity.YAHOO_SENSITIVE);
			autoDisappearTask = new AutoDisappearTask();
			postDelayed(autoDisappearTask, autoDisappearInterval*1000);
		}

	}

	/** Suspend the auto refresh timer */
	void pauseAutoRefresh() {

		// The enabled flag is left unchanged, so startAutoRefreshTimer resumes the refresh later.
		if(autoRefreshTask != null) {
			YAdLog.i("yadsdk_log", "YAdView: Suspending Auto-Refresh ...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			removeCallbacks(autoRefreshTask);
			autoRefreshTask = null;
		}
	}

	/** Suspend the auto disappear timer */
	void pauseAutoDisappear() {

		if(autoDisappearTask != null) {
			YAdLog.i("yadsdk_log", "YAdView: Suspending Auto-Disappear ...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			removeCallbacks(autoDisappearTask);
			autoDisappearTask = null;
		}
	}

	/**
	 * Called when the landing page of the ad is launched.
	 */
	void transitionToLandingPage() {
		YAdLog.v("yadsdk_log", "YAdView: Transitioning to Landing Page...", Constants.LogSensitivity.YAHOO_SENSITIVE);

		/*
		 * Pause both timers and mark the window as not focused
		 */
		pauseAutoDisappear();
		pauseAutoRefresh();
		// Clearing windowFocused blocks refreshes and timers until the window regains focus.
		windowFocused = false;

	}

	/*************************************************************************************************
	 * 
	 * UTILITY APIS - INTERNAL
	 * 
	 *******************************************************************************************/

	/** Release the old ad view: web views are removed from their parent & destroyed (except on HONEYCOMB),
	 * bitmaps of image views are recycled.
	 * @param view
	 */
	private void	releaseOldView(View view) {

		try {
			if(view instanceof WebView) {

				// On HONEYCOMB versions, web views are neither detached nor destroyed here.
				if(!MiscUtils.versionCodeForSDK(Build.VERSION.SDK_INT).contains("HONEYCOMB")) {

					if(view.getParent()!= null) {
						YAdLog.i("yadsdk_log", "YAdView: Removing Ad WebView from its parent.", Constants.LogSensitivity.YAHOO_SENSITIVE);
						((ViewManager)view.getParent()).removeView(view);
					}
					YAdLog.i("yadsdk_log", "YAdView: Calling destroy on older Ad WebView.", Constants.LogSensitivity.YAHOO_SENSITIVE);
					((WebView)view).destroy();
				}


			} else if (view instanceof ImageView) {

				YAdLog.i("yadsdk_log", "YAdView: Calling recycle on older ImageView's Bitmap.", Constants.LogSensitivity.YAHOO_SENSITIVE);
				MiscUtils.recycleBitmap((ImageView)view);

			}

		} catch(Exception e) {
			YAdLog.w("yadsdk_log", "YAdView: Following exception occurred while releasing the older AdView:",Constants.LogSensitivity.YAHOO_SENSITIVE,e);
		}
	}




	/*************************************************************************************************
	 * 
	 * UTILITY APIS - Validations
	 * 
	 *******************************************************************************************/
	/** Check if ad format given in the initialize call is any of the one valid formats */
	private boolean isValidAdFormat(String adFormat) {
		boolean isValid = false;
		if (adFormat == null || adFormat.equals("")) {
			YAdLog.e("yadsdk_log", "YAdView: Ad format is not valid. Please recheck the parameter", Constants.LogSensitivity.WHOLE_WORLD);
		} else {
			// Only "banner" and "interstitial" are accepted, in any letter case.
			if(adFormat.equalsIgnoreCase("banner") || adFormat.equalsIgnoreCase("interstitial"))
				isValid = true;
			else {
				YAdLog.e("yadsdk_log", "YAdView: Ad format is not valid. Please recheck the parameter", Constants.LogSensitivity.WHOLE_WORLD);

			}
		}

		return isValid;

	}


	/** Apis which checks for the validity of ad call parameters corresponding to a format
	 * @param adCallParams
	 * @param adFormat
	 * @return <code>TRUE</code> if the ad call is valid and <code>FALSE</code> otherwise
	 */
	boolean validateAdCallParams(HashMap<String, String> adCallParams, String adFormat) {
		return MiscUtils.sanitizeAndValidateAdCallParameters(adCallParams, adFormat);
	}


	/*************************************************************************
	 * 
	 * UTILITY APIs
	 * 
	 **********************************************************************/

	void setChildWebView(WebView newWebView) {
		String state = (newWebView != null) ? "expanded" : "closed";
		YAdLog.d("yadsdk_log", "setChildWebView called with state = " + state , Constants.LogSensitivity.YAHOO_SENSITIVE);
		// A non-null web view marks the ad as expanded. That view then comes first in
		// getAdFromYAdView and makes handleViewReady drop new ads.
		expandedWebView = newWebView;
	}

	/**
	 * Creates and returns an onclick listener for use in attaching to a banner ad. Should be
	 * called only for click throughs
	 *
	 * @param context		Context is needed by the listener for invoking an intent
	 * @return				OnClickLisnter
	 */
	private View.OnClickListener createClickListener(final Context context, final String clickUrl, final YAd ad) {
		return new View.OnClickListener() {
			public void onClick(View v) {

				if(mNotificationReceiver == null)
					registerNotificationReceiver();

				// A tap is honoured only while the network is up and both the ad view and its
				// YAdView parent are visible.
				if(mNotificationReceiver.isNetworkConnectionAvailableNow(context.getApplicationContext())) {
					//Check for the visibility of the view before accepting a click & the parent
					if(v.getVisibility() == VISIBLE && ((YAdView)v.getParent()).getVisibility() == VISIBLE) {

						YAdView	adContainerOfThis = (YAdView)v.getParent();
						if (adContainerOfThis != null) {
							adContainerOfThis.transitionToLandingPage();
						}

						//Send the landing page event unless the URL redirects to the market store
						if(! MiscUtils.isURLRedirectToMarketStore(clickUrl)) {
							// "adlp" is sent only when the URL does not redirect to the market
							// store.
							MiscUtils.sendEventBasedOnType(context.getApplicationContext(), "adlp", ad, null);
						}

						// The branches are checked in order: market URL, then a URL containing
						// tel:, sms: or mailto:, then a video file link, then the in-app landing
						// page.
						final String packageId = MiscUtils.getAppIdIfMarketURL(clickUrl);
						if (packageId != null && packageId.length() > 0) {
							String updatedClickUrl = MiscUtils.updateURLToMarketURL(clickUrl);
							MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(),"apd", ad, packageId);
							MiscUtils.startActivity(updatedClickUrl,null,context);

						} else if(clickUrl.contains("tel:") || clickUrl.contains("sms:") || clickUrl.contains("mailto:")) {

							MiscUtils.raiseSchemeBasedIntent(clickUrl,context);

						} else if(MiscUtils.isUrlAVideoFileLink(clickUrl)) {

							YAdLog.i("yadsdk_log","YAdView: Playing video which is part of the Ad Creative...", Constants.LogSensitivity.WHOLE_WORLD);

							// Play video only with in the video player
							MiscUtils.startActivity(clickUrl,"video/*",context);

						} else {
							MiscUtils.startYAdActivity(clickUrl,ad,context,YAdView.this,listener);
						}

					} else
						YAdLog.w("yadsdk_log", "YAdView: View is not visible. Not honouring the tap!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
				} else
					YAdLog.w("yadsdk_log", "YAdView: The network is not connected. Not honouring the tap!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}

		};
	}


	/*********************************************************************************************************************************************************************************
	 * 
	 * APPLICATION SPECIFIC PARAMETERS FOR ADS
	 * 
	 *******************************************************************************************************************************************************************************/


	/**
	 * Set or update application specific parameters.
	 *
	 * @param appParams With a maximum of 20 such key-value pairs.
	 *
	 * @return	true when the params were set and false otherwise
	 **/

	public synchronized boolean setAppParamsForAds(Map<String, String> appParams) {

		boolean isSuccess = false;
		if (appParams != null)
		{
			// The union is tried on a copy first, so keys that are overwritten count once. For
			// example, 18 existing plus 3 new with 1 overlap gives 20 and is accepted, while 18
			// plus 3 distinct gives 21 and is rejected.
			Map<String, String> files = new HashMap<String, String>(mAppParams);
			files.putAll(appParams);

			// The update is all or nothing, so no key is added when the total would exceed
			// MAX_APP_PARAMS.
			if (files.size() > MAX_APP_PARAMS) {
				YAdLog.e("yadsdk_log", "YAdView: Application params exceeded the maximum allowed number of " + MAX_APP_PARAMS + ". Please remove some and try again.", Constants.LogSensitivity.WHOLE_WORLD);
			} else {
				try {
					mAppParams.putAll(appParams);
					isSuccess = true;
				} catch (Exception ex) {
					YAdLog.e("yadsdk_log", "YAdView: Couldnot add/update application parameters. Please try again", Constants.LogSensitivity.WHOLE_WORLD);
				}
			}

		}

		return isSuccess;

	}


	/**
	 * Remove the application specific parameters with the given keys, or all of them if keys is null
	 * @param keys
	 */

	public synchronized void removeAppParamsForAds(Set<String> keys) {

		// A null set clears every parameter.
		if (keys == null) {
			mAppParams.clear();
		} else {
			try {
				mAppParams.keySet().removeAll(keys);
			} catch (Exception ex) {
				YAdLog.e("yadsdk_log", "YAdView: Couldnot remove application parameters. Please try again", Constants.LogSensitivity.WHOLE_WORLD);

			}

		}

	}

	/**
	 * @return the application specific parameters
	 */
	public synchronized Map<String, String> getAppParamsForAds() {
		// A copy is returned, so a caller's changes do not reach the stored params.
		return new HashMap<String, String>(mAppParams);
	}


	/** Check if the advertisement content is already present in the AdContainerView or not.
	 * If present, returns <code>true</code> & <code>false</code> otherwise
	 *
	 * @return <code>true</code> if Ad content is already present in the AdContainerView.
	 */
	protected boolean isAdPresentinYAdView()  {

		// Get the expand web view first
		boolean result = true;
		boolean foundTag = false;

		// An expanded web view counts as an ad present, whatever the children are.
		if (expandedWebView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View view = getChildAt(i);
				Object tag = view.getTag();
				if (tag != null && tag.toString().startsWith("YAd")) {
					foundTag = true;
					break;
				}
			}

			result = foundTag;
		}

		return result;

	}

	/** Check if a visible expanded web view or a visible ad view inside this visible container is present.
	 *
	 * @return <code>true</code> if visible Ad content is present.
	 */
	protected boolean isAdPresentinYAdViewAndVisible()  {

		boolean result = true;
		boolean foundVisibleAd = false;

		// A visible expanded web view counts as a visible ad. Otherwise only a visible "YAd" child
		// of a visible container counts.
		if (expandedWebView == null || expandedWebView.getVisibility() != VISIBLE) {
			if (getVisibility() == VISIBLE) {
				for (int i = 0; i < getChildCount(); i++) {
					Object tag = getChildAt(i).getTag();
					if (tag != null && tag.toString().startsWith("YAd") && getChildAt(i).getVisibility() == VISIBLE) {
						foundVisibleAd = true;
						break;
					}
				}
			}

			result = foundVisibleAd;
		}

		return result;

	}

	YAdViewListener getListener() {
		return listener;
	}

	/**
	 * The delegate forwards each call to an application listener that may be null, and logs it.
	 */
	static class ListenerDelegate implements YAdViewListener {

		/** Application registered {@link YAdViewListener}*/
		private YAdViewListener listener;

		/**
		 * Application registered {@link YAdViewListener} is passed in as one of the param
		 * @param listener
		 */
		public ListenerDelegate(YAdViewListener listener) {
			this.listener = listener;
		}

		@Override
		public void onAdNotAvailable(YAdView adView,YAdError error) {
			if(listener != null) {
				listener.onAdNotAvailable(adView, error);
			}
			YAdLog.v("yadsdk_log", "in onAdNotAvailable, due to " + error.getErrorDescription(), Constants.LogSensitivity.YAHOO_SENSITIVE);
		}

		@Override
		public void onAdRefreshFailed(YAdView adView,YAdError error) {
			if(listener != null) {
				listener.onAdRefreshFailed(adView, error);
			}
			YAdLog.v("yadsdk_log", "in onAdRefreshFailed due to " + error.getErrorDescription(), Constants.LogSensitivity.YAHOO_SENSITIVE);
		}

		@Override
		public void onAdRefreshSuccessful(YAdView adView) {
			if(listener != null) {
				listener.onAdRefreshSuccessful(adView);
			}
			YAdLog.v("yadsdk_log", "in onAdRefreshSuccessful", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}

		@Override
		public void onAdRendered(YAdView adView) {
			if(listener != null) {
				listener.onAdRendered(adView);
			}
			YAdLog.v("yadsdk_log", "in onAdRendered", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}

		@Override
		public void onViewDismissed(YAdView adView,YAdViewListener.ReturnCode dismissReason) {
			if(listener != null) {
				listener.onViewDismissed(adView, dismissReason);
			}
			YAdLog.v("yadsdk_log", "in onViewDismissed  due to " + dismissReason.name(), Constants.LogSensitivity.YAHOO_SENSITIVE);
		}

		@Override
		public void onViewReadyToSurface(YAdView adView) {
			if(listener != null) {
				listener.onViewReadyToSurface(adView);
			}
			// The delegate makes the container visible after forwarding. dispatchDraw needs that
			// before it will fetch or draw the ad.
			YAdLog.v("yadsdk_log", "in onViewReadyToSurface ", Constants.LogSensitivity.YAHOO_SENSITIVE);
			// The delegate makes the view visible once it is ready to surface
			adView.setVisibility(VISIBLE);

		}

		@Override
		public void onLandingPageLaunched(YAdView adView) {
			if(listener != null) {
				listener.onLandingPageLaunched(adView);
			}
			YAdLog.v("yadsdk_log", "in onLandingPageLaunched", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}

		@Override
		public void onLandingPageDismissed(YAdView adView) {
			if(listener != null) {
				listener.onLandingPageDismissed(adView);
			}
			YAdLog.v("yadsdk_log", "in onLandingPageDismissed", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}

		@Override
		public void onStateChanged(YAdView adView, Constants.MRAID_STATE mraidStateOld,
				Constants.MRAID_STATE mraidStateNew) {
			if(listener != null) {
				listener.onStateChanged(adView, mraidStateOld, mraidStateNew);
			}
			YAdLog.v("yadsdk_log", "in onStateChanged", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}

	}

}
