/*
 * Fetches the Google Play advertising ID and the limit-ad-tracking flag, caching them with a SHA-1
 * hash of the ID in static fields guarded by adInfoLock. setAdvertiserID hands the work to one
 * background thread. On first use that thread checks Play services availability through
 * initGPAdClient, and afterwards it calls refreshAdInfo directly, then reports the cached ID to a
 * callback. Failures are logged through YI13N's internal logging and leave earlier cached values
 * in place. getAdvertiserID and getOptout read the cache without taking the lock.
 */
package com.yahoo.uda.yi13n;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Helper class for Google Play Services functionality
 */
public class GooglePlayWrapper {

    private static final String METHOD_INIT_GP_ADCLIENT = "initGPAdClient";
    private static final String METHOD_SERVICE_CONNECTED = "servicesConnected";
    private static final String METHOD_REFRESH_ADINFO = "refreshAdInfo";

    /**
     * Last result from AdvertisingIdClient, null until a lookup returns one. retrieveAdvertiserID
     * uses that null to choose the availability-check path.
     */
    private static volatile AdvertisingIdClient.Info adInfo = null;
    /**
     * The cached ID and its hash start empty and are overwritten only by a non-empty ID, so a
     * failed or empty fetch keeps the previous values.
     */
    private static String advertiser_id = "";
    private static String hashed_advertiser_id = "";
    private static boolean gp_optout = false;
    private static Object adInfoLock = new Object();
    /**
     * With one worker thread, ID fetches run one at a time in submission order.
     */
    private static ExecutorService mExecutor = Executors.newSingleThreadExecutor(new YI13NNamedThreadFactory("YI13NAdIdRetrivalThread-"));

    // Private method
    // load the ad info if Google Play services are available
    private static void initGPAdClient(){
        YI13N yi13n = YI13N.getInstance();
        try {
            // Any result other than SUCCESS is only logged; refreshAdInfo is skipped, so the
            // cached values stay unchanged.
            int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(yi13n.appContext);
            if(errorCode == ConnectionResult.SUCCESS){
                refreshAdInfo();
            }
            else{
                logErrorResultCode(errorCode);
            }
        } catch (Exception e) {
            if (yi13n.getConsoleLoggingEnabled()) {
                InternalLogger.log("Google Play: " + METHOD_INIT_GP_ADCLIENT + " causes " + "Exception " + e.getMessage());
            }
            // Exceptions escaping the availability check are reported with a stack trace rather
            // than propagated to the executor thread.
            YI13N.getInstance().logInternalException(METHOD_INIT_GP_ADCLIENT, ULTUtils.generateStackTrace(e));
        }
    }

    // Protected method
    // get State of Gp Service
    protected static boolean servicesConnected()
    {
        // Stays false on any non-SUCCESS code or exception; only a SUCCESS result sets it true.
        boolean rv = false;

        YI13N yi13n = YI13N.getInstance();
        boolean logging = yi13n.getConsoleLoggingEnabled();

        try {
            int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(yi13n.appContext);
            if(errorCode == ConnectionResult.SUCCESS){
                if (logging) {
                    InternalLogger.log("Google Play: Google Play service is available");
                }
                rv = true;
            }
            else{
                logErrorResultCode(errorCode);
            }
        } catch (Exception e) {
            if (logging) {
                InternalLogger.log("Google Play Error: " + METHOD_SERVICE_CONNECTED + " causes " + "Exception " + e.getMessage());
            }
            YI13N.getInstance().logInternalException(METHOD_SERVICE_CONNECTED, ULTUtils.generateStackTrace(e));
        }

        return rv;
    }

    /**
     * Maps known ConnectionResult codes to a readable reason, falling back to "Unknown error", and
     * always appends the numeric code.
     */
    private static void logErrorResultCode(int errorCode){
        String errorMsg;
        YI13N yi13n = YI13N.getInstance();
        boolean logging = yi13n.getConsoleLoggingEnabled();

        if (ConnectionResult.SERVICE_MISSING == errorCode) {
            errorMsg = "Google Play service not available. Service missing. ";
        } else if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == errorCode) {
            errorMsg = "Google Play service not available. Service version update required. ";
        } else if (ConnectionResult.SERVICE_DISABLED == errorCode) {
            errorMsg = "Google Play service not available. Service disabled. ";
        } else if (ConnectionResult.SERVICE_INVALID == errorCode) {
            errorMsg = "Google Play service not available. Service invalid. ";
        } else if (ConnectionResult.SERVICE_UPDATING == errorCode) {
            errorMsg = "Google Play service not available. Service updating. ";
        } else if (ConnectionResult.INTERNAL_ERROR == errorCode){
            errorMsg = "Google Play service not available. Internal error. ";
        } else {
            errorMsg = "Google Play service not available. Unknown error.";
        }
        errorMsg = errorMsg + "Error code: " + errorCode;

