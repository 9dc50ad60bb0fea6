/*
 * Application subclass that, on start-up, reads whether the installed package is flagged
 * debuggable and uses that flag to gate every static logging helper. The flag starts true, so the
 * helpers log if called before onCreate runs or if the package lookup throws. After a successful
 * lookup they log only in debuggable builds. Output goes through android.util.Log under one of two
 * tags.
 */
package com.yahoo.mobile.client.android.plus7.commons;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class DebugUtil extends Application{

	public static boolean initialised = false;

	private static boolean debuggable = true;

    public ApplicationInfo appInfo;
    private static final String TAG_API_URL = "PLUS7_API_URL";
    private static final String TAG_INFO = "PLUS7_INFO";

    public void onCreate(){
        super.onCreate();

        PackageManager pm = getPackageManager();
        try {
            appInfo = pm.getApplicationInfo(getPackageName(), 0);
            debuggable = ((appInfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
	
	private static boolean isDebuggable() {
		return debuggable;
	}

	public static void printAPIURL(String message) {
        if (isDebuggable())
            Log.i(TAG_API_URL, message);
    }

	public static void printLogWarning(String message) {
		if (isDebuggable())
			Log.w(TAG_INFO, message);
	}

	public static void printLogInfo(String message) {
		if (isDebuggable())
			Log.i(TAG_INFO, message);
	}

	/**
	 * Appends the exception's toString to the message rather than passing it as a throwable, so no
	 * stack trace is logged.
	 */
	public static void printLogException(String message, Exception e) {
		if (isDebuggable())
			Log.e(TAG_INFO, message + " " + e.toString());
	}

}
