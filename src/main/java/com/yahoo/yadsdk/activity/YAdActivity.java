/*
 * Shows an ad's landing page in a WebView below a fixed-height navigation bar. onCreate reads the
 * URL, the YAd and a full-screen flag from the launching intent's extras, builds the WebView
 * through createDisplayView, and stacks it under back, forward and close image buttons. Clicks
 * move through the WebView's history, and updateNavBarButtons (called from onClick and through the
 * callback handed to WebViewUtils) sets each button's enabled state and image from that history.
 * Back and close both end in onBackPressed, which tells the YAdLandingPage singleton the page is
 * closed. onPause, onResume and onDestroy pause, resume and destroy the WebView and hide any
 * custom video view.
 */
package com.yahoo.yadsdk.activity;

import java.io.InputStream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.VideoCapableWebChromeClient;
import com.yahoo.yadsdk.util.VideoCapableWebChromeClient.SetContentViewCallback;
import com.yahoo.yadsdk.util.WebViewUtils;
import com.yahoo.yadsdk.util.WebViewUtils.SetNavBarButtonCallback;
import com.yahoo.yadsdk.util.YAdLog;

/**
 * YAdActivity is an activity responsible for showing YAd Ad Landing Page.
 */
public class YAdActivity extends Activity implements OnClickListener {

	/**
	 * Same WebView object as targetView: createDisplayView assigns this field, and onCreate stores
	 * its return value in targetView. The lifecycle methods use this field, while click handling
	 * uses targetView.
	 */
	WebView webView = null;
	
	/**
	 * Ids given to the three buttons with setId. The forward button's RIGHT_OF rule refers to
	 * BACK_BUTTON_ID, and onClick finds the buttons again by these ids.
	 */
	protected static final int BACK_BUTTON_ID = 1;
	protected static final int FORWARD_BUTTON_ID = 2;
	protected static final int CLOSE_BUTTON_ID = 3;
	
	protected WebView targetView;
	ImageView backButton, forwardButton, closeButton;
	
	/**
	 * Both values are in dp and are turned into pixels with MiscUtils.convertDipToPixels. They are
	 * equal, so each square button is as tall as the bar.
	 */
	private static final int NAV_BAR_HEIGHT_DP = 44, BUTTON_SIZE_DP = 44;
	LinearLayout rootLayout = null;
	/**
	 * Set in createDisplayView and null until then, which is why onBackPressed and onPause check
	 * it first.
	 */
	private VideoCapableWebChromeClient videoChromeClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime(YAdActivity.class.getName());
		super.onCreate(savedInstanceState);

		Intent startIntent = getIntent();
		Bundle bundle = startIntent.getExtras();
		// These keys match the ones YAdLandingPage.open puts. "YAd" is only present when open was
		// given a non-null ad, so ad can be null here.
		String url = bundle.getString("URL");
		YAd ad = (YAd)bundle.getSerializable("YAd");
		boolean isFullScreen = bundle.getBoolean("isLPFullScreen");

		// requestWindowFeature has to run before setContentView, which happens at the end of
		// onCreate. If it fails, the failure is only logged.
		if(!requestWindowFeature(Window.FEATURE_NO_TITLE))
			YAdLog.w("yadsdk_log", "YAdActivity: Not able to remove title bar in YAdActivity", Constants.LogSensitivity.YAHOO_SENSITIVE);
		// The theme matches the full-screen state of the context that called YAdLandingPage.open,
		// so the landing page looks like the screen the click came from.
		if(isFullScreen){
			YAdLog.v("yadsdk_log","YAdActivity: Launching YadActivity in full screen mode",Constants.LogSensitivity.YAHOO_SENSITIVE);
			setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		}else{
			YAdLog.v("yadsdk_log","YAdActivity: YadActivity not to be launched in full screen mode",Constants.LogSensitivity.YAHOO_SENSITIVE);
			setTheme(android.R.style.Theme_Black_NoTitleBar);
		}

		// FLAG_HARDWARE_ACCELERATED only exists from API 11, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 11)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		//Create the WebView
		targetView = (WebView)createDisplayView(this, url , ad);

		//Create buttons
		backButton = new ImageView(this);
		backButton.setId(BACK_BUTTON_ID);
		// Back and forward start disabled and grey. updateNavBarButtons enables them once the
		// WebView has history.
		backButton.setEnabled(false);
		// Images come from classpath resources through loadDrawable, not from Android res, so the
		// files must be packaged at the jar root.
		backButton.setImageDrawable(loadDrawable("/la-88-gra.png"));
		backButton.setOnClickListener(this);
		backButton.setPadding(0, 0, 0, 0);

