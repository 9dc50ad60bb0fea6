/*
 * A full-screen in-app web browser activity. Callers build an Intent with one of the static
 * factory methods, carrying either a URL or an HTML string plus optional extras. onCreate reads
 * those extras through inspectIntent, builds the title bar, configures the WebView and hands the
 * content to loadInWebView. After that the activity is driven by callbacks from its WebViewClient
 * and WebChromeClient, which update the title, the animated progress bar, per-URL load timing
 * telemetry and a full-screen custom view container. Lifecycle methods pause and resume the
 * WebView through reflection, notify an optional ResultReceiver when the activity finishes, and
 * detach and destroy the WebView on teardown.
 */
package com.yahoo.mobile.client.share.ymobileminibrowser;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.yahoo.android.sharing.ShareDialogFragment;
import com.yahoo.android.sharing.ShareItemBean;
import com.yahoo.android.sharing.services.CopyToClipboardProvider;
import com.yahoo.mobile.client.share.telemetry.Telemetry;
import com.yahoo.mobile.client.share.telemetry.TelemetryLog;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.mobile.client.share.ymobileminibrowser.utils.Analytics;
import com.yahoo.mobile.client.share.ymobileminibrowser.utils.TypefaceUtils;
import com.yahoo.mobile.client.share.ymobileminibrowser.web.GoldenGateCookie;
import com.yahoo.mobile.client.share.ymobileminibrowser.web.YMobileMiniBrowserWebChromeClient;
import com.yahoo.mobile.client.share.ymobileminibrowser.web.YMobileMiniBrowserWebClientCallback;
import com.yahoo.mobile.client.share.ymobileminibrowser.web.YMobileMiniBrowserWebViewClient;

import java.lang.reflect.Method;
import java.util.HashMap;

public class YMobileMiniBrowserActivity extends FragmentActivity implements YMobileMiniBrowserWebClientCallback, View.OnClickListener {

    private static final String TAG = YMobileMiniBrowserActivity.class.getSimpleName();
    /**
     * Used both as the Intent extra key holding the referring URL and as the HTTP header name sent
     * with that URL in loadInWebView.
     */
    public static final String REFERER = "Referer";

    /** Broadcast id */
    @Deprecated
    public static final String MINIBROWSER_BROADCAST = "YMobileMiniBrowserBroadcast";

    // IntentExtras
    private static final String WEB_URL = "WEB_URL";
    /**
     * Extra keys read by loadInWebView to extend the WebView user agent; APP_NAME and APP_VERSION
     * only take effect when both are present.
     */
    public static final String APP_NAME = "App_Name";
    public static final String APP_VERSION = "App_Version";
    /**
     * Its value is appended directly after the current user agent with no separator, unlike the
     * name/version pair, which gets a leading space.
     */
    public static final String USER_AGENT_APPEND_STRING = "User_Agent_Append_String";

    /** Telemetry session ID. */
    public static final String EXTRA_SESSION_ID = "sid";

    /** Flag to disable the share button */
    public static final String DISABLE_SHARING = "Disable_Sharing";

    /** Flag to disable the done button */
    public static final String DISABLE_DONE_BUTTON = "Disable_Done_Button";

    /** Queries list activity result. */
    public static final String EXTRA_RESULT_RECEIVER = "Extra_Result_Receiver";

    /**
     * Status strings passed to telemetry in place of a real HTTP status: the first for page starts
     * and finishes, the second for individual resource loads.
     */
    private static final String HTTP_STATUS_UNKNOWN_PAGE_LOAD = "-1";
    private static final String HTTP_STATUS_UNKNOWN_RESOURCE_LOAD = "-3";

    /**
     * Turns true after the first onPageFinished, so only the first finished page logs an analytics
     * page-load event.
     */
    private boolean mFirstLoad = false;

    /**
     * Encapsulates data from our last resume event
     */
    private static final String RESUME_URL = "RESUME_URL";
    /**
     * Intent extra key for raw HTML. When present, it is loaded instead of fetching the URL, and
     * the URL, if any, becomes its base and history URL.
     */
    public static final String HTML_STRING = "HTML_STRING";

