package com.yahoo.mobile.client.android.snoopy;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.YI13NError;

import java.net.HttpCookie;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.http.cookie.Cookie;

/**
 * Static wrapper over the YI13N singleton. Every call goes to YI13N.getInstance(), and the
 * callback variants convert YI13NError to YSNSnoopyError before calling back.
 */
public class YIDCookie {

    public static String BCOOKIE_HANDLER_FIELD =  "bcookie";

    /**
     * This method is used to set a cookie value for the given key.
     *
     * @param bCookKey - Key of the value
     * @param bCookValue - Value to be set
     */
    public static void setCookieValue(String bCookKey, String bCookValue) {
        YI13N.getInstance().setCookieValue(bCookKey, bCookValue);
    }

    /**
     * This method deprecates YI13N.getInstance().getPromotedModeBcookieString()
     *
     * This method returns the BCookie string. This method should be used instead of
     * YI13N.getInstance().getPromotedModeBcookieString(). The YI13N method fetches the cookie
     * from the IPC interface. This method instead fetches the cookie from the cache.
     *
     * This method should be used if getBcookie(SnoopyGetBcookieCallBack cb) doesn't work for you
     *
     * @return - A string containing bcookie
     */
    public static String getCachedBcookie() {
        // Returns whatever YI13N holds. Unlike the callback overload there is no fallback fetch,
        // so the result can be empty.
        return YI13N.getInstance().getBcookie();
    }

    /**
     * This method returns the cached BCookie string through the callback. If no cached bcookie
     * is available, the bcookie is fetched through getBcookie(SnoopyGetBcookieCallBack).
     *
     * @param callBack - Callback that receives the bcookie string with a possible error
     */
    public static void getCachedBcookie(final SnoopyGetBcookieCallBack callBack) {
        // The cache is read first. Only a null or empty value falls through to the asynchronous
        // fetch.
        String bcookie = YI13N.getInstance().getBcookie();

        // With a null callback the cache is read but nothing else happens, not even the fetch.
        if (callBack != null) {
            if (!TextUtils.isEmpty(bcookie)) {
                // The error passed here is always SNOOPY_ERR_UNKNOWN and never null, even though a
                // bcookie was found. A non-null error on this path does not by itself mean
                // failure, so judge success by the string.
                callBack.onCompleted(bcookie, mapYI13NErrorToYSNSnoopyError(YI13NError.ERR_UNKNOWN));
            } else { // Fetch bcookie from IPC
                // This delegates to getBcookie(SnoopyGetBcookieCallBack). When called off the main
                // thread, the calling thread can block for up to 7 seconds.
                getBcookie(callBack);
            }
        }
    }

    /**
     * This method returns an implementation of the Cookie interface.
     * @return Org.apache.http.Cookie instance or null if the Bcookie is not available.
     */
    public static Cookie getCachedBcookieObject() {
        return YI13N.getInstance().getBcookieObject();
    }

    /**
     * This method returns an object that's compatible with the standard java.net.HttpCookie API.
     * This method should be used instead of YI13N.getInstance().getBcookieAsHttpCookie().
     * The YI13N method fetches the cookie from the IPC interface. This method instead fetches the
     * cookie from the cache.
     *
     * @return - A HttpCookie class which is compatible with the standard java.net.HttpCookie class
     */
    public static HttpCookie getCachedBcookieAsHttpCookie() {
        return YI13N.getInstance().getBcookieAsHttpCookie();
    }

    /**
     * This method returns an object that's compatible with the standard java.net.HttpCookie API.
     *
     * The callback gets called on the calling thread.
     *
     * This method should be used instead of YI13N.getInstance().getBcookieAsHttpCookie().
     * The YI13N method fetches the cookie from the IPC interface. This method instead fetches the
     * cookie from the cache.
     *
     * @param callBack - Callback that receives the cookie as a java.net.HttpCookie
     */
    public static void getCachedBcookieAsHttpCookie(
            final SnoopyGetCookieObjectCallback callBack) {
        // Runs synchronously on the calling thread. The cookie may be null while the error is
        // still SNOOPY_ERR_UNKNOWN.
        if (callBack != null) {
            callBack.onCompleted(YI13N.getInstance().getBcookieAsHttpCookie(),
                    mapYI13NErrorToYSNSnoopyError(YI13NError.ERR_UNKNOWN));
        }
    }




