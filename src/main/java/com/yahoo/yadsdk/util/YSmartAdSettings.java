package com.yahoo.yadsdk.util;

import com.yahoo.yadsdk.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * An eagerly created singleton. Every method synchronizes on the single instance.
 */
public class YSmartAdSettings {
	private Map<String, String> appParams ;
	private static YSmartAdSettings instance = new YSmartAdSettings();
	private static final int MAX_PARAMS = 32;

	private YSmartAdSettings(){
		appParams = new HashMap<String,String>();
	}

	public static YSmartAdSettings getInstance(){
		return instance;
	}

	/**
	 * This method adds a new set of key-value pairs to the already existing ones.
	 * @return success/failure
	 */
	public synchronized boolean setAppParamsForAds(Map<String,String> appParamsForAdsForAds) {
		boolean ret = false;
		if (appParamsForAdsForAds != null){
			// Merges into a copy first, so a rejected call leaves the stored params untouched.
			// Overwritten keys do not count twice: 30 stored plus 3 new, one of them already
			// stored, makes 32 and is accepted.
			Map<String,String> tempMap = new HashMap<String,String>(appParams);
			tempMap.putAll(appParamsForAdsForAds);
			if(tempMap.size() > MAX_PARAMS) {
				YAdLog.e("yadsdk_log", "Application params exceeded the maximum allowed number of " + MAX_PARAMS + ". Please remove some and try again.",Constants.LogSensitivity.WHOLE_WORLD);
			} else {
				try {
					appParams.putAll(appParamsForAdsForAds);
					ret = true;
				} catch(Exception e) {
					YAdLog.e("yadsdk_log", "Couldnot add/update application parameters. Please try again",Constants.LogSensitivity.WHOLE_WORLD);
				}
			}
		}
		return ret;
	}

	/**
	 * This method removes a set of keys from the already existing ones. If a null is passed, clears all key value pairs.
	 * If the keys can't be found, no action happens.
	 * @param appParamsForAdsForAds - List of keys to be removed.
	 */
	public synchronized void removeAppParamsForAds(Set<String> appParamsForAdsForAds) {
		if(appParamsForAdsForAds == null){
			appParams.clear();
		} else {
			try {
				appParams.keySet().removeAll(appParamsForAdsForAds);
			} catch (Exception e) {
				YAdLog.e("yadsdk_log", "Couldnot remove application parameters. Please try again",Constants.LogSensitivity.WHOLE_WORLD);
			}
		}
	}

	/**
	 * Returns a copy of the stored params. Changes made to the copy do not affect the
	 * stored params.
	 */
	public synchronized Map<String, String> getAppParamsForAds(){
		return new HashMap<String,String>(appParams);
	}
}