		forwardButton = new ImageView(this);
		forwardButton.setEnabled(false);
		forwardButton.setId(FORWARD_BUTTON_ID);
		forwardButton.setImageDrawable(loadDrawable("/ra-88-gra.png"));
		forwardButton.setOnClickListener(YAdActivity.this);
		forwardButton.setPadding(0, 0, 0, 0);

		closeButton = new ImageView(this);
		closeButton.setEnabled(true);
		closeButton.setId(CLOSE_BUTTON_ID);
		closeButton.setImageDrawable(loadDrawable("/x-88-wht.png"));
		closeButton.setOnClickListener(this);
		closeButton.setPadding(0, 0, 0, 0);

		//Create rootLayout which contains the navbar and webView.
		LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		rootLayout = new LinearLayout(this);
		rootLayout.setLayoutParams(rootLayoutParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Zero top and bottom margin for all three buttons, so each 44 dp button fills the 44 dp
		// bar exactly.
		int btnPad = 0;

		//Create nav bar layout
		RelativeLayout navBar = new RelativeLayout(this);
		navBar.setPadding(0, 0, 0, 0);
		// rootLayout.addView below passes its own LinearLayout params, and those replace these
		// RelativeLayout params. The height that takes effect is the one given there.
		navBar.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				MiscUtils.convertDipToPixels(NAV_BAR_HEIGHT_DP, getApplicationContext())));
		navBar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		navBar.setBackgroundDrawable(loadDrawable("/nav_bar.9.png"));

		//Back button
		int btnWidth = MiscUtils.convertDipToPixels(BUTTON_SIZE_DP, getApplicationContext());
		RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(btnWidth, btnWidth);
		backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The back button sits 12 dp from the left edge, the forward button 10 dp to its right,
		// and the close button 12 dp from the right edge.
		backBtnParams.setMargins(MiscUtils.convertDipToPixels(12, getApplicationContext()), btnPad, 0, btnPad);
		backButton.setLayoutParams(backBtnParams);

		//Forward button
		RelativeLayout.LayoutParams forwardBtnParams = new RelativeLayout.LayoutParams(btnWidth, btnWidth);
		// RIGHT_OF resolves against the back button's id. That id was set with setId above, and
		// both views share navBar as their parent.
		forwardBtnParams.addRule(RelativeLayout.RIGHT_OF, BACK_BUTTON_ID);
		forwardBtnParams.setMargins(MiscUtils.convertDipToPixels(10, getApplicationContext()), btnPad, 0, btnPad);
		forwardButton.setLayoutParams(forwardBtnParams);

		//Close button
		RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(btnWidth, btnWidth);
		closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtnParams.setMargins(0, btnPad, MiscUtils.convertDipToPixels(12, getApplicationContext()), btnPad);
		closeButton.setLayoutParams(closeBtnParams);

		navBar.addView(backButton);
		navBar.addView(forwardButton);
		navBar.addView(closeButton);

		rootLayout.addView(navBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				MiscUtils.convertDipToPixels(NAV_BAR_HEIGHT_DP, getApplicationContext())));

		LinearLayout.LayoutParams targetParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 with MATCH_PARENT lets the WebView take the height left under the nav bar, so
		// the bar stays visible.
		targetParams.weight = 1f;
		targetView.setLayoutParams(targetParams);

		rootLayout.addView(targetView);
		rootLayout.setGravity(Gravity.TOP);

		// rootLayout becomes the content view. The SetContentViewCallback in createDisplayView can
		// later replace it with whatever view it is given.
		setContentView(rootLayout);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The leading slash makes getResourceAsStream resolve the path from the classpath root, not
	 * from this class's package.
	 */
	private Drawable loadDrawable(String imageLocation) {
		InputStream imageIS = this.getClass().getResourceAsStream(imageLocation);
		return MiscUtils.loadImageFromInputStream(imageIS);
	}

	/**
	 * Returns null until createDisplayView has run from onCreate.
	 */
	public WebChromeClient getWebChromeClient() {
		return videoChromeClient;
	}

	/**
	 * Wires the WebViewUtils client (with the nav-bar callback) and download listener, then the
	 * video-capable chrome client. It turns on JavaScript, zoom and wide viewport, starts loading
	 * url, and sets plugins on in the form the API level supports.
	 */
	protected View createDisplayView(final Context context, String url, YAd ad) {
		webView = new WebView(context);
		
		//Set up WebChromeClient, which allows scripts to open dialogs, etc
		SetContentViewCallback setContentViewCallback = new SetContentViewCallback() {
			@Override
			public void setContentView(View nfcView, View originalContent, CustomViewCallback callback) {
				try {
					YAdActivity.this.setContentView(nfcView);
				} catch (Exception e) {
					YAdLog.e("yadsdk_log", "YAdActivity: Following exception occured while setting content view...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
				}
			}
		};

		// Lets the WebViewUtils client refresh the back and forward buttons without reaching this
		// activity's fields.
		SetNavBarButtonCallback navBarBtnCallback = new SetNavBarButtonCallback() {
			@Override
			public void updateNavBarButtons() {
				YAdActivity.this.updateNavBarButtons();
			}
		};

		WebViewUtils.setWebViewClient(webView, context, ad, navBarBtnCallback , YAdActivity.this);
		WebViewUtils.setDownloadListener(webView, context);

		videoChromeClient = new VideoCapableWebChromeClient(webView, setContentViewCallback ,true);
		videoChromeClient.setContext(this);
		webView.setWebChromeClient(videoChromeClient);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);

		// Wide viewport together with overview mode (API 7+) opens pages zoomed out to fit the
		// screen width.
		webView.getSettings().setUseWideViewPort(true);

		if(Build.VERSION.SDK_INT >= 7)
			webView.getSettings().setLoadWithOverviewMode(true);

		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setFocusable(true);
		webView.loadUrl(url);

		// setPluginsEnabled is the form used before API 8; from API 8 on, setPluginState(ON) is
		// used.
		if(Build.VERSION.SDK_INT < 8){
			webView.getSettings().setPluginsEnabled(true);
		} else {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		return webView;
	}

	@Override
	public void onBackPressed() {
		// Clearing the singleton's open state here lets YAdLandingPage.open accept the next
		// click-through. close also notifies the stored listener that the page was dismissed.
		YAdLandingPage yAdLandingPage = YAdLandingPage.getInstance();
		if(!(yAdLandingPage == null)) yAdLandingPage.close();
		try {
			// Any playing custom video view is hidden before super.onBackPressed finishes the
			// activity. Errors are logged so finishing still happens.
			if(videoChromeClient != null){
				videoChromeClient.onHideCustomView();
			}
		} catch (Exception e) {
			YAdLog.e("yadsdk_log", "YAdActivity: Following exception occured while hiding custom view...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Buttons are matched by id. When there is no history in the requested direction, the
		// buttons are refreshed instead, so a button left enabled turns disabled.
		if(view == findViewById(BACK_BUTTON_ID)){
			if (targetView.canGoBack())
				targetView.goBack();
			else
				updateNavBarButtons();
		} else if(view == findViewById(FORWARD_BUTTON_ID)){
			if (targetView.canGoForward())
				targetView.goForward();
			else
				updateNavBarButtons();
		} else if(view == findViewById(CLOSE_BUTTON_ID)){
			// Close takes the same path as the hardware back key, so YAdLandingPage is notified in
			// both cases.
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The WebView is detached from rootLayout before destroy. Errors are logged so
			// teardown continues.
			if(webView != null && rootLayout != null){
				rootLayout.removeView(webView);
				webView.destroy();
			}
		} catch (Exception e) {
			YAdLog.e("yadsdk_log", "YAdActivity: Following exception occured while destroying the webView...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// WebView.onPause and onResume are only called on API 11 and later.
			if (Build.VERSION.SDK_INT >= 11 && webView != null) {
				webView.onPause();
			}
			// Custom video views are hidden on every pause. onResume does not bring them back.
			if(videoChromeClient != null){
				videoChromeClient.onHideCustomView();
			}
		} catch (Exception e) {
			YAdLog.e("yadsdk_log", "YAdActivity: Following exception occured while pausing the webView and hiding custom view...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime(YAdActivity.class.getName());
		super.onResume();
		try {
			if (Build.VERSION.SDK_INT >= 11 && webView != null) {
				webView.onResume();
			}
		} catch (Exception e) {
			YAdLog.e("yadsdk_log", "YAdActivity: Following exception occured while resuming the webView...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
	}
	
	/**
	 * Reads the WebView's history on each call and loads the matching image from the classpath
	 * again each time. Enabled buttons get the wht image and disabled ones the gra image.
	 */
	private void updateNavBarButtons() {
		if (targetView.canGoBack()){
			backButton.setEnabled(true);
			backButton.setImageDrawable(loadDrawable("/la-88-wht.png"));
		} else {
			backButton.setEnabled(false);
			backButton.setImageDrawable(loadDrawable("/la-88-gra.png"));
		}
		if (targetView.canGoForward()){
			forwardButton.setEnabled(true);
			forwardButton.setImageDrawable(loadDrawable("/ra-88-wht.png"));
		} else {
			forwardButton.setEnabled(false);
			forwardButton.setImageDrawable(loadDrawable("/ra-88-gra.png"));
		}
	}
	
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime(YAdActivity.class.getName());
		super.onStart();
	}
}
