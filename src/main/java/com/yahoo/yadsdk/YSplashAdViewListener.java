package com.yahoo.yadsdk;

/**
 * This interface contains various listeners to track the progress of the
 * Splash(Interstitial) ad. Users can use these call back(s) to do required
 * operations in different states as and how required. For instance, if the user
 * program wants to close the activity in which the Ad is running when the Ad
 * fails, it can do so in the {@link #onAdFailed(YAdError)} after reading the
 * error code.
 */
public interface YSplashAdViewListener
{
	
	/**
	 * This callback is called after the ad is shown entirely on the screen with
	 * possible animations.
	 */
	abstract void onAdShown();

	/**
	 * Callback to reveal the reason code for Ad failure.
	 * 
	 * @param error
	 *            the error code.
	 */
	abstract void onAdFailed(YAdError error);

	/**
	 * Callback after the ad is closed.
	 * 
	 * @param type
	 *            the type of Ad ending revealed.
	 */
	abstract void onAdDisappeared(YAdViewListener.ReturnCode type);
}
