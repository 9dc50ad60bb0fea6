package com.yahoo.uda.yi13n;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The identifiers that go with every beacon: the B cookie, the AO cookie, the device ID and the ads
 * opt-out. The cookies are kept in the app's private preferences.
 */
public class YI13NMetaData {

    private static final String PREFS_FILE = "yi13n_metadata";
    private static final String KEY_BCOOKIE = "bcookie";
    private static final String KEY_AOCOOKIE = "aocookie";

    private static final YI13NMetaData instance = new YI13NMetaData();

    public static YI13NMetaData getInstance() {
        return instance;
    }

    /** The stored B cookie, or "" when there is none or YI13N has no context yet. */
    public static String getCachedBcookie() {
        SharedPreferences prefs = instance.prefs();
        return prefs == null ? "" : prefs.getString(KEY_BCOOKIE, "");
    }

    public void setPromotedv4Bcookie(String bcookie, YI13N.SetBcookieCallback callback) {
        YI13NError error = null;
        if (ULTUtils.isEmpty(bcookie)) {
            error = YI13NError.ERR_BC_INVALID_FORMAT;
        } else {
            SharedPreferences prefs = prefs();
            if (prefs == null) {
                error = YI13NError.ERR_YI13N_NOT_INITIALIZED;
            } else {
                prefs.edit().putString(KEY_BCOOKIE, bcookie).apply();
            }
        }
        if (callback != null) {
            callback.onCompleted(error);
        }
    }

    public void setAOCookie(String aoCookie) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_AOCOOKIE, aoCookie).apply();
        }
    }

    public String getEffectiveAOCookie() {
        SharedPreferences prefs = prefs();
        return prefs == null ? "" : prefs.getString(KEY_AOCOOKIE, "");
    }

    /** The device ID is the advertising ID, "" when Google Play services give none. */
    public void getEffectiveDeviceID(final YI13N.GetEDeviceIDCallback callback) {
        GooglePlayWrapper.setAdvertiserID(callback == null ? null : new GooglePlayWrapper.FetchAdvertiserIDCallback() {
            @Override
            public void onCompleted(String advertiserID) {
                callback.onCompleted(advertiserID);
            }
        });
    }

    public boolean getEffectiveAdsOptout() {
        return GooglePlayWrapper.getOptout() || YI13N.getInstance().getConfigValueBoolean(YI13N.OPTOUT_ON, false);
    }

    private SharedPreferences prefs() {
        Context context = YI13N.getInstance().appContext;
        return context == null ? null : context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }
}
