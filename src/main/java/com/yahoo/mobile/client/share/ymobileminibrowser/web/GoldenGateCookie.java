/*
 * Writes a fixed GG cookie, scoped to domain .yahoo.com and path /, into the WebView cookie store
 * for the given url and then syncs the store. Any exception is caught and only logged, so callers
 * never see a failure.
 */
package com.yahoo.mobile.client.share.ymobileminibrowser.web;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Set Golden gate cookie
 */
public class GoldenGateCookie {

    /**
     * Opaque value used as-is for the GG cookie value.
     */
    private static final String DISABLE_GG_COOKIE = "eyJtYWlsLnwiOnsidCI6MjE0NzQ4MzY0Nn0sImciOnsidCI6MjE0NzQ4MzY0Nn0sIm8iOnsidCI6MjE0NzQ4MzY0Nn19";

    public static void setCookie(String url) {
        StringBuilder cookieStr = new StringBuilder();
        cookieStr.append("GG=").append(DISABLE_GG_COOKIE).append(";").append("domain=.yahoo.com;")
                .append("path=/;");

        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookie = cookieStr.toString();
            cookieManager.setCookie(url, cookie);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Log.w("GG", "GG cookie not set");
        }

    }

}