    // Views
    private WebView                 mWebView;
    private FrameLayout             mCustomViewContainer;

    // Managers
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    private ProgressBar             mProgressBar;
    private TextView                mDoneButton;
    private TextView                mShareButton;
    private TextView                mBackButton;
    /**
     * Shows the URL at load time until onReceivedTitle replaces it with the page title.
     */
    private TextView                mPageTitle;
    /**
     * Set from EXTRA_RESULT_RECEIVER and sent RESULT_OK with an empty Bundle in onStop when the
     * activity is finishing.
     */
    private ResultReceiver          mResultReceiver;

    //A session ID sent via intents. See {@link #EXTRA_SESSION_ID}.
    private String                  mSessionId;

    /**
     * Upper bound of the progress bar, read from resources in loadInWebView; progress equal to it
     * counts as a finished load and triggers the fade-out.
     */
    private int progressBarMaxValue;
    /**
     * Static, so it is shared by all instances: once reflection fails for WebView.onPause or
     * onResume, it turns false and those calls are skipped for the rest of the process.
     */
    private static boolean sWebViewPauseResume = true;
    /**
     * Same as above for the onPauseTimers and onResumeTimers pair, tracked separately so one
     * failing pair does not stop the other.
     */
    private static boolean sWebViewPauseResumeTimers = true;

    @Deprecated
    public static final int LOADING_VIEW_SPINNER = 0;
    @Deprecated
    public static final int LOADING_VIEW_PROGRESS = 1;

    public static final String FINISH_EXIT_ANIMATION_ID = "FINISH_EXIT_ANIMATION_ID";
    public static final String FINISH_ENTER_ANIMATION_ID = "FINISH_ENTER_ANIMATION_ID";
    public static final String USE_FINISH_ANIMATION = "USE_FINISH_ANIMATION";

    public static final String START_EXIT_ANIMATION_ID = "START_EXIT_ANIMATION_ID";
    public static final String START_ENTER_ANIMATION_ID = "START_ENTER_ANIMATION_ID";
    public static final String USE_START_ANIMATION = "USE_START_ANIMATION";

    /**
     * Start times in milliseconds keyed by URL, filled by onPageStarted and consumed by
     * onPageFinished. A URL started twice before finishing keeps only the latest start time.
     */
    private HashMap<String, Long> urlLoadDurations = new HashMap<String, Long>();
    private static final int BYTES_RECEIVED_UNKNOWN = -1;
    private static final int DURATION_UNKNOWN = -1;

    private static final String NAME_MINIBROWSER = "minibrowser";

    /**
     * Animation IDs default to 0, which overridePendingTransition treats as no animation for that
     * side.
     */
    private boolean useFinishAnimation = false;
    private int mFinishExitAnimationId = 0;
    private int mFinishEnterAnimationId = 0;

    private int mStartExitAnimationId = 0;
    private int mStartEnterAnimationId = 0;

    /**
     * Flag on whether the share button should be available
     */
    private boolean mDisableSharing = false;

    /**
     * Flag on whether the done button should be available
     */
    private boolean mDisableDone = false;

    /**
     * If we want to use our own cookie jar
     */
    public static final String USE_CUSTOM_COOKIES = "USE_CUSTOM_COOKIES";
    /**
     * True whenever the USE_CUSTOM_COOKIES extra exists, even if its bundle is null; it also turns
     * off cookie syncing in the WebViewClient.
     */
    private boolean mUseCustomCookies = false;

    private static final String CONTENT_TYPE_TEXT_HTML = "text/html";

    /**
     * There are several different ways to launch this activity. These methods correspond to those paths.
     *
     * @param appContext
     * @param webUrl
     * @return
     */
    public static Intent getIntent(final Context appContext, final String webUrl) {
        // The component is bound to the application context. The URL extra is read back in
        // onCreate unless a saved RESUME_URL overrides it.
        Intent result = new Intent(appContext.getApplicationContext(), YMobileMiniBrowserActivity.class);
        result.putExtra(WEB_URL, webUrl);
        return result;
    }

