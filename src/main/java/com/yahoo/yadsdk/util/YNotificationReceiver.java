/*
 * Keeps a cached view of network connectivity and screen lock state, updated from system
 * broadcasts and pushed to a YNotificationListener. The constructor seeds networkConnected with a
 * direct ConnectivityManager query. onReceive then overwrites it on each connectivity broadcast
 * and sets phoneLocked on screen-off, screen-on and user-present broadcasts. The two getters
 * return these cached flags without asking the system; isNetworkConnectionAvailableNow is the live
 * query.
 */
package com.yahoo.yadsdk.util;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YNotificationListener;

public class YNotificationReceiver extends BroadcastReceiver {
	private YNotificationListener listener = null;
	private String logTag = null;

	private boolean networkConnected;
	/**
	 * Starts false and changes only when a listener is present, so with a null listener
	 * isPhoneLocked stays false.
	 */
	private boolean phoneLocked;

	public YNotificationReceiver(String tag, Context context, YNotificationListener notificationListener){
		this.listener = notificationListener;
		this.logTag = tag;
		networkConnected = isNetworkConnectionAvailableNow(context);
	}

	public boolean isNetworkConnectionAvailable(){
		return networkConnected;
	}

	public boolean isPhoneLocked(){
		return phoneLocked;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try{

			// / is the intent for a network connectivity change??

			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
				YAdLog.v("yadsdk_log", logTag + ": Network state change received", Constants.LogSensitivity.WHOLE_WORLD);
				// EXTRA_NO_CONNECTIVITY set to true means no network at all; a missing extra
				// defaults to false and leads to the network-info branch.
				boolean value = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);


				// Losing connectivity clears the flag and notifies the listener.
				if(value){
					networkConnected = false;
					if(listener!= null){
						listener.onNetworkStateChanged(networkConnected);
					}
				}else{
					networkConnected = true;
					String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
					YAdLog.v("yadsdk_log", logTag + ": Reason for network state change: " + reason, Constants.LogSensitivity.WHOLE_WORLD);

					NetworkInfo ni = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

					// The earlier true is overwritten here: the broadcast's NetworkInfo decides,
					// and a missing NetworkInfo counts as disconnected.
					networkConnected = ni != null ? ni.isConnected() : false;

					if(listener!= null){
						listener.onNetworkStateChanged(networkConnected);
					}

				}
				YAdLog.v("yadsdk_log", logTag + ": Current network state is " + networkConnected, Constants.LogSensitivity.WHOLE_WORLD);
			}

			/// is the intent meant for screen going blank?
			if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
				if(listener != null){
					YAdLog.v("yadsdk_log", logTag + ": Phone lock state change received: Current state:LOCKED", Constants.LogSensitivity.WHOLE_WORLD);
					phoneLocked = true;
					listener.onPhoneLockStateChanged(true);
				}
			}


			//// is the intent meant for the screen coming back?
			if(Intent.ACTION_SCREEN_ON.equals(intent.getAction()) || Intent.ACTION_USER_PRESENT.equals(intent.getAction())){
				if(listener != null){
					// The screen can turn on while the lock screen is still shown, so for both
					// screen-on and user-present the keyguard, not the broadcast, decides the lock
					// state.
					KeyguardManager kgm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
					boolean locked = kgm.inKeyguardRestrictedInputMode();
					YAdLog.v("yadsdk_log", logTag + ": Phone lock state change received: Current state:" + (locked?"LOCKED":"UNLOCKED"), Constants.LogSensitivity.WHOLE_WORLD);
					phoneLocked = locked;
					listener.onPhoneLockStateChanged(locked);
				}
			}


		}catch(Exception e){
			YAdLog.w("yadsdk_log", logTag + ": Some exception occured while receiving the BroadCast!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}

	}


	public boolean isNetworkConnectionAvailableNow(Context context){
		boolean connected = false;
		try{
			final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm == null){
				connected = false;
			}else{
				NetworkInfo activeNet = cm.getActiveNetworkInfo();
				connected = (activeNet != null) && activeNet.isConnected();
			}
		}catch(Exception e){
			YAdLog.w("yadsdk_log","YNotificationReceiver: Following exception occured while getting current network state:", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			// When this runs from the constructor, networkConnected has not been assigned yet, so
			// the fallback yields false, the field default.
			connected = networkConnected; /// fall back to the previous value
		}

		return connected;
	}
}