        // The message always goes to YI13N's internal log; console output depends on the logging
        // flag.
        YI13N.getInstance().logInternal(errorMsg, null);
        if (logging) {
            InternalLogger.log(errorMsg);
        }
    }

    // refresh advertiser ID, its hash and the opt-out flag
    protected static void refreshAdInfo(){
        String errorMsg = "";
        boolean exceptionHappened = false;
        YI13N yi13n = YI13N.getInstance();

        try {
            // The blocking ID lookup runs under adInfoLock, so code that also takes the lock sees
            // the ID, hash and opt-out flag updated as one step.
            synchronized (adInfoLock) {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(yi13n.appContext);
                if (adInfo != null) {
                    String id = adInfo.getId();
                    // An empty or null ID keeps the previous ID and hash, but the opt-out flag is
                    // still taken from this result.
                    if(!ULTUtils.isEmpty(id)) {
                        advertiser_id = id;
                        hashed_advertiser_id = YQLProxy.toSHA1(advertiser_id);
                    }
                    gp_optout = adInfo.isLimitAdTrackingEnabled();
                }

                // Set only after the lookup completes. Any exception replaces it with the matching
                // error text and sets exceptionHappened.
                errorMsg = "Google Play: successfully connected to Google Play";
            }
        } catch (SecurityException e) {
            errorMsg = "Google Play: SecurityException " + ULTUtils.generateStackTrace(e);
            exceptionHappened = true;
        } catch (IllegalStateException e) {
            errorMsg = "Google Play: IllegalStateException " + ULTUtils.generateStackTrace(e);
            exceptionHappened = true;
        } catch (IOException e) {
            errorMsg = "Google Play: IOException " + ULTUtils.generateStackTrace(e);
            exceptionHappened = true;
        }  catch (GooglePlayServicesNotAvailableException e) {
            errorMsg = "Google Play: GPServicesNotAvailableException " + ULTUtils.generateStackTrace(e);
            exceptionHappened = true;
        }  catch (GooglePlayServicesRepairableException e) {
            errorMsg = "Google Play: GPServicesRepairableException " + ULTUtils.generateStackTrace(e);
            exceptionHappened = true;
        } catch (Exception e) {
            errorMsg = "Google Play: UnknownException " + ULTUtils.generateStackTrace(e);
            exceptionHappened = true;
        }

        // The message, whether success or error, reaches the console only when logging is on. Only
        // errors go to logInternalException.
        if (yi13n.getConsoleLoggingEnabled() && !ULTUtils.isEmpty(errorMsg)) {
            InternalLogger.log(errorMsg);
        }

        if(exceptionHappened) {
            YI13N.getInstance().logInternalException(METHOD_REFRESH_ADINFO, errorMsg);
        }
    }

    // Public Method
    // get advertiser ID, or empty string if none is known
    // This is not thread-safe.
    public static String getAdvertiserID(){

        if(advertiser_id != null && advertiser_id.length() > 0){
            return advertiser_id;
        }else{
            return "";
        }
    }

    /**
     * The setter for hashed ad id
     * This function is thread-safe if there's something else from the same package
     * attempting to call either of the two functions at the same time
     * @param hashedId SHA-1 hash of advertising id
     */
    protected static void setHashedAdID(String hashedId) {
        // Shares adInfoLock with refreshAdInfo and retrieveAdvertiserID, so a hash set here is
        // overwritten by the next fetch that yields a non-empty ID.
        synchronized (adInfoLock) {
            hashed_advertiser_id = hashedId;
        }
    }

    /**
     * Get SHA-1 hash of ad id of current user
     * This function is thread safe if there's something
     * from the same package attempting access at the same time
     * @return SHA-1 hash of ad id of current user, or empty string if no ad id or error
     */
    protected static String getHashedAdID() {
        synchronized (adInfoLock) {
            return hashed_advertiser_id;
        }
    }

    protected interface FetchAdvertiserIDCallback {
        void onCompleted(String advertiserID);
    }

    /**
     * Runs retrieveAdvertiserID on the single worker, so the callback fires on that thread. If the
     * executor rejects the task, the callback runs at once on the caller's thread with the
     * currently cached ID, which may be empty.
     */
    public static void setAdvertiserID(final FetchAdvertiserIDCallback callback){
        try {
            mExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    String a_id = retrieveAdvertiserID();
                    if (callback != null) {
                        callback.onCompleted(a_id);
                    }
                }

            });
        } catch (RejectedExecutionException e) {
            if (callback != null) {
                callback.onCompleted(advertiser_id);
            }
            YI13N yi13n = YI13N.getInstance();
            if (yi13n.getConsoleLoggingEnabled()) {
                InternalLogger.log("Google Play: RejectedExecutionException " + e.getMessage());
            }
            return;
        }

    }


    /*
     * Runs on the background executor to fetch the advertiser ID.
     */
    private static String retrieveAdvertiserID(){

        String a_id = "";
        synchronized (adInfoLock) {
            // First use goes through the availability check, and the check is skipped once adInfo
            // exists. Both callees take adInfoLock again, which Java allows because monitors are
            // reentrant.
            if(adInfo == null){
                initGPAdClient();
            }else{
                refreshAdInfo();
            }

            if (adInfo != null) {
                // A null ID from adInfo becomes empty, so the length check below skips it.
                a_id = adInfo.getId();
                if (a_id == null)
                    a_id = "";
            }

            // Repeats the update refreshAdInfo already made, so the cache reflects this fetch
            // whenever it yielded an ID.
            if (a_id != null && a_id.length() > 0) {
                advertiser_id = a_id;
                hashed_advertiser_id = YQLProxy.toSHA1(advertiser_id);
            }
        }

        // Returns the cached ID rather than a_id, so a failed fetch yields the last known ID or an
        // empty string.
        return advertiser_id;
    }

    // get is limit ad tracking enabled (aka opted 'opt-out of personalization') for ads
    // @return true if opt-out for personalization, false if not
    public static boolean getOptout() {
        // Reads the flag without adInfoLock. It reflects the last lookup that returned info and
        // defaults to false.
        return gp_optout;
    }

}
