/*
 * Keeps at most one ad landing page open through a single shared instance. getInstance creates it
 * lazily, open sets its isOpen flag only after startActivity succeeds, and close clears the flag.
 * open puts url, full-screen state and ad into the extras that YAdActivity.onCreate reads, then
 * tells the listener. close, called from YAdActivity.onBackPressed, tells the same listener and
 * drops the listener and view references. Both are synchronized on the instance, so they never
 * interleave.
 */
package com.yahoo.yadsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.view.YAdView;

/**
 * YAdLandingPage is a singleton class responsible for ensuring that
 * only one instance of YadActivity can run at a time.
 */
public class YAdLandingPage {
	
	/**
	 * True from a successful open until close. While it is true, open refuses any new page.
	 */
	private volatile boolean isOpen=false;
	private static YAdLandingPage instance = null;
	
	/**
	 * Stored by open and handed back to the listener in close, which then clears both.
	 */
	private YAdViewListener listener = null;
	private YAdView view = null;
	
	protected YAdLandingPage(){}
	
	/**
	 * Creates the instance under the class lock on first call, so it never returns null.
	 */
	public static YAdLandingPage getInstance(){
		synchronized (YAdLandingPage.class) {
			if(instance == null){
				YAdLog.i("yadsdk_log", "YAdLandingPage: No instance of YAdLandingPage is available...Let's create one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				instance = new YAdLandingPage();
			}
		}
		return instance;
	}
	
	/**
	 * Loads the Landing Page of the ad based on (new) click-throughs
	 */
	public synchronized boolean open(String url, YAd ad, Context context, YAdView view, YAdViewListener listener){
		if(!isOpen){
			// listener and view are stored before the url check, so a rejected url still replaces
			// them while isOpen stays false.
			this.view = view;
			this.listener = listener;
			
			if(url != null && !url.equalsIgnoreCase("")){
				
				YAdLog.i("yadsdk_log", "YAdLandingPage: Got URL for showing Landing Page: "+url,Constants.LogSensitivity.YAHOO_SENSITIVE);

				Bundle bundle = new Bundle();
				bundle.putString("URL", url);
				
				// Full-screen state is read from the caller's context and passed on for
				// YAdActivity to choose its theme.
				bundle.putBoolean("isLPFullScreen", MiscUtils.isActivityInFullScreenMode(context));
				
				if(ad != null){
					bundle.putSerializable("YAd", ad);
				}
				Intent intent = new Intent(context, YAdActivity.class);
				intent.putExtras(bundle);
				// A non-Activity context can only start an activity with FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// Invoke the YadActivity to load this URL
				try {
					context.startActivity(intent);
					// Set only after startActivity returns. If it throws, isOpen stays false and
					// the method returns false.
					isOpen = true;
					YAdLog.i("yadsdk_log", "YAdLandingPage: Showing Ad Landing Page...", Constants.LogSensitivity.WHOLE_WORLD);
					
					// Listener exceptions are only logged and do not undo the open.
					try{
						if(this.listener != null){
							this.listener.onLandingPageLaunched(this.view);
						}
					}catch(Exception e){
						YAdLog.w("yadsdk_log", "YAdLandingPage: Exception thrown by onLandingPageLaunched", Constants.LogSensitivity.WHOLE_WORLD);
					}
					
					return true;
				} catch (Exception e) {
					YAdLog.w("yadsdk_log", "YAdLandingPage: Some problem occured while starting YAdActivity!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
				}
			}else{
				YAdLog.w("yadsdk_log", "YAdLandingPage: Not able to load the landing page since url passed is null or empty!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}else{
			YAdLog.w("yadsdk_log", "YAdLandingPage: Not able to load the landing page because it is already open!!!", Constants.LogSensitivity.WHOLE_WORLD);
		}
		return false;
	}
	
	/**
	 * Closes the Ad Landing page.
	 */
	public synchronized void close(){
		// Clears the flag even when no page was open, and notifies the listener only if one is
		// still stored.
		isOpen=false;
		YAdLog.i("yadsdk_log", "YAdLandingPage: Landing Page Closed...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		
		try{
			if(listener != null){
				listener.onLandingPageDismissed(view);
			}
		}catch(Exception e){
			YAdLog.w("yadsdk_log", "YAdLandingPage: Exception thrown by onLandingPageDismissed", Constants.LogSensitivity.WHOLE_WORLD);
		}
		
		listener = null;
		view = null;
	}
}
