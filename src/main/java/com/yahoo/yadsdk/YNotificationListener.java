package com.yahoo.yadsdk;

/**
 * Listener of {@link com.yahoo.yadsdk.util.YNotificationReceiver} for connectivity and screen
 * lock changes.
 */
public interface YNotificationListener
{
	public void onNetworkStateChanged(boolean isNetworkAvailable);

	public void onPhoneLockStateChanged(boolean isLocked);
}
