package com.yahoo.yadsdk.events;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YNotificationListener;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKHTTPHandler;
import com.yahoo.yadsdk.util.YAdSDKThreadFactory;
import com.yahoo.yadsdk.util.YConfigurationManager;
import com.yahoo.yadsdk.util.YNotificationReceiver;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * YDispatcher classes abstracts out the common functionality required for delivering events 
 * and for performing any required follow up actions 
 */
public abstract class YDispatcher {
    
    /**
     * executor to executes the event delivery tasks
     */
    protected ScheduledExecutorService mExecutor = null;
    /**
     * Application specific context provided by the application
     */
    protected Context mApplicationContext = null;
    /**
     * uniquely identifies the current application
     */
    protected String mYAppId = null;
    /**
     * user agent tag related to the current device
     */
    protected String mUserAgent = null;
    /**
     * name of the dispatcher 
     */
    protected String mDispatcherName = null;
    /**
     * delivery retry error count 
     */
    protected int mErrorCount = 0;
    /**
     * Receiver for receiving notifications 
     */
    protected YNotificationReceiver mNotificationReceiver = null;
    /**
     * configuration manager associated with the dispatcher 
     */
    protected YConfigurationManager mConfigurationManager = null;
    /**
     * event manager associated with the dispatcher 
     */
    protected YEventManager mEventManager = null;
    /**
     * Http Handler associated with the dispatcher 
     */
    protected YAdSDKHTTPHandler mHttpHandler = null;
    /**
     * Id string to identify the current device
     */
    protected String mDeviceIdHash = null;
    /**
     * whether dispatcher is initiialized or not
     */
    protected boolean mIsInitialized;
    /**
     * "aid$rightads" or "aid$napmon"
     */
    protected String mEventSource = "aid$napmon";
    /**
     * Current events list being processed
     */
    protected volatile ArrayList<YEventData> mCurrentEvents = null;
    /**
     * whether the dispatcher waits for the network to become available
     */
    protected volatile boolean mIsWaitingForNetwork = false;
    