    /**
     * This method returns the effective AO cookie represented by AOb or AOan.
     * AOan: These are app specific and not available before app install or if an app fails,
     * has no cookie minting capability or a user has opted out of cookie
     * AOb: This is a Yahoo specific cookie which is available by default. Even on a failed
     * cookie minting app, the user will have a AOb which works seamlessly across Yahoo.
     *
     * If an app has the capability to mint its own AOan cookies, it should ALWAYS log AO cookie
     * to the AOb, this method handles this autoselection. If an app doesn't mint its own cookie, it
     * should log its AO cookie to the AOb, this method handles this autoselection.
     *
     * @return - A Cookie instance which is compatible with the "org.apache.http.Cookie" interface.
     */
    public static Cookie getEffectiveAOcookieObject() {
        return YI13N.getInstance().getEffectiveAOcookieObject();
    }

    /**
     * This method returns the effective AO cookie represented by AOb or AOan.
     * AOan: These are app specific and not available before app install or if an app fails,
     * has no cookie minting capability or a user has opted out of cookie
     * AOb: This is a Yahoo specific cookie which is available by default. Even on a failed
     * cookie minting app, the user will have a AOb which works seamlessly across Yahoo.
     *
     * If an app has the capability to mint its own AOan cookies, it should ALWAYS log AO cookie
     * to the AOb, this method handles this autoselection. If an app doesn't mint its own cookie, it
     * should log its AO cookie to the AOb, this method handles this autoselection.
     *
     * @return - A HttpCookie class which is compatible with the  "java.net.HttpCookie" class.
     */
    public static HttpCookie getEffectiveAOcookieAsHttpCookie() {
        return YI13N.getInstance().getEffectiveAOcookieAsHttpCookie();
    }

    /**
     * This method returns the effective AO cookie represented by AOb or AOan.
     * AOan: These are app specific and not available before app install or if an app fails,
     * has no cookie minting capability or a user has opted out of cookie
     * AOb: This is a Yahoo specific cookie which is available by default. Even on a failed
     * cookie minting app, the user will have a AOb which works seamlessly across Yahoo.
     *
     * If an app has the capability to mint its own AOan cookies, it should ALWAYS log AO cookie
     * to the AOb, this method handles this autoselection. If an app doesn't mint its own cookie, it
     * should log its AO cookie to the AOb, this method handles this autoselection.
     *
     * @param callback - Callback that returns a java.net.HttpCookie or a null if the cookie
     *                   is not available
     */
    public static void getEffectiveAOcookieAsHttpCookie(final SnoopyGetCookieObjectCallback callback) {
        if (callback != null) {
            // Synchronous, and the error is always SNOOPY_ERR_UNKNOWN whether or not a cookie came
            // back.
            callback.onCompleted(YI13N.getInstance().getEffectiveAOcookieAsHttpCookie(),
                    mapYI13NErrorToYSNSnoopyError(YI13NError.ERR_UNKNOWN));
        }
    }



    /**
     * This method returns the effective ad optout.
     * @return - A boolean value that reflects the ad's optout status
     */
    public static boolean getEffectiveAdsOptout() {
        return YI13N.getInstance().getEffectiveAdsOptout();
    }

    /**
     * This method sets a promoted v4 bcookie. This is like other setBcookie, it's just that it
     * wouldn't activate the bcookie, just set it in the correct location to be read.
     *
     * @param bcookiev4 - Bcookie object
     * @param snoopyCallback - Callback that receives a possible error
     */
    public static void setPromotedv4Bcookie(Cookie bcookiev4,
                                            final SnoopySetBcookieCallback snoopyCallback) {
        // When no Snoopy callback is given, the YI13N callback stays null. The cookie is still
        // set, but privacy policy global params are not re-logged.
        YI13N.SetBcookieCallback callback = null;
        if (snoopyCallback != null) {
            callback = new YI13N.SetBcookieCallback() {
                @Override
                public void onCompleted(YI13NError error) {
                    YSNSnoopyError snoopyError = mapYI13NErrorToYSNSnoopyError(error);
                    // The caller's callback runs before privacy params are re-logged.
                    snoopyCallback.onCompleted(snoopyError);

                    // On Success re-send privacy policy
                    if(error == null){
                        // Only a null error counts as success. The mapper turns null into null, so
                        // the caller has just received a null error.
                        YSNSnoopy.getInstance().logPrivacyPolicyGlobalParams();
                    }
                }
            };
        }

        YI13N.getInstance().setPromotedv4Bcookie(bcookiev4, callback);
    }

