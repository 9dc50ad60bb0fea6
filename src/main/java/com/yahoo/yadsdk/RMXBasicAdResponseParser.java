package com.yahoo.yadsdk;

/**
 * Tells what kind of ad an RMX ad tag response holds. The response is the ad's markup, shown as
 * it is in a web view, so any markup is an ad of the requested format and an empty one is none.
 */
public class RMXBasicAdResponseParser
{
	/**
	 * @return "rmx_custom_banner" or "rmx_interstitial" for markup answering a "banner" or
	 *         "interstitial" call, else "invalid"
	 */
	public static String getAdType(String adResponse, String adCallType)
	{
		if (adResponse == null || adResponse.trim().length() == 0 || adCallType == null)
		{
			return "invalid";
		}
		if (adCallType.equalsIgnoreCase("banner"))
		{
			return "rmx_custom_banner";
		}
		if (adCallType.equalsIgnoreCase("interstitial"))
		{
			return "rmx_interstitial";
		}
		return "invalid";
	}
}