    /**
     * prepare the Dispatcher to run by using the application specific context info and setting the internal objects
     *
     * @param appContext the application context
     * @param dispatcherName the type of dispatching context 
     * @return whether the dispatcher is ready to deliver events
     */
    protected boolean initialize(Context appContext, String dispatcherName) {

        // Whether everything needed for dispatching could be obtained
        boolean bReady = true;
        
        mDispatcherName = dispatcherName;
        // Creates the network notification receiver
        if (mNotificationReceiver == null) {
            // The receiver is created once per dispatcher. Its listener restarts delivery right
            // away when connectivity comes back, but only if an earlier send stopped to wait for
            // the network.
            mNotificationReceiver = new YNotificationReceiver(mDispatcherName + "Notifier",appContext, new YNotificationListener() {
                @Override
                public void onNetworkStateChanged(boolean bConnected) {
                    // A connect broadcast does nothing unless notifyURL set the waiting flag. The
                    // flag is cleared before submitting, so a second connect broadcast does not
                    // queue a duplicate task.
                    if((bConnected == true)&&(mIsWaitingForNetwork == true)) {
                        mIsWaitingForNetwork = false;
                        // false makes this an immediate submit, so the error count limit is not
                        // checked.
                        submitEventDispatchRunnable(false);
                    }
                }
                
                @Override
                public void onPhoneLockStateChanged(boolean mIsPhoneLocked) {

                }
                
            });
            appContext.registerReceiver(mNotificationReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mApplicationContext = appContext;
        }

        if (mEventManager == null) {
            mEventManager = YEventManager.getInstance();
        }
        if (mConfigurationManager == null) {
            mConfigurationManager = YConfigurationManager.getInstance();
        }

        // Gets this application's yApp Id (Ads) or consider the package name
        // (affiliate tracking)
        if (mYAppId == null) {
            // The manifest value comes back as an Object and is turned into a String only when
            // present.
            Object mYAppIdTemp = MiscUtils
                    .getStringFromManifestMetadata(appContext, "YAdSdkAppId");
            if (mYAppIdTemp != null) {
                mYAppId = mYAppIdTemp.toString();
            }
            
            // Falling back to the package name also switches the event source to "aid$rightads".
            // When an app id is found, the default "aid$napmon" stays.
            if (mYAppId == null || mYAppId.length() == 0) {
                YAdLog.w("yadsdk_log", "YDispatcher: No valid application Id found! Would use the package name", Constants.LogSensitivity.YAHOO_SENSITIVE);
                mYAppId = appContext.getPackageName();
                mEventSource = "aid$rightads";
            }            
        }
        
        if (mDeviceIdHash == null) {
            mDeviceIdHash = MiscUtils.getUniqueIdentifierForDevice(appContext);
        }
        
        // Without a device id the dispatcher reports not ready. mExecutor
        // also stays unset, so a later submit throws, and the exception is only logged in
        // submitEventDispatchRunnable.
        if (mDeviceIdHash == null || mDeviceIdHash.equals("")) {
            YAdLog.e("yadsdk_log", "YDispatcher: Unable to obtain a unique identifier for the device!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            bReady = false;
        } else {
            mApplicationContext = appContext;

            // Create a thread pool to use so that we don't spool up or kill off
            // threads
            // which is inefficient
            mExecutor = Executors.newScheduledThreadPool(1,
                    new YAdSDKThreadFactory(mDispatcherName + "ScheduledThreadPool"));

            if (mUserAgent == null) {
                mUserAgent = MiscUtils.getUserAgentString();
            }
            
            // A missing user agent still returns false, but the context and executor created above
            // are kept.
            if (mUserAgent == null || "".equals(mUserAgent)) {
                YAdLog.e("yadsdk_log", "YDispatcher: Unable to obtain a user agent from the device!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                bReady = false;
            }
        }

        // This method never sets mIsInitialized, and shutdown does nothing until that flag is
        // true.
        return bReady;
    }
    
    /**
     * shutdown the current dispatcher by unregistering any receivers and shutting down any threads
     */
    protected void shutdown() {
        if(mIsInitialized) {
            if (mExecutor != null) {
                // shutdownNow interrupts a running delivery. notifyURL checks the interrupt flag
                // after the HTTP call and then neither retries nor waits for the network.
                mExecutor.shutdownNow();
            }
            
            if (mApplicationContext != null) {
                if (mNotificationReceiver != null)
                mApplicationContext.unregisterReceiver(mNotificationReceiver);
            }
            
            // The handler is dropped after closing, and notifyURL creates a new one on its next
            // send.
            if(mHttpHandler != null) {
                mHttpHandler.closeConnection();
                mHttpHandler = null;
            }
            
            mApplicationContext = null;
            mExecutor = null;
            mNotificationReceiver = null;
            // Reset the error count
            mErrorCount = 0;
            
            mIsInitialized = false;
        }
    }
    
    /**
    * Acknowledges the events handled by the dispatcher
    * 
    * @param length - number of events to acknowledge
    */
    abstract protected void acknowledge(int length);
    
    /**
     * Sends the event data
     * @param applicationContext
     *                     the current application context
     * @param  events -  
     *                        list of event data that needs to be sent        
     * @return whether the event was delivered or not
     */
    abstract protected boolean sendEvent(Context applicationContext, ArrayList<YEventData> events);
    
    /**
     * Retrieves the pending events, delivers them and acknowledges the delivered ones.
     */
    abstract protected void deliverEventAndAcknowledge();
    
    /**
     * Delivers the URL of the event using http protocol
     * @param url the url of the event
     * @return whether the event is sent successfully or not
     * @throws URISyntaxException exception related to bad url URI 
     */
    protected boolean notifyURL(String url) throws URISyntaxException{
        boolean bResult = false;
        // A null or empty url returns false with no request, retry or wait. A malformed url throws
        // URISyntaxException before anything is sent.
        if((url != null) && (url.length() != 0)) {
            URI eventURI = new URI(url);
            
            YAdLog.i("yadsdk_log", "YDispatcher: Dispatching the event : " + eventURI.toASCIIString() + " at time:" + System.currentTimeMillis()/1000, 
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("User-Agent", mUserAgent);
            
            if(mHttpHandler == null) {
                mHttpHandler = new YAdSDKHTTPHandler();
            }
            
            String httpResponse = mHttpHandler.fetchResponseFromURL(eventURI, 
                    mUserAgent, headerMap, null, mApplicationContext);
            YAdLog.v("yadsdk_log", "YDispatcher: Http response received at time:" + System.currentTimeMillis()/1000 
                    + " and the interrupted status of current thread is: " + Thread.currentThread().isInterrupted(), 
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            // After an interrupt the result is false and no follow-up is scheduled. The current
            // events stay unacknowledged.
            if(!Thread.currentThread().isInterrupted()) {
                // A null response with no connection is not counted as an error. Delivery resumes
                // from the network listener registered in initialize.
                if((httpResponse == null) && (mNotificationReceiver != null) && 
                        (!mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext))) {
                    YAdLog.w("yadsdk_log", "YDispatcher: Unable to send the current event! May be connection is lost. Would retry when the network is available...", 
                            Constants.LogSensitivity.YAHOO_SENSITIVE);
                    mIsWaitingForNetwork = true;
                } else if(httpResponse == null) {
                    // There was an error sending event, so retry
                    mErrorCount++;
                    // A null response while connected counts as an error and goes through the
                    // delayed retry path.
                    YAdLog.e("yadsdk_log", "YDispatcher: Unable to send the current event because of an unknown issue. Error Count: " + mErrorCount, 
                            Constants.LogSensitivity.YAHOO_SENSITIVE);
                    submitEventDispatchRunnable(true);
                } else {
                    // Reset the error count after a successful delivery
                    mErrorCount = 0; 
                    // Only a non-null response counts as delivered. Its content is logged but not
                    // checked.
                    bResult = true;
                    YAdLog.i("yadsdk_log", "YDispatcher: Event sent with a response:" + httpResponse, Constants.LogSensitivity.YAHOO_SENSITIVE);
                    YAdLog.i("yadsdk_log", "YDispatcher: Current event is sent successfully! Sending an event acknowledgement to EventManager...", 
                            Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
            } else {
                YAdLog.i("yadsdk_log", "YDispatcher: The last thread for the Dispatcher was interuppted...Exiting Gracefully...", 
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
        return bResult;
    }
    
    /**
     * Dispatches the events after an async call. Posts an asynchronous task to an executor.
     * 
     * @param bRetry - whether its a retry of the event or not
     */
    protected void submitEventDispatchRunnable(boolean bRetry) {
        try {
            // The retry limit works like this: the error count resets on success, so the first
            // failure (count 1) is retried after 15 seconds and the second in a row (count 2)
            // drops the events.
            if(bRetry == true) {
                // This is an internal retry, check if retries need to suspend
                if (mErrorCount < 2) {
                    // Retry after a fixed delay
                    long delay = Constants.ConfigurationParams.SLEEP_DURATION_FOR_EVENT_SEND_RETRY;

                    YAdLog.i("yadsdk_log", "YDispatcher: Would retry after " + delay + " seconds!!!", 
                            Constants.LogSensitivity.YAHOO_SENSITIVE);
                    
                    // The delay is in seconds.
                    mExecutor.schedule(new DeliveryTask(), 
                            delay, TimeUnit.SECONDS);
                } else {
                    YAdLog.w("yadsdk_log", "YDispatcher: All the retries have been exhausted for the event, dropping the event!", 
                            Constants.LogSensitivity.YAHOO_SENSITIVE);
                    // Dropping acknowledges the whole current batch, as if it had been delivered.
                    // If mCurrentEvents is null here, the exception is only logged below.
                    acknowledge(mCurrentEvents.size());
                }
            } else {
                // This is an external retry i.e. call from the event manager, execute the task immediately
                mExecutor.submit(new DeliveryTask());
            }
        } catch (Exception e) {
            // Also catches rejection by an executor that has been shut down, and a null executor
            // when initialization did not get a device id.
            YAdLog.e("yadsdk_log", "Following exception occured while submitting task for delivering events: ", 
                    Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }
    
    /**
     * Task that delivers the pending events
     */
    class DeliveryTask implements Runnable {
        @Override
        public void run() {
            // Runs on the dispatcher's single scheduled thread.
            deliverEventAndAcknowledge();
        }
    
    }

}
