/*
 * Configures a landing-page WebView. A WebViewClient routes taps by the kind of URL, refreshes the
 * host's navigation buttons on every page start and finish, and injects a viewport script when a
 * page finishes; a DownloadListener hands downloads to an external activity; a key listener
 * removes a WebView from its parent on back. Each method installs one listener on the given
 * WebView and keeps no shared state, and the client's network receiver is created on the first
 * tap.
 */
package com.yahoo.yadsdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.activity.YAdActivity;
import com.yahoo.yadsdk.ads.YAd;

public class WebViewUtils {

	/**
	 * Called on each tap that passes the network check and at every page start and finish, so the
	 * host can refresh its navigation buttons.
	 */
	public interface SetNavBarButtonCallback {
		public void updateNavBarButtons();
	}

	public static void setWebViewClient(WebView wv, final Context context, final YAd yAd, final SetNavBarButtonCallback callback, final Activity activity) {

		wv.setWebViewClient(new WebViewClient(){

			// Created on the first tap and reused for later taps handled by this client.
			private YNotificationReceiver networkReceiver = null;

			@Override
			public void onLoadResource(WebView view, String url){
				YAdLog.log_share(null, "Landing Page: Loading Resource: " + url);
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String hitUrl) {
				YAdLog.log_share(null, "WebViewUtils: Received Click URL: " + hitUrl);
				YAdLog.i("yadsdk_log", "WebViewUtils: Received Click URL: " + hitUrl, Constants.LogSensitivity.YAHOO_SENSITIVE);

				if(networkReceiver == null){
					networkReceiver = new YNotificationReceiver("WebViewUtils", context.getApplicationContext(), null);
				}

				try	{

					if(networkReceiver.isNetworkConnectionAvailableNow(view.getContext().getApplicationContext())) {

						callback.updateNavBarButtons();

						if(MiscUtils.isUrlAVideoFileLink(hitUrl)){
							MiscUtils.sendEventBasedOnType(context.getApplicationContext(), "adlp", yAd,null);
							MiscUtils.startActivity(hitUrl, "video/*",context);
							YAdLog.i("yadsdk_log", "WebViewUtils: Playing video which" +
									" is part of the Ad Creative...", Constants.LogSensitivity.WHOLE_WORLD);
						}
						// This handles Market URLs
						else {
							String pckgName = MiscUtils.getAppIdIfMarketURL(hitUrl);
							// A market URL sends "adlp" and "apd" events and opens the store;
							// inside a YAdActivity it then reports progress 100 so any progress
							// dialog is dismissed before the activity goes back.
							if(pckgName != null)	{
								MiscUtils.sendEventBasedOnType(context.getApplicationContext(), "adlp", yAd,null);
								MiscUtils.sendEventBasedOnType(context.getApplicationContext(), "apd", yAd,pckgName);
								MiscUtils.startActivity(MiscUtils.updateURLToMarketURL(hitUrl), null, context);
								if (activity != null && activity instanceof YAdActivity) {
									if (((YAdActivity) activity).getWebChromeClient() != null) {
										((YAdActivity) activity).getWebChromeClient().onProgressChanged(view, 100);
									}
									activity.onBackPressed();
								}
							}
							// These will handle Phone, SMS & EMAIL schemes
							else	if(hitUrl.contains("tel:") || hitUrl.contains("sms:") || hitUrl.contains("mailto:"))	{
								MiscUtils.raiseSchemeBasedIntent(hitUrl, context);
							}
							// This is a default case to handle any other url where we will do a "loadUrl"
							else {
								view.loadUrl(hitUrl);
							}
						}

					} else {
						// Without a network connection the tap is dropped; true is still returned,
						// so nothing is loaded.
						YAdLog.w("yadsdk_log","WebViewUtils: the network is not connected. Not honouring the tap!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
					}

				}	catch (Exception e) {
					YAdLog.e("yadsdk_log", "WebViewUtils: Following exception occured while honouring the tap: ", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
				}
				return true;
			}
			
			@Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) 	{
		    	YAdLog.v("yadsdk_log", "WebViewUtils: onPageStarted called for url - "+ url, Constants.LogSensitivity.YAHOO_SENSITIVE);
				callback.updateNavBarButtons();
				super.onPageStarted(view, url, favicon);
		    }
			
			@Override
		    public void onPageFinished(WebView view, String url) 	{
		    	YAdLog.v("yadsdk_log", "WebViewUtils: onPageFinished called for url - "+ url, Constants.LogSensitivity.YAHOO_SENSITIVE);
				callback.updateNavBarButtons();
				super.onPageFinished(view, url);
				// Load meta tag
				try{
					// Runs after every finished page, including pages opened through loadUrl
					// above, and executes the script through a javascript: URL.
					String metaTag = MiscUtils.getMetaViewportJS();
					YAdLog.i("yadsdk_log", "YMRAIDWebView: Loading the meta tag with viewport dynamically...", Constants.LogSensitivity.YAHOO_SENSITIVE);
					view.loadUrl("javascript:"+metaTag);
				}	catch (Exception e)	{
					YAdLog.i("yadsdk_log", "WebViewUtils: Following exception occured while loading the meta tag...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
				}
		    }

		});
	}

	public static void setDownloadListener(WebView wv, final Context context) {
		wv.setDownloadListener(new DownloadListener(){
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				if(mimetype.contains("video"))	{
					YAdLog.i("yadsdk_log", "WebViewUtils: Got mime type as video for the object...", Constants.LogSensitivity.YAHOO_SENSITIVE);
					MiscUtils.startActivity(url, "video/*", context);
				} else {
					YAdLog.i("yadsdk_log", "WebViewUtils: Mime type of the object:"+mimetype, Constants.LogSensitivity.YAHOO_SENSITIVE);
					MiscUtils.startActivity(url, mimetype, context);
				}
			}
		});
	}

	public static void trapOnBack(final WebView view) {
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Both press and release of back are consumed, so the default back action never
				// runs; the view is removed from its parent on release.
				if (keyCode == KeyEvent.KEYCODE_BACK &&
						event.getAction() == KeyEvent.ACTION_UP) {
					((ViewGroup)view.getParent()).removeView(view);
					YAdLog.v("yadsdk_log", "WebViewUtils: Handled back key press on Display adview's target URL view!", Constants.LogSensitivity.YAHOO_SENSITIVE);
					return true;
				} else if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
					YAdLog.v("yadsdk_log", "WebViewUtils: Handling back key press on Display adview's target URL view!", Constants.LogSensitivity.YAHOO_SENSITIVE);
					return true;
				}

				return false;
			}
		});
	}
}