    /**
     * There are several different ways to launch this activity. This method allows us to load in html string directly.
     *
     * @param appContext
     * @param htmlString
     * @return
     */
    public static Intent getIntentWithHtmlString(final Context appContext, final String htmlString) {
        // Only HTML_STRING is set, so loadInWebView loads the markup with a null base URL and
        // shows no URL in the title.
        Intent result = new Intent(appContext.getApplicationContext(), YMobileMiniBrowserActivity.class);
        result.putExtra(HTML_STRING, htmlString);
        return result;
    }

    /**
     * Kept for existing callers; the loading view type is ignored.
     *
     * @param appContext
     * @param webUrl
     * @param viewType
     *            DEFAULT SPINNER === 0, PROGRESSBAR === 1
     * @return
     */
    @Deprecated
    public static Intent getIntent(final Context appContext, final String webUrl, final int viewType) {
        // Delegates to the two-argument factory, so viewType has no effect.
        return getIntent(appContext, webUrl);
    }

    /**
     * Load a url or HTML string into the web view
     *
     * @param webUrl
     */
    private void loadInWebView(final String webUrl, final String htmlString) {

        // Becomes true when a URL is present, which decides whether HTML content gets that URL as
        // its base and history URL.
        boolean useBaseUrl = false;

        final Intent intent = this.getIntent();
        // Key checks go through the extras bundle while values are read from the intent; both come
        // from the same launch Intent.
        final Bundle bundle = this.getIntent().getExtras();

        // With neither a URL nor HTML there is nothing to show, so the activity finishes at once.
        // The progress bar setup after this block still runs.
        if (Util.isEmpty(webUrl)
                && Util.isEmpty(htmlString)) {
            prepareToFinish();
        } else {
            if (bundle.containsKey(APP_NAME)
                    && bundle.containsKey(APP_VERSION)) {
                // Example: with App_Name "News" and App_Version "2.1", the agent becomes the
                // existing string followed by " News/2.1".
                mWebView.getSettings().setUserAgentString(
                        mWebView.getSettings().getUserAgentString() + " " + intent.getStringExtra(APP_NAME) + "/"
                                + intent.getStringExtra(APP_VERSION));
            }

            if (bundle.containsKey(USER_AGENT_APPEND_STRING)) {
                // Runs after the name/version step, so when both are given, this text follows that
                // suffix.
                mWebView.getSettings().setUserAgentString(
                        mWebView.getSettings().getUserAgentString() + intent.getStringExtra(USER_AGENT_APPEND_STRING));
            }

            if (!Util.isEmpty(webUrl)) {
                useBaseUrl = true;
                // GoldenGateCookie.setCookie runs only for a non-empty URL and before any load
                // call below.
                GoldenGateCookie.setCookie(webUrl);
            }

            if (!Util.isEmpty(htmlString)) {
                if (useBaseUrl) {

                    // HTML with a URL: the URL serves as the base for relative links and as the
                    // history URL, encoded as UTF-8 text/html.
                    mWebView.loadDataWithBaseURL(webUrl,
                            htmlString,
                            CONTENT_TYPE_TEXT_HTML,
                            "UTF-8",
                            webUrl);
                } else {
                    // HTML alone: both the base URL and the history URL are null.
                    mWebView.loadDataWithBaseURL(null,
                            htmlString,
                            CONTENT_TYPE_TEXT_HTML,
                            "UTF-8",
                            null);
                }
            } else if (bundle.containsKey(REFERER)) {
                // A Referer extra is only honoured for URL loads; HTML loads ignore it.
                final String referer = intent.getStringExtra(REFERER);
                mPageTitle.setText(webUrl);

                // setup referer url for header s2s
                final HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(REFERER, referer);
                // The referer goes out as an extra request header on this first load only; later
                // navigations inside the page do not carry it from here.
                mWebView.loadUrl(webUrl, headers);
            } else {
                mPageTitle.setText(webUrl);
                mWebView.loadUrl(webUrl);
            }
            // Focus goes to the WebView after the load starts, while the soft keyboard stays
            // hidden by the window mode set in onCreate.
            mWebView.requestFocus();
        }

        // The bar is looked up here rather than in onCreate, so onProgressChanged and
        // onBackPressed rely on loadInWebView having run. It starts hidden until onProgressChanged
        // shows it.
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);

