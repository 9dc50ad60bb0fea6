package com.yahoo.yadsdk;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKHTTPHandler;
import com.yahoo.yadsdk.util.YConfigurationManager;
import com.yahoo.yadsdk.util.YGeoServiceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Base for ad fetchers. Call initialize, then initializeCookieStore, before updateCookieStore,
 * since each uses fields the earlier step sets.
 */
abstract public class AdFetcher {

    protected HttpContext httpContext;

    protected CookieSyncManager cookieSyncMgr = null;

    protected YAdSDKHTTPHandler mHttpHandler = null;

    // HTTP request  user-agent parameter.
    final protected static String mUserAgentParam = "User-Agent";

    /**
     * To return the http or https scheme accordingly.
     */
    protected String getScheme() {
	if(YConfigurationManager.getInstance().isSSLEnabled()) {
	    return "https";
	}
	return "http";
    }

    /**
     * Method to update the android cookie store with the cookies present in
     * the latest http cookie store.
     */
    protected void updateCookieStore(CookieStore cookieStore) {
	// Stops the periodic sync and requests an immediate one before the new cookies are written.
	cookieSyncMgr.stopSync();
	cookieSyncMgr.sync();
	List<Cookie> cookies = cookieStore.getCookies();

	final SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US);
	for (Cookie c : cookies) {
	    String domain = c.getDomain();
	    // Cookies with a null or blank domain are skipped, since CookieManager needs a domain to
	    // store them under.
	    if (domain != null && (domain = domain.trim()).length() != 0) {
		// Below API 14 a leading dot is dropped, so ".a.b" is stored under "a.b".
		if(Build.VERSION.SDK_INT < 14 && domain.startsWith(".")){
		    domain = domain.substring(1);
		}
		String cookieInfo = c.getName() + "=" + c.getValue() + "; domain=" + domain;
		// Without an expiry date the cookie is written with no expires attribute.
		if (null != c.getExpiryDate()) {
		    final String expires = formatter.format(c.getExpiryDate());
		    YAdLog.v("yadsdk_log", "AdFetcher: Cookie =" + c.getName() + ", domain = " + domain
			    + "expires on = " + expires, Constants.LogSensitivity.YAHOO_SENSITIVE);
		    cookieInfo = cookieInfo + "; expires=" + expires;
		}

		CookieManager.getInstance().setCookie(domain, cookieInfo);
	    }

	}
    }

    /*
     * initialize the cookie store
     */
    protected CookieStore initializeCookieStore(Context context) {
	try{
	    // getInstance throws when no instance has been created yet; the catch then creates one for
	    // this context.
	    cookieSyncMgr = CookieSyncManager.getInstance();
	}
	catch(Exception e){
	    YAdLog.w("yadsdk_log", "AdFetcher: No existing instance of cookie sync manager exists. creating one!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
	    cookieSyncMgr = CookieSyncManager.createInstance(context);
	}

	cookieSyncMgr.startSync();
	final CookieStore cookieStore = new BasicCookieStore();
	YAdLog.i("yadsdk_log", "AdFetcher: removing expired cookie ", Constants.LogSensitivity.YAHOO_SENSITIVE);
	cookieStore.clearExpired(new Date(System.currentTimeMillis()));
	// Requests run with httpContext share this store; initialize must have set httpContext first.
	httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

	CookieManager.getInstance().removeExpiredCookie();

	return cookieStore;
    }


    protected void initialize() {
	mHttpHandler = new YAdSDKHTTPHandler();
	httpContext = new BasicHttpContext();
    }

    /**
     * Method to cleanup the resources acquired during request lifetime
     */
    public void shutDown() {
	// Failures, including a cookie sync manager that was never set, are logged, not thrown.
	// Afterward initialize is needed before reuse.
	try {
	    httpContext = null;
	    if(mHttpHandler != null) {
		mHttpHandler.closeConnection();
	    }
	    mHttpHandler = null;
	    cookieSyncMgr.stopSync();
	} catch (Exception e) {
	    YAdLog.w("yadsdk_log", "AdFetcher: Following exception occured while shutting down: ", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
	}
    }   

    /**
     * Fetches an ad.
     *
     * @param context Android app context
     * @param params Additional Params sent to yads
     * @param ad_unit Specifies the ad format
     * @param template Specific template to be sent to the server
     * @param cm Instance of CookieManager
     * @param gsm Instance of YGeoServiceManager
     *
     * @return the ad object.
     */
    public abstract YAd getAd(Context context, HashMap<String,String> params,
	    String ad_unit, String template, CookieManager cm, YGeoServiceManager gsm );
}
