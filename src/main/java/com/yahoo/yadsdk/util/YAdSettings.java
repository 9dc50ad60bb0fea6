package com.yahoo.yadsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.yahoo.yadsdk.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings the app gives the SDK (e.g. "enableSSL" = "true"). The app may change them before the
 * SDK has a context; {@link #initialize(Context)} then adds the settings kept from earlier runs
 * that the app has not set again, and keeps the whole set in shared preferences.
 */
public class YAdSettings {

	private static final String SHARED_PREFS_FILE = "YAdSdkSettings.dat";

	private static YAdSettings mInstance = null;

	private final Map<String, String> mSettings = new HashMap<String, String>();

	private SharedPreferences mPersisted = null;

	protected YAdSettings() {
	}

	public static YAdSettings getInstance() {
		synchronized (YAdSettings.class) {
			if (mInstance == null) {
				mInstance = new YAdSettings();
			}
		}
		return mInstance;
	}

	/** Merges the given settings into the current ones. */
	public synchronized void changeSettings(HashMap<String, String> settings) {
		if (settings != null) {
			mSettings.putAll(settings);
			persist();
		}
	}

	public synchronized void initialize(Context context) {
		if (mPersisted == null && context != null) {
			mPersisted = context.getApplicationContext().getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
			for (Map.Entry<String, ?> entry : mPersisted.getAll().entrySet()) {
				if (!mSettings.containsKey(entry.getKey())) {
					mSettings.put(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
			persist();
		}
	}

	/** The value of a setting, or null when it is not set. */
	public synchronized String getValue(String key) {
		return mSettings.get(key);
	}

	private void persist() {
		if (mPersisted != null) {
			SharedPreferences.Editor editor = mPersisted.edit();
			for (Map.Entry<String, String> entry : mSettings.entrySet()) {
				editor.putString(entry.getKey(), entry.getValue());
			}
			editor.apply();
			YAdLog.v("yadsdk_log", "YAdSettings: Kept the settings " + mSettings, Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
	}
}