    /**
     * This method sets a promoted v4 bcookie. This is like other setBcookie, it's just that it
     * wouldn't activate the bcookie, just set it in the correct location to be read.
     *
     * @param bcookiev4 - Bcookie object
     * @param snoopyCallback - Callback that receives a possible error
     */
    public static void setPromotedv4Bcookie(HttpCookie bcookiev4,
                                            final SnoopySetBcookieCallback snoopyCallback) {
        // As in the Cookie overload, a null Snoopy callback means no privacy re-log after the set.
        YI13N.SetBcookieCallback callback = null;
        if (snoopyCallback != null) {
            callback = new YI13N.SetBcookieCallback() {
                @Override
                public void onCompleted(YI13NError error) {
                    YSNSnoopyError snoopyError = mapYI13NErrorToYSNSnoopyError(error);
                    snoopyCallback.onCompleted(snoopyError);

                    // On Success re-send privacy policy
                    if(error == null){
                        YSNSnoopy.getInstance().logPrivacyPolicyGlobalParams();
                    }
                }
            };
        }

        YI13N.getInstance().setPromotedv4Bcookie(bcookiev4, callback);
    }

    /**
     * This is a method for managing the AO cookie used by native products/apps.
     * This api should be only called if any of the following conditions exist :-
     *
     * 1. You are not minting or writing an AOan
     * 2. You are always minting an AOws and not on web, you intend to always use the most relevant
     *  cookie
     * 3. You want to automatically re-write AOan cookies which other products minted
     *
     *
     * @param aoCookie - Cookie that needs to be set
     *
     */
    public static void setAOCookie(Cookie aoCookie) {
        // Privacy policy global params are re-logged every time the cookie is handed to YI13N.
        // setPromotedv4Bcookie does this only on success.
        YI13N.getInstance().setAOCookie(aoCookie);
        YSNSnoopy.getInstance().logPrivacyPolicyGlobalParams();
    }

    /**
     * This is a method for managing the AO cookie used by native products/apps.
     * This api should be only called if any of the following conditions exist :-
     *
     * 1. You are not minting or writing an AOan
     * 2. You are always minting an AOws and not on web, you intend to always use the most relevant
     *  cookie
     * 3. You want to automatically re-write AOan cookies which other products minted
     *
     *
     * @param aoCookie - Cookie that needs to be set
     *
     */
    public static void setAOCookie(HttpCookie aoCookie) {
        YI13N.getInstance().setAOCookie(aoCookie);
        YSNSnoopy.getInstance().logPrivacyPolicyGlobalParams();
    }


    /**
     * This method deprecates YI13N.getInstance().getPromotedModeBcookieString()
     * This method should be used instead of
     * YI13N.getInstance().getPromotedModeBcookieString().
     *
     * @param handler -  Handler, to be notified after the fetch is complete.
     */
    public static void getBcookie(Handler handler) {
        YI13N.getInstance().getBcookie(handler);
    }

