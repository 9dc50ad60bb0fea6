package com.yahoo.yadsdk;

import com.yahoo.yadsdk.ads.YAd;

/**
 * Handler that {@link YAdService} notifies when an ad is ready (or none is available) for an ad
 * container.
 */
public abstract class YAdReadyCallback
{
	/** Whether the container wants the ad itself, or only to hear that one is waiting in the store. */
	private final boolean adRequired;

	public YAdReadyCallback(boolean adRequired)
	{
		this.adRequired = adRequired;
	}

	public boolean isAdRequired()
	{
		return adRequired;
	}

	/**
	 * @param status true when an ad is ready (ad may be null when it is only waiting in the store),
	 *               false when no ad is available
	 * @param ad     the ad, if one is handed over
	 */
	public abstract void onAdReady(boolean status, YAd ad);
}