        this.progressBarMaxValue = this.getResources().getInteger(R.integer.progressBarMaxValue);

    }

    /**
     * Inspect the intent that launched this activity
     *
     * @param intent
     */
    protected void inspectIntent(final Intent intent) {

        // A null intent or missing extras leave every field at its default: no animations, no
        // receiver, sharing and done enabled, no session.
        if (intent != null) {

            final Bundle extras = intent.getExtras();

            if (extras != null) {

                // Start animation IDs are only read when USE_START_ANIMATION is true; a missing ID
                // stays 0.
                if (extras.containsKey(USE_START_ANIMATION)) {
                    boolean useStartAnimation = extras.getBoolean(USE_START_ANIMATION);

                    if (useStartAnimation) {
                        if (extras.containsKey(START_ENTER_ANIMATION_ID)) {
                            mStartEnterAnimationId = extras.getInt(START_ENTER_ANIMATION_ID);
                        }

                        if (extras.containsKey(START_EXIT_ANIMATION_ID)) {
                            mStartExitAnimationId = extras.getInt(START_EXIT_ANIMATION_ID);
                        }
                    }
                }

                // The flag is kept even when IDs are missing, in which case prepareToFinish passes
                // 0 for the missing side.
                if (extras.containsKey(USE_FINISH_ANIMATION)) {
                    useFinishAnimation = extras.getBoolean(USE_FINISH_ANIMATION);

                    if (useFinishAnimation) {
                        if (extras.containsKey(FINISH_ENTER_ANIMATION_ID)) {
                            mFinishEnterAnimationId = extras.getInt(FINISH_ENTER_ANIMATION_ID);
                        }

                        if (extras.containsKey(FINISH_EXIT_ANIMATION_ID)) {
                            mFinishExitAnimationId = extras.getInt(FINISH_EXIT_ANIMATION_ID);
                        }

                    }
                }

                // Extras for queries list return
                if (extras.containsKey(EXTRA_RESULT_RECEIVER)) {
                    // The receiver is only stored here and is used once, in onStop.
                    mResultReceiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
                }

                // set custom cookies
                this.mUseCustomCookies = extras.containsKey(USE_CUSTOM_COOKIES);
                // Each key in the cookie bundle is a URL, and its string value is the cookie set
                // for it through the shared CookieManager; null values are skipped.
                if (this.mUseCustomCookies) {
                    Bundle cookies = extras.getBundle(USE_CUSTOM_COOKIES);

                    if (cookies != null) {
                        for (String key : cookies.keySet()) {
                            String param = cookies.getString(key);

                            if (param != null) {
                                CookieManager.getInstance().setCookie(key, param);
                            }
                        }
                    }

                }

                // Both flags default to false, so the share and done buttons appear unless the
                // caller turns them off.
                mDisableSharing = extras.getBoolean(DISABLE_SHARING, false);

                mDisableDone = extras.getBoolean(DISABLE_DONE_BUTTON, false);

                // telemetry session ID.
                if (extras.containsKey(EXTRA_SESSION_ID)) {
                    // Without this ID, none of the telemetry callbacks log anything.
                    mSessionId = extras.getString(EXTRA_SESSION_ID);
                }

            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Records this activity's create time with the app-start trace before anything else runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.yahoo.mobile.client.share.ymobileminibrowser.YMobileMiniBrowserActivity");
        // The theme is set before super.onCreate so it applies to this activity's window and the
        // layout inflated below.
        setTheme(android.R.style.Theme_Light_NoTitleBar);
        super.onCreate(savedInstanceState);

        // Inspect the details of the Intent we usd to open this activity
        inspectIntent(getIntent());

        // inspectIntent must run first because it fills the start animation IDs used here; if both
        // are 0, no custom transition is applied.
        overridePendingTransition(mStartEnterAnimationId, mStartExitAnimationId);
        setContentView(R.layout.ymobile_mini_browser_layout);
        setProgressBarVisibility(false);

        // Keep the soft keyboard hidden when the activity is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Initialize our titlebar
        mPageTitle = (TextView) findViewById(R.id.title);
        mBackButton = (TextView) findViewById(R.id.back_button);
        // The back button starts hidden; onProgressChanged shows it whenever the WebView has
        // history to go back to.
        mBackButton.setClickable(true);
        mBackButton.setOnClickListener(this);
        mBackButton.setVisibility(View.GONE);

        // FontIcons set the text
        mBackButton.setTypeface(TypefaceUtils.getYahooIconTypeface(this));

        mDoneButton = (TextView) findViewById(R.id.done_button);

        // A hidden done button gets no click listener, so onClick never sees it.
        if (this.mDisableDone) {
            // If we should not have the done button, disable it
            mDoneButton.setVisibility(View.GONE);
        } else {
            // Else make it visible
            mDoneButton.setText(getResources().getString(R.string.minibrowser_done));
            mDoneButton.setOnClickListener(this);
        }

        // Set text of share Button

        mShareButton = (TextView) findViewById(R.id.share_button);

        // Likewise, a hidden share button has no listener, so shareWebPage is only reachable when
        // sharing is enabled.
        if (this.mDisableSharing) {
            // If we should not have the share button, hide it
            mShareButton.setVisibility(View.GONE);
        } else {
            // Else make it visible
            mShareButton.setTypeface(TypefaceUtils.getYahooIconTypeface(this));
            mShareButton.setOnClickListener(this);
        }

        // Set up URL tracking
        mWebView = (WebView) findViewById(R.id.web_search_results);
        mCustomViewContainer = (FrameLayout) findViewById(R.id.custom_view_container);
        mWebView.setVisibility(View.VISIBLE);
        YMobileMiniBrowserWebViewClient webViewClient = new YMobileMiniBrowserWebViewClient(this);
        // Cookie syncing in the client is turned off when the caller supplied its own cookies.
        // Both clients report back through this activity's callback methods.
        webViewClient.setSyncCookies(!mUseCustomCookies);
        mWebView.setWebChromeClient(new YMobileMiniBrowserWebChromeClient(this));
        mWebView.setWebViewClient(webViewClient);

        // Settings are applied after the clients are attached but before loadInWebView, so the
        // first load uses them.
        initWebView();

        String webUrl = null;
        // After recreation, the URL saved in onSaveInstanceState takes precedence over the launch
        // URL; the HTML extra is still read from the intent either way.
        if (savedInstanceState != null && savedInstanceState.containsKey(RESUME_URL)) {
            webUrl = savedInstanceState.getString(RESUME_URL);
        } else {
            webUrl = getIntent().getStringExtra(WEB_URL);
        }

        final String htmlString = getIntent().getStringExtra(HTML_STRING);

        loadInWebView(webUrl, htmlString);

    }

    @SuppressLint("NewApi")
    private void initWebView() {
        // Creates the cookie sync manager on the application context before the WebView settings
        // are applied.
        CookieSyncManager.createInstance(getApplicationContext());

        WebSettings settings = mWebView.getSettings();
        settings.setLightTouchEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(13);
        settings.setSaveFormData(true);

        // JavaScript, DOM storage, databases and app cache are all enabled, while file access is
        // off.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Multiple windows are off, so the chrome client is not asked to create new windows.
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom works through built-in zoom, while the on-screen zoom buttons stay hidden.
        settings.setDisplayZoomControls(false);

        // GEO - location stuff
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath("/tmp/"); // TODO - make context sensitive

        settings.setNeedInitialFocus(false);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        // Show vertical scroll bar inside the content area
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);

        // setAcceptThirdPartyCookies exists only from API 21, so older devices skip it and keep
        // their default cookie behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.yahoo.mobile.client.share.ymobileminibrowser.YMobileMiniBrowserActivity");
        super.onStart();

        // Snoopy log
        try {
            // Analytics failures are caught and logged so they cannot interrupt onStart.
            Analytics.logScreenView("mssdk_browser_screen", true);
        } catch (Exception e) {
            Log.e(TAG, "Snoopy error", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The full-screen custom view is closed, telling the WebView it was hidden, before the
        // WebView itself is paused.
        hideFullScreenVideo(true);
        pauseWebView();
    }

    @Override
    protected void onStop() {
        // isFinishing separates a real close from a stop for backgrounding or recreation, so the
        // receiver is only told when the activity is going away.
        if (isFinishing()) {
            // notify receiver
            if (mResultReceiver != null) {
                Bundle data = new Bundle();
                mResultReceiver.send(RESULT_OK, data);
            }
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.yahoo.mobile.client.share.ymobileminibrowser.YMobileMiniBrowserActivity");
        super.onResume();
        resumeWebView();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent and stripped of child views before destroy() is
        // called.
        ViewParent parent = mWebView.getParent();
        if (parent instanceof ViewGroup) {
            // Detach the WebView from its container before destroying it
            ViewGroup.class.cast(parent).removeView(mWebView);
        }
        mWebView.removeAllViews();
        mWebView.destroy();

        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's current URL so onCreate can reload it instead of the launch URL
        // after recreation.
        outState.putString(RESUME_URL, mWebView.getUrl());
    }

    /**
     * When the user presses the back Key, do the last navigation action in it's history
     */
    @Override
    public void onBackPressed() {
        // Back order: close full-screen video first, then step back in web history, and only when
        // neither applies, close the activity.
        if (isShowingFullScreenVideo()) {
            hideFullScreenVideo(true);
        } else if (mWebView != null
                && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            mProgressBar.setVisibility(View.GONE);
            Analytics.logCloseComponentEvent();
            // prepareToFinish calls finish and applies the finish animation before the default
            // back handling runs.
            prepareToFinish();
            super.onBackPressed();
        }
    }

    /**
     * Finishes the activity, applying the finish animation if one was requested.
     */
    void prepareToFinish() {
        // overridePendingTransition is called right after finish so the chosen animations replace
        // the default exit transition.
        this.finish();
        if (useFinishAnimation) {
            overridePendingTransition(mFinishEnterAnimationId, mFinishExitAnimationId);
        }
    }

    @Override
    public void onProgressChanged(final int newProgress) {
        // Each progress report keeps the bar drawn above the WebView and refreshes the back button
        // from the current history.
        mProgressBar.bringToFront();
        if (mWebView.canGoBack()) {
            mBackButton.setVisibility(View.VISIBLE);
        } else {
            mBackButton.setVisibility(View.GONE);
        }

        // When we've reset to 0, but are called back async by chrome
        // error. reset to 0 and assume we've gone some distance
        // by restarting
        if (this.mProgressBar.getProgress() == this.progressBarMaxValue) {
            // A bar still at the maximum belongs to a finished load, so a new report starts from
            // 0. Example: max 100, bar at 100, new progress 10 resets to 0, then animates to 10.
            this.mProgressBar.setProgress(0);
        }

        // EXTREME sycnro
        synchronized (this) {

            // Make sure our progress NEVER goes backwards, especially when animated
            // by newer progress events
            if (mProgressBar.getProgress() < newProgress) {
                // Only forward movement is animated: a report of 40 while the bar shows 60 changes
                // nothing.
                Log.d("ProgressBar", "previous: " + mProgressBar.getProgress() + " | new: " + newProgress);
                mProgressBar.setVisibility(View.VISIBLE);

                // Animates the bar's progress property from its current value to newProgress over
                // one second, slowing toward the end.
                ObjectAnimator animator = ObjectAnimator.ofInt(mProgressBar, "progress", newProgress);

                // Animate the progress bar to its current value
                animator.setDuration(1000);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // Once we are done animating, check if it is our end state
                        if (mProgressBar.getProgress() == progressBarMaxValue) {

                            // If it is, fade out and hide the progress bar

                            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                            alphaAnimation.setDuration(500);
                            alphaAnimation.setInterpolator(new AccelerateInterpolator());
                            // fillAfter keeps the bar transparent after the fade, until the
                            // delayed runnable hides it.
                            alphaAnimation.setFillAfter(true);

                            // 600 ms is 100 ms after the 500 ms fade ends. Clearing the animation
                            // and then hiding the bar leaves it GONE but back at full alpha for
                            // the next load.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBar.clearAnimation();
                                    mProgressBar.setVisibility(View.GONE);

                                }

                            }, 600);

                            mProgressBar.startAnimation(alphaAnimation);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                animator.start();
            }
        }

    }

    @Override
    public void onPageFinished(final String webUrl) {
        long endTime = System.currentTimeMillis();
        // Only the first finished page logs the analytics page-load event.
        if (!(mFirstLoad)) {
            Analytics.logPageLoadEvent(webUrl); // Log a page load event for
            // the first page only
            mFirstLoad = true;
        }

        // Duration is the finish time minus the start stored by onPageStarted; example: start 1000
        // ms, finish 1350 ms logs 350 ms. The entry is removed, so a second finish for the same
        // URL without a new start logs nothing.
        if (mSessionId != null && urlLoadDurations.containsKey(webUrl)) {
            long startTime = urlLoadDurations.get(webUrl);
            long duration = endTime - startTime;
            TelemetryLog.getInstance().logNetworkTime(mSessionId, null, NAME_MINIBROWSER, startTime, duration, webUrl, BYTES_RECEIVED_UNKNOWN,
                    HTTP_STATUS_UNKNOWN_PAGE_LOAD, 0, Telemetry.getNetworkType(this));
            urlLoadDurations.remove(webUrl);
        }
    }

    @Override
    public void onLoadResource(final String webUrl) {
        // Each resource load logs a single entry with its start time and unknown duration, bytes
        // and status.
        if (mSessionId != null) {
            long startTime = System.currentTimeMillis();
            TelemetryLog.getInstance().logNetworkTime(mSessionId, null, NAME_MINIBROWSER, startTime, DURATION_UNKNOWN, webUrl, BYTES_RECEIVED_UNKNOWN,
                    HTTP_STATUS_UNKNOWN_RESOURCE_LOAD, 0, Telemetry.getNetworkType(this));
        }
    }

    @Override
    public void onPageStarted(String url) {
        // Logs the page start with unknown duration and stores the start time for onPageFinished
        // to pair with.
        if (mSessionId != null) {
            long startTime = System.currentTimeMillis();
            urlLoadDurations.put(url, startTime);
            TelemetryLog.getInstance().logNetworkTime(mSessionId, null, NAME_MINIBROWSER, startTime, DURATION_UNKNOWN, url, BYTES_RECEIVED_UNKNOWN,
                    HTTP_STATUS_UNKNOWN_PAGE_LOAD, 0, Telemetry.getNetworkType(this));
        }
    }

    @Override
    public void onReceivedTitle(final String title) {
        // A null title view is skipped; otherwise the page title replaces the URL shown at load
        // time.
        if (mPageTitle != null) {
            mPageTitle.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // The title-bar back button steps back in history when possible; otherwise it closes any
        // custom view and finishes, like the done button.
        if (v == mBackButton) {
            // Try to go back
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                Analytics.logHistoryBackEvent();
            } else {
                // Hides the custom view without calling its callback, then logs and finishes.
                onHideCustomView();

                // Trigger done
                Analytics.logCloseComponentEvent();
                prepareToFinish();
            }
        } else if (v == mShareButton) {
            shareWebPage();
        } else if (v == mDoneButton) {
            onHideCustomView();

            // Trigger done
            Analytics.logCloseComponentEvent();
            prepareToFinish();
        }
    }

    private void shareWebPage() {
        // Shares the WebView's current URL and title; the title also serves as the share subject.
        String origlink = mWebView.getUrl();
        String subj = mWebView.getTitle();

        final ShareItemBean shareItem = new ShareItemBean();
        shareItem.setTitle(subj);
        shareItem.setURL(origlink);
        shareItem.setSubject(subj);

        ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance(shareItem);
        // A copy-to-clipboard provider is registered on the dialog before it is shown under the
        // tag "share".
        shareDialogFragment.registerServiceProvider(new CopyToClipboardProvider());
        shareDialogFragment.show(getSupportFragmentManager(), "share");

        Analytics.logShareEvent();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.yahoo.mobile.client.share.ymobileminibrowser.web.YMobileMiniBrowserWebClientCallback#onShowCustomView(android.view.View,
     * android.webkit.WebChromeClient.CustomViewCallback)
     */
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A custom view that is already showing is removed without calling its callback; then the
        // new view and its callback take its place.
        if (isShowingFullScreenVideo()) {
            hideFullScreenVideo(false);
        }

        mCustomViewCallback = callback;
        showFullScreenVideo(view);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.yahoo.mobile.client.share.ymobileminibrowser.web.YMobileMiniBrowserWebClientCallback#onHideCustomView()
     */
    @Override
    public void onHideCustomView() {
        // Called by the chrome client and by the buttons; the WebView callback is not invoked
        // here.
        if (isShowingFullScreenVideo()) {
            hideFullScreenVideo(false);
        }
    }

    private void showFullScreenVideo(View view) {
        // The view fills the container, and the container's visibility is the only record of
        // whether full-screen video is showing.
        mCustomViewContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCustomViewContainer.setVisibility(View.VISIBLE);
    }

    private boolean isShowingFullScreenVideo() {
        // Reads the container's visibility, so it stays true only between showFullScreenVideo and
        // the next hideFullScreenVideo.
        return mCustomViewContainer.getVisibility() == View.VISIBLE;
    }

    private void hideFullScreenVideo(boolean callback) {
        // With callback true, the WebView's custom view callback is told the view is gone; false
        // only clears local state. Either way, the reference is dropped and the container is
        // emptied and hidden, so a repeated call finds nothing left to hide.
        if (callback && mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
        }

        mCustomViewCallback = null;
        mCustomViewContainer.removeAllViews();
        mCustomViewContainer.setVisibility(View.GONE);
    }

    /**
     * Calls WebView.onResume() and WebView.onResumeTimers() via reflection, disabling each call once it is not found.
     */
    private void resumeWebView() {
        if (sWebViewPauseResume) {
            try {
                // Looked up by name at run time. Any exception, including one thrown by the
                // invoked method itself, disables further attempts for every instance.
                Method m = WebView.class.getMethod("onResume", (Class[]) null);
                m.invoke(mWebView);
            } catch (Exception e) {
                sWebViewPauseResume = false;
                Log.d(TAG, "WebView.onResume() not found");
            }
        }

        // Timers are handled on their own flag; WebView timers are global, so resuming them
        // affects every WebView in the process.
        if (sWebViewPauseResumeTimers) {
            try {
                Method m = WebView.class.getMethod("onResumeTimers", (Class[]) null);
                m.invoke(mWebView);
            } catch (Exception e) {
                sWebViewPauseResumeTimers = false;
                Log.d(TAG, "WebView.onResumeTimers() not found");
            }
        }
    }

    /**
     * Calls WebView.onPause() and WebView.onPauseTimers() via reflection, disabling each call once it is not found.
     */
    private void pauseWebView() {
        // Mirrors resumeWebView and shares its static flags, so a failure here also stops the
        // matching resume call.
        if (sWebViewPauseResume) {
            try {
                Method m = WebView.class.getMethod("onPause", (Class[]) null);
                m.invoke(mWebView);
            } catch (Exception e) {
                sWebViewPauseResume = false;
                Log.d(TAG, "WebView.onPause() not found");
            }
        }

        if (sWebViewPauseResumeTimers) {
            try {
                // Pausing timers stops JavaScript timers and layout work for every WebView in the
                // process, not just this one.
                Method m = WebView.class.getMethod("onPauseTimers", (Class[]) null);
                m.invoke(mWebView);
            } catch (Exception e) {
                sWebViewPauseResumeTimers = false;
                Log.d(TAG, "WebView.onPauseTimers() not found");
            }
        }
    }
}