    /**
     * This method deprecates YI13N.getInstance().getPromotedModeBcookieString()
     * This method should be used instead of
     * YI13N.getInstance().getPromotedModeBcookieString(). When called off the main thread,
     * it waits up to 7 seconds for the fetch to complete.
     *
     * @param snoopyCallback -  Callback that receives a string
     *                           representation of Bcookie with a possible error
     */
    public static void getBcookie(final SnoopyGetBcookieCallBack snoopyCallback) {
        // Off the main thread the call waits for the fetch. On the main thread it returns at once
        // and the result arrives only through the callback, so the main thread never blocks here.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // A single permit, drained just below, so the tryAcquire further down only succeeds
            // once the callback releases it.
            final Semaphore sem = new Semaphore(1);
            YI13N.GetBcookieCallback callback = new YI13N.GetBcookieCallback() {
                @Override
                public void onCompleted(String bcookie, YI13NError error) {
                    // The permit is released before the Snoopy callback runs. The waiting thread
                    // can therefore return while the caller's callback is still executing.
                    sem.release();
                    if (snoopyCallback != null) {
                        YSNSnoopyError snoopyError = mapYI13NErrorToYSNSnoopyError(error);
                        snoopyCallback.onCompleted(bcookie, snoopyError);
                    }
                }
            };

            // Taking the permit first makes the wait below block until the callback's release.
            sem.acquireUninterruptibly();
            YI13N.getInstance().getBcookie(callback);

            // The result of tryAcquire is ignored. After 7 seconds the method returns anyway, and
            // the callback may still fire later.
            try {
                //doesn't make sense to block forever waiting for the callback
                sem.tryAcquire(7L, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        } else {
            // On the main thread nothing waits. A null Snoopy callback passes null to YI13N, and
            // the fetch is still requested.
            YI13N.GetBcookieCallback callback = null;
            if (snoopyCallback != null) {
                callback = new YI13N.GetBcookieCallback() {
                    @Override
                    public void onCompleted(String bcookie, YI13NError error) {
                        YSNSnoopyError snoopyError = mapYI13NErrorToYSNSnoopyError(error);
                        snoopyCallback.onCompleted(bcookie, snoopyError);
                    }
                };
            }

            YI13N.getInstance().getBcookie(callback);
        }
    }

    /**
     * This method sets a promoted v4 bcookie. This is like other setBcookie, it's just that it
     * wouldn't activate the bcookie, just set it in the correct location to be read.
     *
     * @param bcookiev4 - String representation of bcookie. This type is left around to make it easy
     *                    to share cookies without using 3rd party objects
     * @param snoopyCallback - Callback that receives a possible error
     */
    public static void setPromotedv4Bcookie(String bcookiev4,
                                            final SnoopySetBcookieCallback snoopyCallback) {
        // A null Snoopy callback means no privacy re-log, as in the other setPromotedv4Bcookie
        // overloads.
        YI13N.SetBcookieCallback callback = null;
        if (snoopyCallback != null) {
            callback = new YI13N.SetBcookieCallback() {
                @Override
                public void onCompleted(YI13NError error) {
                    YSNSnoopyError snoopyError = mapYI13NErrorToYSNSnoopyError(error);
                    snoopyCallback.onCompleted(snoopyError);

                    // On Success re-send privacy policy
                    if(error == null){
                        YSNSnoopy.getInstance().logPrivacyPolicyGlobalParams();
                    }
                }
            };
        }

        YI13N.getInstance().setPromotedv4Bcookie(bcookiev4, callback);
    }

    /**
     * This is a method for managing the AO cookie used by native products/apps.
     * This api should be only called if any of the following conditions exist :-
     *
     * 1. You are not minting or writing an AOan
     * 2. You are always minting an AOws and not on web, you intend to always use the most relevant
     *  cookie
     * 3. You want to automatically re-write AOan cookies which other products minted
     *
     *
     * @param aoCookie - Cookie that needs to be set
     *
     */
    public static void setAOCookie(String aoCookie) {
        YI13N.getInstance().setAOCookie(aoCookie);
        YSNSnoopy.getInstance().logPrivacyPolicyGlobalParams();
    }

    /**
     * This is a method for managing the AO cookie used by native products/apps.
     * This api should be only called if any of the following conditions exist :-
     *
     * 1. You are not minting or writing an AOan
     * 2. You are always minting an AOws and not on web, you intend to always use the most relevant
     *  cookie
     * 3. You want to automatically re-write AOan cookies which other products minted
     *
     * The cookie is only set when a callback is given.
     *
     * @param aoCookie - Cookie that needs to be set
     * @param callback - Callback that is called after the cookie is set
     */
    public static void setAOCookie(String aoCookie, final SnoopySetBcookieCallback callback) {
        // Everything is skipped when the callback is null, including setting the cookie. The
        // single-argument overload sets it unconditionally.
        if (callback != null) {
            YI13N.getInstance().setAOCookie(aoCookie);
            YSNSnoopy.getInstance().logPrivacyPolicyGlobalParams();
            // Called synchronously after the set. The error is always SNOOPY_ERR_UNKNOWN and never
            // null.
            callback.onCompleted(mapYI13NErrorToYSNSnoopyError(YI13NError.ERR_UNKNOWN));
        }
    }



    /**
     * This method returns the effective AO cookie represented by AOb or AOan.
     * AOan: These are app specific and not available before app install or if an app fails,
     * has no cookie minting capability or a user has opted out of cookie
     * AOb: This is a Yahoo specific cookie which is available by default. Even on a failed
     * cookie minting app, the user will have a AOb which works seamlessly across Yahoo.
     *
     * If an app has the capability to mint its own AOan cookies, it should ALWAYS log AO cookie
     * to the AOb, this method handles this autoselection. If an app doesn't mint its own cookie, it
     * should log its AO cookie to the AOb, this method handles this autoselection.
     *
     * @return - A String representation of Cookie value or a null if the cookie is not available
     */
    public static String getEffectiveAOCookie() {
        return YI13N.getInstance().getEffectiveAOCookie();
    }

    /**
     * This method returns the effective AO cookie represented by AOb or AOan.
     * AOan: These are app specific and not available before app install or if an app fails,
     * has no cookie minting capability or a user has opted out of cookie
     * AOb: This is a Yahoo specific cookie which is available by default. Even on a failed
     * cookie minting app, the user will have a AOb which works seamlessly across Yahoo.
     *
     * If an app has the capability to mint its own AOan cookies, it should ALWAYS log AO cookie
     * to the AOb, this method handles this autoselection. If an app doesn't mint its own cookie, it
     * should log its AO cookie to the AOb, this method handles this autoselection.
     *
     * @param callBack - Callback that receives a String representation of Cookie value or a null
     *                   if the cookie is not available
     */
    public static void getEffectiveAOCookie(final SnoopyGetBcookieCallBack callBack) {
        if (callBack != null) {
            // Synchronous, and the error is always SNOOPY_ERR_UNKNOWN. The string may be null.
            callBack.onCompleted(YI13N.getInstance().getEffectiveAOCookie(),
                    mapYI13NErrorToYSNSnoopyError(YI13NError.ERR_UNKNOWN));
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    //                             Snoopy Callbacks                              //
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Interface for fetching a string representation of ID (Bcookie, Etc.) and returning an error
     * if it occurs
     *
     */
    public interface SnoopyGetBcookieCallBack {
        /**
         * Also used to return the effective AO cookie string, not only the bcookie.
         */
        void onCompleted(String bcookieString, YSNSnoopyError error);
    }

    /**
     * Interface for setting a string representation of ID (Bcookie, Etc.) and returning an error
     * if it occurs
     *
     */
    public interface SnoopySetBcookieCallback {
        void onCompleted(YSNSnoopyError error);
    }

    /**
     * Interface for fetching an object representation of ID (Bcookie, Etc.) and returning an error if it occurs
     *
     */
    public interface SnoopyGetCookieObjectCallback {
        void onCompleted(HttpCookie cookie, YSNSnoopyError error);
    }

    ///////////////////////////////////////////////////////////////////////////////
    //                           Private Methods                                 //
    ///////////////////////////////////////////////////////////////////////////////

    private static YSNSnoopyError mapYI13NErrorToYSNSnoopyError(YI13NError error) {
        // A null YI13NError means success and maps to null. Every non-null value maps to a
        // non-null YSNSnoopyError.
        YSNSnoopyError snoopyError = null;
        if (error != null) {
            switch (error) {
                case ERR_NETWORK:
                    snoopyError = YSNSnoopyError.SNOOPY_ERR_NETWORK;
                    break;
                case ERR_YI13N_NOT_INITIALIZED:
                    snoopyError = YSNSnoopyError.SNOOPY_ERR_YI13N_NOT_INITIALIZED;
                    break;
                case ERR_BC_NOT_AVAILABLE:
                    snoopyError = YSNSnoopyError.SNOOPY_ERR_BC_NOT_AVAILABLE;
                    break;
                case ERR_BC_INVALID_FORMAT:
                    snoopyError = YSNSnoopyError.SNOOPY_ERR_BC_INVALID_FORMAT;
                    break;
                case ERR_BC_MATCH_NOTFOUND:
                    snoopyError = YSNSnoopyError.SNOOPY_ERR_BC_MATCH_NOTFOUND;
                    break;
                case ERR_UNKNOWN:
                    snoopyError = YSNSnoopyError.SNOOPY_ERR_UNKNOWN;
                    break;
                // Any YI13NError constant not listed above becomes SNOOPY_ERR_UNKNOWN_YI13N_ERROR.
                // This is distinct from SNOOPY_ERR_UNKNOWN, which only ERR_UNKNOWN produces.
                default:
                    snoopyError = YSNSnoopyError.SNOOPY_ERR_UNKNOWN_YI13N_ERROR;
                    break;
            }
        }

        return snoopyError;
    }


}
