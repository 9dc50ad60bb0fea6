package com.yahoo.yadsdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YInvalidAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKThreadFactory;
import com.yahoo.yadsdk.util.YConfigurationManager;
import com.yahoo.yadsdk.util.YNotificationReceiver;
import com.yahoo.yadsdk.view.YAdView;
import com.yahoo.yadsdk.view.YInterstitialWebView;
import com.yahoo.yadsdk.view.YMRAIDWebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is a singleton and shall be a part of the YAdSDK singular process. All Ad fetches, Ad store, registering and de-registering of YAdContainers should be made through this class. This is the sole entity with which an ad container shall have direct conversation.
 */
public class YAdService {
    
    /**
     * The singular instance of YAdService. Pun intended!!!
     */
    private static YAdService instance = null;
    
    /**
     * The scheduled executor used for ad fetch requests and other background tasks. The scheduled executor enables an ad fetch to be scheduled for some time later in future.
     */
    protected ScheduledExecutorService mScheduledExecutor = null;
    
    /**
     * Application level context. To be initialized with after instance creation.
     */
    protected Context mApplicationContext = null;
    
    /**
     * This broadcast receiver listens for device state changes e.g. network connectivity. If the connection is back, then the same is used to initiate pending ad call request (if any).
     */
    protected YNotificationReceiver mNotificationReceiver = null;
    
    /**
     * Keeps track of the phone lock state. If the phone is locked, then an Ad fetch request shall not be initiated. If there's a pending Ad call request and the phone is locked, then this request is postponed until the phone is unlocked.
     */
    protected volatile boolean mIsPhoneLocked = false;
    
    /**
     * Contains the composite keys of the pending ad requests. When the network connectivity is back after a disruption, these are honored.
     */
    protected Queue<YAdStore.AdPrimaryKey> mPendingAdCalls = null;
    
    /**
     * YAdFetcher instance shall be used for all Ad fetch operations. Prerequisite checking and thread creation for each request shall be delegated to this reference.
     */
    protected YAdFetcher mAdFetcher = null;
    
    /**
     * This variable is used for holding the ad store instance.
     */
    protected YAdStore mAdStore = null;
    
    /**
     * This variable is used for holding the configuration manager instance.
     */
    protected YConfigurationManager mConfigurationManager = null;
    
    /**
     * Holds count of pre-loaded ad-views.
     */
    protected volatile AtomicInteger mPreLoadedAdCount = new AtomicInteger(0);
    
    /**
     * This variable is used for holding the ad store entry lock.
     */
    private final Object lock = new Object();
    
    /**
     * Protected constructor. Instances are obtained through {@link #getInstance()}.
     */
    protected YAdService () {
        // LinkedList is not thread-safe. Every access below synchronizes on this queue object.
        mPendingAdCalls = new LinkedList<YAdStore.AdPrimaryKey>();
    }
    
    /**
     * This method retrieves the singular instance of YAdService. If there's no instance already, then a new one is created, and it is initialized with basic required setup for fetching ads.
     * @return An instance of YAdService.
     */
    public static YAdService getInstance() {
        // The class lock makes concurrent first callers wait until the executor and configuration
        // manager are set up. Once shutdown clears instance, the next call builds a fresh, fully
        // initialised service.
        synchronized (YAdService.class) {
            if (instance == null) {
                YAdLog.i("yadsdk_log", "YAdService: No instance of YAdService is available...Let's create one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                instance = new YAdService();
                YAdLog.i("yadsdk_log", "YAdService: Creating ThreadPool...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                instance.initScheduledExecutor();
                instance.initConfigurationManager();
                YAdLog.i("yadsdk_log", "YAdService: An instance has been created & initialized...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
        return instance;
    }
    
    /**
     * Helper method for initializing the scheduled executor. Also schedules a repeating task for ad expiry.
     */
    private synchronized void initScheduledExecutor() {
        // Three threads serve expiry, ad fetch, getAd and release tasks together.
        mScheduledExecutor = Executors.newScheduledThreadPool(Constants.ConfigurationParams.YADSERVICE_THREADPOOL_SIZE, new YAdSDKThreadFactory("YAdServiceScheduledThreadPool"));
        
        try {
            // The first expiry pass runs 600 seconds after creation, then every 600 seconds.
            // Passes that fall while the phone is locked are skipped, not deferred. The ad store
            // is fetched lazily because it is not set when the executor is created.
            mScheduledExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (!mIsPhoneLocked) {
                        if (mAdStore == null) {
                            mAdStore = YAdStore.getInstance();
                        }
                        mAdStore.expireAd(mApplicationContext);
                    }
                }
            } , 600, 600, TimeUnit.SECONDS); //Executing ONCE every 10 minutes
        } catch (Exception e) {
            YAdLog.i("yadsdk_log", "YAdService: Not able to schedule expiry thread!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }
    
    /**
     * Helper method for initializing the configuration manager.
     */
    private void initConfigurationManager() {
        if (mConfigurationManager == null) {
            mConfigurationManager = YConfigurationManager.getInstance();
        }
    }
    
    /**
     * Helper method for initializing the notification receiver (if needed) and registering it for (1) phone lock and unlock for displaying (or not) the ad & (2) network connectivity state change for resending the ad request after connectivity has been restored.
     * @param context The application level context on which the broadcast receiver shall be registered. Broadcasts are at system level so receiving the notifications would be possible regardless on where this broadcast receiver is registered, be it any activity or application context.
     */
    private void registerNotificationReceiver(Context context) {
        if ((mNotificationReceiver == null) && (context != null)) {
            mNotificationReceiver = new YNotificationReceiver("YAdServiceNotifier", context, new YNotificationListener() { //create just a single instance of this notification receiver:
                
                @Override
                public void onNetworkStateChanged(boolean stateUp) {
                    if (stateUp) {
                        honorPendingAdRequests();
                    }
                }
                
                @Override
                public void onPhoneLockStateChanged(boolean phoneLocked) {
                    if (phoneLocked) {
                        mIsPhoneLocked = true;
                    } else {
                        mIsPhoneLocked = false;
                        honorPendingAdRequests();
                    }
                }
            });
        
            YAdLog.i("yadsdk_log", "YAdService: Registering for network and phone lock state changes...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            context.registerReceiver(mNotificationReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)); //TO LISTEN FOR CONNECTIVITY CHANGES
        
            context.registerReceiver(mNotificationReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF)); //TO LISTEN FOR PHONE LOCK AND UNLOCK EVENTS
            context.registerReceiver(mNotificationReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
            context.registerReceiver(mNotificationReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        }
    }
    
    /**
     * Acting as a facade, this method prepares the plumbing for initiating and caching of ad calls. The ad container registers with this method using its ad call parameters. This then does the heavy lifting (concurrently) of initialization of ad store and then taking the resulting data and updating the YAdStore so that the ad containers can be tasked out if (when) the data is ready for them.
     * @param adCallParameters The parameters to be passed as part of request URL in the ad call.
     * @param context The context of the calling activity. Its application context is used if none has been set yet.
     * @param adReadyHandler Name of the handler class that should be notified when an Ad is available for the registering ad-view.
     */
    public synchronized void initializeAdContainer(final HashMap<String, String> adCallParameters, final Context context, final YAdReadyCallback adReadyHandler) {
        if (adCallParameters == null) {
            YAdLog.w("yadsdk_log", "YAdService: The Ad view must have been released. Received a null set of Ad call parameters", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }
        
        if (adReadyHandler == null) {
            YAdLog.w("yadsdk_log", "YAdService: Passed handler is NULL...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }
        
        // The application context of the first non-null context is kept for the life of this instance, and later contexts are
        // ignored. It is used for the receiver, expiry checks, events and view construction.
        if ((mApplicationContext == null) && (context != null)) {
            mApplicationContext = context.getApplicationContext();
        }
        
        // If no context has been given yet, nothing is registered. The receiver stays null, and ad
        // fetch checks then queue requests as pending.
        if (mNotificationReceiver == null) {
            registerNotificationReceiver(mApplicationContext);
        }
        
        if (mAdStore == null) {
            mAdStore = YAdStore.getInstance();
        }
        
        // The same lock guards every read and change of ad store entries here. Java monitors are
        // reentrant, so _getAd can call this method while holding it.
        synchronized (lock) {
            // A null result means no entry could be created. The container count is not
            // incremented and the handler is told immediately that no ad is available.
            if (mAdStore.createOrGetAdStoreEntry(adCallParameters) != null)  { //Check if the Ad store entry for these ad call parameters is already present or not. If not, then creating the same.
                mAdStore.incrementAdContainerCount(adCallParameters);
                if (! isAtLowWaterMark(adCallParameters, mAdStore)) { //Do not check for honouring of pending ad calls here. If no pending ad requests are there and sdk is currently not attempting for an ad fetch, then this valid (non-null) ad read handler shall not be in the queue and the low-water method above shall initiate an ad fetch.
                    YAdLog.i("yadsdk_log", "YAdService: Using an existing Ad from AdPool & initiating low water mark check...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    // A handler that needs an ad gets it asynchronously through getAd. Otherwise
                    // it is only notified that an ad is waiting.
                    if (adReadyHandler.isAdRequired()) {
                        getAd(adCallParameters, adReadyHandler, context);
                    } else {
                        adReadyHandler.onAdReady(true, null); //Sending "True" as parameter because it there IS a fetched ad waiting in the queue for ad container to consume, because the above condition (low water mark) returned false.
                    }
                } else {
                    YAdLog.i("yadsdk_log", "YAdService: Initialize YAdService triggered. Queueing the callback to YAdView...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    mAdStore.enqueueAdReadyHandler(adCallParameters, adReadyHandler);
                }
                // Always runs after registration, so the pool is topped up even when an ad was
                // just served. true queues the request if the network is down or the phone is
                // locked.
                initiateCheckForLowWaterMarkAndRequestAd(adCallParameters, true);
            }  else {
                YAdLog.e("yadsdk_log", "YAdService: Unable to create an Ad store entry for " + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                adReadyHandler.onAdReady(false, null);
            }
        }
    }
    
    /**
     * This method makes a call to the method with actual implementation in a Runnable object. The exceptions handling can be better taken care of.
     * @param adCallParameters Parameters to be used for fetching the ad. These parameters are used as the key for retrieving a YAd instance corresponding to a particular ad unit ID.
     * @param adReadyHandler Name of the handler class that should be notified when an ad is available for the registering ad container.
     * @param context Reference to the application context for fetching the ad.
     */
    public synchronized void getAd(final HashMap<String, String> adCallParameters, final YAdReadyCallback adReadyHandler, final Context context) {
        Runnable getAdTask = new Runnable () {
            @Override
            public void run() {
                _getAd(adCallParameters, adReadyHandler, context);
            }
        };
        
        try {
        	// After shutdown the field is still non-null but refuses tasks, so a new pool is built
        	// here. The expiry task is not scheduled on the new pool.
        	if (mScheduledExecutor.isShutdown()) {
        		mScheduledExecutor = Executors.newScheduledThreadPool(Constants.ConfigurationParams.YADSERVICE_THREADPOOL_SIZE, new YAdSDKThreadFactory("YAdServiceScheduledThreadPool"));
        	}
        	mScheduledExecutor.execute(getAdTask);
        }
        catch(Exception e) {
            // A rejected or failed submission is only logged. The handler is then never called for
            // this request.
            YAdLog.e("yadsdk_log", "YAdService: getAd :: Exception while executing scheduled executor " + e.getMessage(), Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    }
    
    /**
     * Returns the fetched (non-csc) or linger-pre-fetched (no impression from our side) Ad to the container.
     * @param adCallParameters Parameters to be used for fetching the ad. These parameters are used as the key for retrieving a YAd instance corresponding to a particular ad unit ID.
     * @param adReadyHandler Name of the handler class that should be notified when an ad is available for the registering ad container.
     * @param context Reference to the application context for fetching the ad.
     */
    protected synchronized void _getAd(HashMap<String, String> adCallParameters, YAdReadyCallback adReadyHandler, Context context) {
        boolean didWeTriggerAdPreLoading = false;
        YAd ad = null;
        if (mAdStore == null) {
            mAdStore = YAdStore.getInstance();
        }
        
        synchronized (lock) {
            //If entry is null here, create and retry else return callback with ad null
            if (mAdStore.getAdStoreEntry(adCallParameters) == null) {
                YAdLog.v("yadsdk_log", "YAdService: The Ad Store entry for parameters " + adCallParameters.toString() + " doesn't exists!!! Need to create one!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                initializeAdContainer(adCallParameters, context, adReadyHandler);
            } else {
                try {
                    //Check if the non-csc ad queue has the Ad :
                    if (mAdStore.getNonCSCAdPoolQueueSize(adCallParameters) > 0) {
                        YAdLog.v("yadsdk_log", "YAdService: Found a valid non-csc Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        ad = mAdStore.dequeueNonCSCAd(adCallParameters);
                    } else if (mAdStore.getCSCAdPoolQueueSize(adCallParameters) > 0) {
                        while (mAdStore.getCSCAdPoolQueueSize(adCallParameters) > 0) {
                            YAd peekedAd = mAdStore.getCSCAdPool(adCallParameters).peek();
                            // Pre-loading of the head ad is still running, so the loop stops and
                            // leaves the ad queued. ad stays null, so the handler is queued below
                            // and is served when the pre-load completes and handlePreLoadedView
                            // calls getAd again.
                            if ((peekedAd != null) && peekedAd.mIsPreLoadingInProgress && (!mAdStore.isAdExpired(peekedAd, mApplicationContext))) { //Pre-loading of the head ad is not yet over and it is not expired. Leave the ad in the queue.
                                break;
                            } else if ((peekedAd != null) && isPreLoadingRequired(adCallParameters, peekedAd, mAdStore) && isPreLoadingFeasibleNow(adCallParameters, peekedAd, mAdStore)) { //The head ad needs pre-loading. Leave the ad in the queue.
                                mAdStore.enqueueAdReadyHandler(adCallParameters, adReadyHandler);
                                didWeTriggerAdPreLoading = true;
                                preLoadView(peekedAd, adCallParameters, null);
                                return;
                            } else {
                                // Dequeued ads that are expired are dropped and the loop moves on
                                // to the next head. Each pass removes one ad, so the loop ends
                                // when the pool is empty.
                                YAd dequeuedAd = mAdStore.dequeueCSCAd(adCallParameters); //now you can de-queue the ad
                                if (dequeuedAd != null) {
                                    if (dequeuedAd.mPreLoadedView != null) {
                                        // The pre-loaded view stays attached to the ad handed out.
                                        // Only the per-service count and the per-parameter flag
                                        // are released, so another ad can start pre-loading.
                                        decrementAndResetPreLoadedAdViewCountAndFlags(dequeuedAd, adCallParameters, mAdStore);
                                    }
                                    if (mAdStore.isAdExpired(dequeuedAd, mApplicationContext)) {
                                        YAdLog.v("yadsdk_log", "YAdService: Found an expired csc Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                                        // continue looking for other good ads
                                    } else if (dequeuedAd.mIsPreLoadingInProgress) {
                                        // The dequeued ad is not handed out. ad stays null, so the
                                        // handler is queued below.
                                        YAdLog.v("yadsdk_log", "YAdService: Pre-loading is already in progress!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                                        break; //dont start pre loading again
                                    } else {
                                        ad = dequeuedAd; //found a good ad!
                                        YAdLog.v("yadsdk_log", "YAdService: Found a valid csc Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                                        // Start pre-loading the next ad in the queue if needed
                                        YAd nextAd = mAdStore.getCSCAdPool(adCallParameters).peek();
                                        // Pre-loading of the new head starts while the current ad
                                        // is returned, so the next request can find a ready view.
                                        if ((nextAd != null) && isPreLoadingRequired(adCallParameters, nextAd, mAdStore) && isPreLoadingFeasibleNow(adCallParameters, nextAd, mAdStore)) {
                                            didWeTriggerAdPreLoading = true;
                                            preLoadView(nextAd, adCallParameters, null);
                                        }
                                        break;
                                    }
                                }
                            }                       
                        }
                    }                
                } catch (Exception e) {
                    // Any exception leaves ad null, so the handler is queued rather than lost.
                    YAdLog.e("yadsdk_log", "YAdService: Some problem occured while getting an ad!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
                }
                
                //Let's check if we need to continue with the current ad fetching process or not:
                if (ad != null) {
                    adReadyHandler.onAdReady(true, ad);
                } else {
                    YAdLog.i("yadsdk_log", "YAdService: No valid Ad found in both Ad pools. Storing the handler for later notification...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    mAdStore.enqueueAdReadyHandler(adCallParameters, adReadyHandler);
                }
                
                // When a pre-load was started here, its completion path runs the low water mark
                // check, so it is not repeated.
                if (! didWeTriggerAdPreLoading) {
                    initiateCheckForLowWaterMarkAndRequestAd(adCallParameters, true);
                }
            }
        }
    }
    
    /**
     * This helper method destroys the ad-view within the YAd instance.
     * @param ad        The YAd instance within which the ad view is pre-constructed.
     */
    protected void destroyPreLoadedViewForYAd(YAd ad) {
        try {
            if ((ad != null) && (ad.mPreLoadedView != null)) {
                // Web views are destroyed and image views have their bitmap recycled. Other view
                // types are only dereferenced.
                if (ad.mPreLoadedView instanceof WebView) {
                    ((WebView)ad.mPreLoadedView).destroy();
                    YAdLog.i("yadsdk_log", "YAdService: Destroyed the pre-loaded ad web view!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                } else if (ad.mPreLoadedView instanceof ImageView) {
                    MiscUtils.recycleBitmap((ImageView)ad.mPreLoadedView);
                    YAdLog.i("yadsdk_log", "YAdService: Recycled the pre-loaded ad image view!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
            } else {
                YAdLog.i("yadsdk_log", "YAdService: Either the yAd is null or pre-loaded view is null! Hence can't be destroyed!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        } catch (Exception e) {
            YAdLog.i("yadsdk_log", "YAdService: Following exception occured while destroying the preloaded view!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
        } finally {
            if (ad != null) {
                // Cleared even after an exception, so isPreLoadingFeasibleNow treats the ad as
                // having no view.
                ad.mPreLoadedView = null;
            }
        }
    }
    
    /**
     * This helper method decrements the pre-loaded ad view count and then it resets the flags related to pre-loading.
     * @param ad                    The pre-loaded YAd instance whose pre-loaded ad view count is to be updated.
     * @param adCallParameters      The ad call parameters which have the uniqueness of the AdUnitID.
     * @param adStore                   The local ad store where the various ad call parameters are used as the Key to uniquely identify AdPools corresponding to each ad call.
     */
    protected synchronized void decrementAndResetPreLoadedAdViewCountAndFlags(YAd ad, HashMap<String, String> adCallParameters, YAdStore adStore) {
        // Keeps the count from going below zero. The check and the decrement run under this
        // object's monitor, as does the increment in preLoadView.
        if (mPreLoadedAdCount.get() > 0) {
            YAdLog.i("yadsdk_log", "YAdService: Decremented the pre-loaded ad count to : " + mPreLoadedAdCount.decrementAndGet(), Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
        if (ad != null) {
            ad.mIsPreLoadingInProgress = false;
            YAdLog.i("yadsdk_log", "YAdService: Reset the YAd pre-loading started flag!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
        if ((adStore != null) && (adCallParameters != null)) {
            adStore.setPreLoadedAdPresentFlag(adCallParameters, false);
        }
    }
    
    /**
     * This method destroys the pre-loaded ad views from the pre-loaded YAd object.
     * @param ad                    The ad object of which pre-loaded ad view is to be destroyed.
     * @param adCallParameters      The ad call parameters for determining the pre-loaded ad count.
     * @param adStore               The local ad store where the various ad call parameters are used as the Key to uniquely identify AdPools corresponding to each ad call.
     */
    protected void destroyPreLoadedAdViews(YAd ad, HashMap<String, String> adCallParameters, YAdStore adStore) {
        if ((ad != null) && (ad.mPreLoadedView != null)) {
            // The count and flags are released before the view is destroyed.
            decrementAndResetPreLoadedAdViewCountAndFlags(ad, adCallParameters, adStore);
            destroyPreLoadedViewForYAd(ad);
        }
    }
    
    /**
     * This method de-registers an ad view so that it stops receiving Ads. Currently this event shall keep the other entities like ad fetcher and the rest of the SDK quiet. Even if an Ad is fetched at a later stage (due to low-water mark change), the same will not be used for anything as the entity (YAdView) which called initializeAdContainer() has already been released.
     * @param adCallParameters Parameter set corresponding to the view to be de-registered.
     * @param adReadyHandler The handler represented as an "Activity" for which the Ad View has been constructed. Once the activity has been destroyed, the notification shall no longer be made.
     */
    public void releaseAdContainer(final HashMap<String, String> adCallParameters, final YAdReadyCallback adReadyHandler) {
        Runnable releaseAdContainer = new Runnable () {
            @Override
            public void run() {
                _releaseAdContainer(adCallParameters, adReadyHandler);
            }
        };
        // Unlike getAd, a rejected submission is not caught here and reaches the caller.
        if (mScheduledExecutor.isShutdown()) {
            mScheduledExecutor =  Executors.newScheduledThreadPool(Constants.ConfigurationParams.YADSERVICE_THREADPOOL_SIZE, new YAdSDKThreadFactory("YAdServiceScheduledThreadPool"));
        }
        mScheduledExecutor.execute(releaseAdContainer);
    }
    
    /**
     * This is a helper method which removes the reference to a particular ad container from the waiting pool. If that has also been the last reference related to a particular ad view ID, then the Ad instances for the same are also removed.
     * @param adCallParameters Parameter set corresponding to the view to be de-registered.
     * @param adReadyHandler   The handler represented as an "Activity" for which the Ad View has been constructed. Once the activity has been destroyed, the notification shall no longer be made.
     */
    protected synchronized void _releaseAdContainer(HashMap<String, String> adCallParameters, YAdReadyCallback adReadyHandler) {
        if (mAdStore == null) {
            mAdStore = YAdStore.getInstance();
        }
        
        synchronized (lock) {
            mAdStore.dequeueAdReadyHandler(adCallParameters, adReadyHandler);
            // The last container for these parameters is gone. The retry state is reset and
            // pre-loaded views in the CSC pool are released, while the ads themselves stay queued.
            if (mAdStore.decrementAdContainerCount(adCallParameters) == 0) {
                mAdStore.setPendingAdRequestFlag(adCallParameters, false);
                mAdStore.resetAdFetchFailureCount(adCallParameters);
                if (mAdStore.getCSCAdPoolQueueSize(adCallParameters) > 0) {
                    for (YAd pre_loadedYAd : mAdStore.getCSCAdPool(adCallParameters)) {
                        destroyPreLoadedAdViews(pre_loadedYAd, adCallParameters, mAdStore);
                    }
                }
            }
            
            synchronized (mPendingAdCalls) {
                Iterator<YAdStore.AdPrimaryKey> iterator = mPendingAdCalls.iterator();
                // Only the first matching pending key is removed. Duplicates added by repeated
                // offline checks stay queued.
                YAdStore.AdPrimaryKey adCallParamsKey = YAdStore.getInstance().new AdPrimaryKey(adCallParameters);
                
                while (iterator.hasNext()) {
                    if (adCallParamsKey.equals(iterator.next())) {
                        YAdLog.d("yadsdk_log", "YAdService: Removing the pending Ad call request as well!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        iterator.remove();
                        break;
                    }
                }
            }
            
            // With no container left anywhere, a separate thread waits 15 seconds and then shuts
            // the SDK down, unless a container has registered by then.
            if (! mAdStore.isAnyAdContainerCurrentlyRegistered()) {
                YAdLog.i("yadsdk_log", "YAdService: Sending internal event to YEventManager in order to shut it down!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                MiscUtils.sendEventBasedOnType(mApplicationContext, "internal", null, null);
                Thread t = new Thread(new ShutDownThreadPools());
                t.setName("ThreadPoolsShutDownThread");
                YAdLog.i("yadsdk_log", "YAdService: Started an independent thread to shut down thread-pools after 15 seconds!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                t.start();
            }
        }
    }
    
    /**
     * This is a helper method which removes YAdService from memory. Shut down thread pools and remove reference to all objects.
     * Application shall re initialize the SDK.
     */
    protected void shutDownEveryThing() {
    	// Checked again because containers may have registered during the 15 second wait.
    	if (!mAdStore.isAnyAdContainerCurrentlyRegistered()) {
    		YConfigurationManager confManager = null;
	        if (mAdFetcher == null) {
				mAdFetcher = YAdFetcher.getInstance();
			}
    		YAdLog.i("yadsdk_log", "YAdService: Shutting down YAdFetcher thread-pool!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
    		// The fetcher stops first, then this service, then the configuration manager.
    		// this.shutdown() clears the singleton, so later getInstance calls build new
    		// components.
    		mAdFetcher.shutdown();
    		
    		this.shutdown();
    		
	        confManager = YConfigurationManager.getInstance();
			confManager.shutdown();
    	} else {
    		YAdLog.i("yadsdk_log", "YAdService: Looks like some ad containers have been registered||| Not shutting down SDK components!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
    	}
    }
    
    /**
     * This is a helper method which removes YAdService from memory. Shuts down thread pools and unregisters the notification receiver.
     */
    protected void shutdown() {
        try {
            if (mScheduledExecutor != null) {
                YAdLog.i("yadsdk_log", "YAdService: Shutting down YAdService thread-pool!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                // shutdownNow also interrupts tasks already running, including a fetch in
                // progress.
                mScheduledExecutor.shutdownNow();
            }
            
            if ((mApplicationContext != null) && (mNotificationReceiver != null)) {
                YAdLog.i("yadsdk_log", "YAdService: Unregistering the notification receiver!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                // One call removes all four filter registrations of this receiver. An exception
                // from a receiver that is not registered is caught below.
                mApplicationContext.unregisterReceiver(mNotificationReceiver);
            }
            mNotificationReceiver = null;
            
        } catch (Exception e) {
            YAdLog.e("yadsdk_log", "YAdService: Some problem occured while shutting down the YAdService!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
        // Outside the try, so the singleton is cleared even if unregistering fails.
        instance = null;
    }
    
    /**
     * This method checks the current "enable/disable" ads setting of the configuration.
     * @return  "true" if ads are enabled and "false" otherwise.
     */
    protected boolean checkIfAdsAreEnabled() {
        initConfigurationManager();
        // Only a value equal to "true", ignoring case, enables ads. Any other value disables them.
        if ((mConfigurationManager != null) && (mConfigurationManager.getConfigurationValue("EnableAds").equalsIgnoreCase("true"))) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * This method checks the current "enable/disable" setting of 3P tracking (CSC) of ads in the configuration.
     * @return  "true" if CSC ads are enabled and "false" otherwise.
     */
    protected boolean checkIfCSCAdsAreEnabled() {
        initConfigurationManager();
        if ((mConfigurationManager != null) && (mConfigurationManager.getConfigurationValue("EnableCSCAds").equalsIgnoreCase("true"))) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * This method returns feasibility of pre loading of ads. Seeks help from configuration manager to verify if ad views may be pre-loaded or not.
     * @return          "True" if pre-loading is enabled and "false" otherwise.
     */
    protected boolean checkIfPreLoadingOfAdsAreEnabled() {
        initConfigurationManager();
        if ((mConfigurationManager != null) && (mConfigurationManager.getConfigurationValue("EnabledPreLoadedViews").equalsIgnoreCase("true"))) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * This method determines if the pre-loading of ad views is required or not.
     * @param   adCallParameters The ad call parameters necessary for checking the "pre-loaded" parameter.
     * @param   ad The YAd instance needed for getting the CSC beacon URL.
     * @param   adStore                   The local ad store where the various ad call parameters are used as the Key to uniquely identify AdPools corresponding to each ad call.
     * @return          "True" if pre-loading is required and "false" otherwise.
     */
    protected boolean isPreLoadingRequired(HashMap<String, String> adCallParameters, YAd ad, YAdStore adStore) {
        if ((ad == null) || (adCallParameters == null) || (adStore == null)) {
            return false;
        }
        // Pre-loading needs all of these: CSC ads enabled, pre-loaded views enabled, a CSC beacon
        // URL on the ad, and the "PreLoaded" call parameter equal to "true" ignoring case.
        boolean isPreLoadingRequired = (checkIfCSCAdsAreEnabled() && checkIfPreLoadingOfAdsAreEnabled() && (ad.mCscBeaconURL != null) && (adCallParameters.get("PreLoaded") != null) && (adCallParameters.get("PreLoaded").equalsIgnoreCase("true")));
        return isPreLoadingRequired;
    }
    
    /**
     * This method checks the feasibility of pre-loading of the ad views.
     * @param   adCallParameters The ad call parameters necessary for checking whether a pre-loaded ad is already present.
     * @param   ad The YAd instance needed for checking the "mIsPreLoadingInProgress" & "mPreLoadedView" fields.
     * @param   adStore                   The local ad store where the various ad call parameters are used as the Key to uniquely identify AdPools corresponding to each ad call.
     * @return          "True" if pre-loading of ad views is feasible and "false" otherwise.
     */
    protected boolean isPreLoadingFeasibleNow(HashMap<String, String> adCallParameters, YAd ad, YAdStore adStore) {
        if ((ad == null) || (adCallParameters == null) || (adStore == null)) {
            return false;
        }
        // Feasible only if fewer than 2 views are pre-loaded service-wide, no pre-load for these
        // parameters holds the flag, and this ad has no view yet and is not being built.
        boolean isPreLoadingFeasibleNow = ((mPreLoadedAdCount.get() < 2) && (! ad.mIsPreLoadingInProgress) && (! adStore.isPreLoadedAdPresent(adCallParameters)) && (ad.mPreLoadedView == null));
        return isPreLoadingFeasibleNow;
    }
    
    /**
     * The method can be considered as an observer of "AdStore". The handler takes the Ad constructed by the factory and then either sends it to the YAdView or starts pre loading it, depending upon the current state of things.
     * @param adCallParameters Ad call parameters for which the Ad is meant.
     * @param ad The Ad instance containing the ad type and/or the asset bundle.
     * (Note: Please maintain ordering of statements)
     */
    public synchronized void adReadyHandler(HashMap<String, String> adCallParameters, YAd ad) {
    	boolean shouldWeReturnToHandler = false;
        if (mAdStore == null) {
            mAdStore = YAdStore.getInstance();
        }
        
        if (ad == null) {
            // A null ad counts as neither success nor failure. Only the fetch re-check runs, so
            // the failure counter is left unchanged.
            initiateCheckForLowWaterMarkAndRequestAd(adCallParameters, true);
            return;
        }
        
        synchronized (lock) {
            if ((ad.mActualAdType == null) || (ad.mActualAdType.equalsIgnoreCase("invalid"))) {
                mAdStore.incrementAdFetchFailureCount(adCallParameters);
                // Give-up rule: the third failure in a row, or any non-transient error, ends
                // retries. For example, counts 1 and 2 with transient errors retry; count 3 gives
                // up. The YInvalidAd cast is reached only when the count is at most 2, because of
                // short-circuit evaluation.
                if (mAdStore.getAdFetchFailureCount(adCallParameters) > 2) {
                    MiscUtils.sendEventBasedOnType(mApplicationContext, "ade_mxRtrs", adCallParameters);
                }
                if (mAdStore.getAdFetchFailureCount(adCallParameters) > 2
                        || (! ((YInvalidAd)ad).mIsTransientError)) { //looks like it's gonna be NO AD response from now. Notify the awaiting yAdView handler:
                    // Only one waiting handler is dequeued and told there is no ad. Clearing the
                    // counter and the pending flag lets a later request start fresh. The return
                    // skips the fetch re-check at the end.
                    YAdReadyCallback adReadyHandler = mAdStore.dequeueAdReadyHandler(adCallParameters);
                    if (adReadyHandler != null) {
                        YAdLog.e("yadsdk_log", "YAdService: Notifying the waiting handler that there's no Ad possible for this request...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        adReadyHandler.onAdReady(false, null);
                    }
                    
                    mAdStore.resetAdFetchFailureCount(adCallParameters);
                    mAdStore.setPendingAdRequestFlag(adCallParameters, false);
                    return;
                } else {
                    // A transient failure falls through to clear the pending flag and re-check.
                    // The next fetch is delayed by the failure count times 3 seconds, e.g. 6
                    // seconds after the second failure.
                    YAdLog.i("yadsdk_log", "YAdService: A transient error occurred while fetching the Ad. Incrementing the failure count & retrying...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
            } else {
                mAdStore.resetAdFetchFailureCount(adCallParameters); //resetting failure count if a valid ad has been fetched.
                
                MiscUtils.sendEventBasedOnType(mApplicationContext, "adr", adCallParameters);
                if (isPreLoadingRequired(adCallParameters, ad, mAdStore)) { //should we pre-load or not?
                    // At most 2 pre-loaded views exist across all ad call parameters, because
                    // mPreLoadedAdCount belongs to this one service instance.
                    if (mPreLoadedAdCount.get() >= 2) { //The maximum number of ads have already been pre-loaded. Return this YAd to container.
                        YAdLog.i("yadsdk_log", "YAdService: adReadyHandler : Lets return this YAd to handler as pre-loading can't be done now because the required number of ads have been pre-loaded already.", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        shouldWeReturnToHandler = true;
                    } else {
	                    if (ad.mCscBeaconURL != null) {
	                        // The ad is placed in the CSC pool before pre-loading, so it is
	                        // already queued while its view is built. handlePreLoadedView removes
	                        // this ad from the pool if building the view fails.
	                        mAdStore.enqueueCSCAd(adCallParameters, ad);
	                    }
	                    if (isPreLoadingFeasibleNow(adCallParameters, ad, mAdStore)) { //lets pre-load!!!
	                        // The pending flag is cleared here because the return skips the
	                        // clearing further down. The low water mark check runs later from
	                        // handlePreLoadedView.
	                        mAdStore.setPendingAdRequestFlag(adCallParameters, false);
	                        preLoadView(ad, adCallParameters, null);
	                        return;
	                    }
	                    // Another ad for these parameters already holds the pre-load slot. The new
	                    // ad stays in the CSC pool and no handler is called now.
	                    if (mAdStore.isPreLoadedAdPresent(adCallParameters)) { //do nothing as the ad constructed now can not be pre-constructed
	                        YAdLog.i("yadsdk_log", "YAdService: adReadyHandler : Do Nothing since the Ad fetched can not be pre-rendered now for adCallParameters: " + adCallParameters, Constants.LogSensitivity.YAHOO_SENSITIVE);
	                    } else {
	                        shouldWeReturnToHandler = true;
	                    }
                    }
                } else {
                    shouldWeReturnToHandler = true;
                }
                
                if (shouldWeReturnToHandler) {
                    returnAdToHandler(adCallParameters, ad);  // Return the YAd instance constructed to the Handler
                }
            }
            
            YAdLog.i("yadsdk_log", "YAdService: Setting pending request flag to false for " + adCallParameters.toString() + " AD Format:" + ad.mFormat, Constants.LogSensitivity.YAHOO_SENSITIVE);
            // While this flag is set, submitAdFetchRequest and fetchAd refuse new fetches for
            // these parameters. It is cleared after every response, so the re-check below can top
            // the pool up.
            mAdStore.setPendingAdRequestFlag(adCallParameters, false); //this flag is very crucial for ad fetches.
            initiateCheckForLowWaterMarkAndRequestAd(adCallParameters, true);
        }
    }
    
    /**
     * This method helps in returning the acquired YAd instance to the awaiting handler OR keeps it in the AdPool queue for later retrieval:
     * (i) If the awaiting handler requires an ad, the ad is posted to it.
     * (ii) Otherwise any awaiting handler is notified, and the ad instance is queued in the CSC ad pool if it has a CSC beacon URL, or in the NonCSCAd pool if not.
     * (Note: Please maintain ordering of statements)
     * @param adCallParameters Ad call parameters for which the Ad is meant.
     * @param ad The Ad instance containing the ad type and/or the asset bundle.
     */
    protected void returnAdToHandler(HashMap<String, String> adCallParameters, YAd ad) {
        // Exactly one handler is dequeued. If it needs an ad, the ad goes to it and is not pooled.
        // Otherwise the ad is pooled and the handler only gets a notification.
        YAdReadyCallback adReadyHandler = mAdStore.dequeueAdReadyHandler(adCallParameters);
        if ((adReadyHandler != null) && adReadyHandler.isAdRequired()) {
            YAdLog.v("yadsdk_log", "YAdService: There's a handler waiting for an Ad. Posting the same...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            adReadyHandler.onAdReady(true, ad);
        } else {
            if (adReadyHandler != null) { //YAdView is awaiting notification. So notify.
                YAdLog.v("yadsdk_log", "YAdService: There's a handler waiting for the notification. Calling the same...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                adReadyHandler.onAdReady(true, null);
            }
            if (ad.mCscBeaconURL != null) {
                mAdStore.enqueueCSCAd(adCallParameters, ad);
            }
            else {
                mAdStore.enqueueNonCSCAd(adCallParameters, ad);
            }
        }
    }
    
    /**
     * This method builds an ad view using the fetched ad response. It does this ahead of time; this is possible only when the network is available and the phone is not locked.
     * @param ad                    The YAd instance containing the ad response and the ad type.
     * @param adCallParameters      The ad call parameters which have the uniqueness of the AdUnitID.
     * @param callback              The callback that needs to be called.
     */
    protected synchronized void preLoadView(YAd ad, final HashMap<String, String> adCallParameters, final YAdReadyCallback callback) {
        if ((ad == null) || (adCallParameters == null)) {
            YAdLog.d("yadsdk_log", "YAdService: Either the YAd object or AdCallParameters is null!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }
        // An ad that already has a view skips construction and goes straight to the completion
        // path.
        if (ad.mPreLoadedView != null) {
            YAdLog.d("yadsdk_log", "YAdService: PreLoaded View is already present in YAd.", Constants.LogSensitivity.YAHOO_SENSITIVE);
            handlePreLoadedView(callback, ad, adCallParameters);
            return;
        }
        if (mAdStore == null) {
            mAdStore = YAdStore.getInstance();
        }
        // The slot is claimed by setting the flag and the counter before construction starts.
        // Concurrent callers therefore see it as taken, and each failure path below releases it
        // again.
        if (!mAdStore.isPreLoadedAdPresent(adCallParameters)) {
            mAdStore.setPreLoadedAdPresentFlag(adCallParameters, true);
            YAdLog.v("yadsdk_log", "YAdService: Incremented the pre-loaded ad count:" + mPreLoadedAdCount.incrementAndGet(), Constants.LogSensitivity.YAHOO_SENSITIVE);
            if ((! ad.mIsPreLoadingInProgress) && (ad.mPreLoadedView == null)) { //Just making sure if view is already pre-constructed or not.
                ad.mIsPreLoadingInProgress = true;
                
                final YAdView.YAdViewReadyCallback viewReadyCallback = new YAdView.YAdViewReadyCallback() {
                    @Override
                    public void onViewFinishedLoading(View loadedView, final YAd ad) {
                        if (loadedView != null) {
                            // Only these two web view types are stored here. Image views arrive
                            // through onViewReady.
                            if ((loadedView instanceof YMRAIDWebView) || (loadedView instanceof YInterstitialWebView)) {
                                ad.mPreLoadedView = loadedView;
                                ad.mIsPreLoadingInProgress = false;

                                handlePreLoadedView(callback, ad, adCallParameters);
                            }
                        } else {
                            // A null view releases the slot. handlePreLoadedView then sees no view
                            // and drops this ad from the CSC pool.
                            decrementAndResetPreLoadedAdViewCountAndFlags(ad, adCallParameters, mAdStore);
                            handlePreLoadedView(callback, ad, adCallParameters);
                        }
                    }

                    @Override
                    public void onViewReady(View loadedView, YAd ad) {
                        if (loadedView != null){
                            if ((loadedView instanceof ImageView)) {
                                ad.mPreLoadedView = loadedView;
                                ad.mIsPreLoadingInProgress = false;
                                
                                handlePreLoadedView(callback, ad, adCallParameters);
                            }
                        } else {
                            decrementAndResetPreLoadedAdViewCountAndFlags(ad, adCallParameters, mAdStore);
                            handlePreLoadedView(callback, ad, adCallParameters);
                        }
                }};
                
                // The phone lock state here comes from the receiver itself, not from
                // mIsPhoneLocked.
                if ((mNotificationReceiver != null) && (mNotificationReceiver.isNetworkConnectionAvailable()) && (! mNotificationReceiver.isPhoneLocked())) {
                        // View construction is posted to the main looper, because Android views
                        // are created and used on the main thread.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable prepreparedAdFetchRunnable = new Runnable () {
                            @Override
                            public void run() {
                                try {
                                    YAdLog.d("yadsdk_log", "YAdService: Pre-constructing Ad view for Parameters: " + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                                    if (ad != null) {
                                    	ad.constructView(mApplicationContext, null, viewReadyCallback, true);
                                    }
                                } catch (Exception e) {
                                    YAdLog.e("yadsdk_log", "YAdService: Following exception occured while Pre-constructing Ad view for Parameters: " + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                                    notifyAdNotAvailable(callback, ad, adCallParameters);
                                }
                            }
                        };
                        mainHandler.post(prepreparedAdFetchRunnable);
                } else { 
                    // Offline or locked: waiting handlers are told no ad is available, and the
                    // pre-load slot is released.
                    notifyAdNotAvailable(callback, ad, adCallParameters);
                }
            } else {
                // Another caller has already started this ad's view. Nothing more is done and the
                // queued handler waits for that result.
                YAdLog.d("yadsdk_log", "YAdService: View is already Pre-constructed for Parameters: " + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);                
            }
        } else {
            YAdLog.d("yadsdk_log", "YAdService: View is already Pre-constructed for Parameters: " + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    }
    
    /**
     * @param callback This is the callback which a container would have registered and which needs to be notified.
     * @param ad This is the ad that has been pre-fetched ahead of time.
     * @param adCallParameters These are the parameters applicable to a certain ad call request.
     */
    protected void notifyAdNotAvailable(YAdReadyCallback callback, YAd ad, HashMap<String, String> adCallParameters) {
        if (callback == null) {
            // With no explicit callback, one queued handler is notified instead of all of them.
            YAdReadyCallback adReadyHandler = mAdStore.dequeueAdReadyHandler(adCallParameters);
            if (adReadyHandler != null) {
                adReadyHandler.onAdReady(false, null);
            }
        } else {
            callback.onAdReady(false, null);
        }
        
        YAdLog.d("yadsdk_log", "YAdService: Not Pre-constructing Ad view due to network failure for Parameters: " + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
        decrementAndResetPreLoadedAdViewCountAndFlags(ad, adCallParameters, mAdStore);
    }
    
    /**
     * This helper method handles the pre loaded view.
     * @param callback             The callback that needs to be called.
     * @param ad                   The YAd instance which needs to be handled.
     * @param adCallParameters     The ad call parameters which have the uniqueness of the AdUnitID.
     */
    protected void handlePreLoadedView(YAdReadyCallback callback, YAd ad, HashMap<String, String> adCallParameters) {
        if (callback == null) {
            callback = mAdStore.dequeueAdReadyHandler(adCallParameters);
        }
        
        if (mAdStore == null) {
            mAdStore = YAdStore.getInstance();
        }
        
        // A null view means construction failed. This ad is removed from the CSC pool so that getAd
        // does not pick the unusable ad again.
        if (ad.mPreLoadedView == null) { //This can happen when the ad views are completely unusable
            YAdLog.v("yadsdk_log", "YAdService:handlePreLoadedView : Got NULL preloaded view kicking the ad out with bad assets error", Constants.LogSensitivity.YAHOO_SENSITIVE);
            MiscUtils.sendEventBasedOnType(mApplicationContext, "ade_bdAst", adCallParameters);
            synchronized (mAdStore) {
                mAdStore.getCSCAdPool(adCallParameters).remove(ad);
            }
        } 
        
        if ((callback != null) && callback.isAdRequired()) {
            YAdLog.v("yadsdk_log", "YAdService: There's a handler waiting for an Ad. Posting the same...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            // getAd runs again asynchronously. The ad's view is set, so it is no longer feasible
            // to pre-load, and the CSC loop dequeues and serves it.
            getAd(adCallParameters, callback, mApplicationContext);
        } else if (callback != null) {
            callback.onAdReady(true, null);
        }
        
        initiateCheckForLowWaterMarkAndRequestAd(adCallParameters, true);
    }
    
    /**
     * This method serves the purpose of checking if the Ad for a call parameter (unit ID) has gone below the low water mark or not.
     * @param adCallParameters Call parameter for which the low water mark condition is be checked.
     * @return "True" if the number of available Ads for a call parameter is less than the low water mark constant. "False" otherwise.
     */
    private boolean isAtLowWaterMark(HashMap<String, String> adCallParameters, YAdStore adStore) {
        return adStore.isAtLowWaterMarkOnAdStore(adCallParameters);
    }
    
    /**
     * This method checks if any pending ad fetch request exists or not. If there's a pending ad call, and the phone is unlocked, and the network connectivity is back, then an ad fetch is initiated.
     * @param adCallParameters Call parameter for which the low water mark condition is be checked.
     * @param setAdCall Marks if an ad call for the given parameters to be registered or not. Some callers may just want it to check for low-water-mark. Some callers would want to add the call to the pending queue if network is down or if phone is locked.
     * @return "True" if a thread for the check to see if the ad call parameter has become low on Ads or not. "False" otherwise.
     */
    public boolean initiateCheckForLowWaterMarkAndRequestAd(HashMap<String, String> adCallParameters, boolean setAdCall) {
        if (mNotificationReceiver == null) {
            registerNotificationReceiver(mApplicationContext);
        }
        
        // Fast path without the queue lock. The same test is repeated inside the lock, so a key is
        // queued only if the state is still unfavourable. The lock is reentrant, so
        // honorPendingAdRequests can call this while holding it.
        if ((mNotificationReceiver != null) && (mNotificationReceiver.isNetworkConnectionAvailable()) && (! mIsPhoneLocked)) {
            submitAdFetchRequest(adCallParameters);
            // true means a fetch check was handed to submitAdFetchRequest, which may still ignore
            // it when a fetch is pending.
            return true;
        } else {
            synchronized (mPendingAdCalls) {
                if ((mNotificationReceiver != null) && (mNotificationReceiver.isNetworkConnectionAvailable()) && (! mIsPhoneLocked)) {
                    submitAdFetchRequest(adCallParameters);
                    return true;
                } else {
                    if (setAdCall) {
                        YAdLog.i("yadsdk_log", "YAdService: Added " + adCallParameters.toString() + " to the pending ad calls...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        // Each call adds another key, so the same parameters can appear more than
                        // once in the queue.
                        mPendingAdCalls.add(YAdStore.getInstance().new AdPrimaryKey(adCallParameters));
                    }
                    return false;
                }
            }
        }
    }
    
    /**
     * Helper method for submitting a task to check for low water mark and then ask for an ad. This is submitted as a {@link Runnable} object to the scheduled executor thread {@link #mScheduledExecutor}.
     * @param adCallParameters Parameters of the ad call for which the runnable is to be submitted.
     */
    protected void submitAdFetchRequest(final HashMap<String, String> adCallParameters) {
        if (mAdStore == null) {
            mAdStore = YAdStore.getInstance();
        }
        
        // The pending flag is set only later inside fetchAd. Two submits before that can both pass
        // here, so fetchAd checks the flag again under the ad store's monitor.
        if (! mAdStore.isAdRequestPending(adCallParameters)) {
            Runnable lowWaterMarkCheckNRequestRunnable = new Runnable() {
                @Override
                public void run() {
                    checkForLowWaterMarkAndRequestAd(adCallParameters);
                }
            };
            YAdLog.v("yadsdk_log", "YAdService: Submitting a runnable for low water mark check for " + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
            try {
                mScheduledExecutor.submit(lowWaterMarkCheckNRequestRunnable);
            } catch (Exception e) {
                YAdLog.i("yadsdk_log", "YAdService: Not able to submit task to check for low water mark and request ad for " + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            }
        } else {
            YAdLog.i("yadsdk_log", "YAdService: An Ad fetch is already underway for " + adCallParameters.toString() + ". Ignoring this request...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    }
    
    /**
     * This method is responsible for honouring the pending ad requests. Invoked when network connectivity is back or when the phone is unlocked.
     */
    protected void honorPendingAdRequests() {
        try {
            synchronized(mPendingAdCalls) {
                Iterator<YAdStore.AdPrimaryKey> iterator = mPendingAdCalls.iterator();
                boolean pendingAdRequestAccepted = true;
                // Stops at the first key that cannot be submitted, since network or lock state
                // applies to all keys. The remaining keys keep their order for the next
                // connectivity or unlock event.
                while (iterator.hasNext() && pendingAdRequestAccepted) {
                    // setAdCall is false, so a rejected key is not added to the queue again while
                    // it is being iterated. An add during iteration would break the iterator on
                    // its next step.
                    pendingAdRequestAccepted = initiateCheckForLowWaterMarkAndRequestAd(iterator.next().keyParams, false);
                    if (pendingAdRequestAccepted) {
                        iterator.remove();
                    }
                }
            }
        } catch (Exception e) {
            YAdLog.i("yadsdk_log", "YAdService: Following exception occured while honouring the pending ad request...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }
    
    /**
     * This method schedules an ad fetch for a call parameter, delayed by 3 seconds per recorded fetch failure. The fetch itself runs on a background thread - not on the calling thread.
     * @param adCallParameters Call parameter for which the low water mark condition is to be checked.
     */
    protected void checkForLowWaterMarkAndRequestAd(final HashMap<String, String> adCallParameters) {
        if (mAdStore == null) {
            mAdStore = YAdStore.getInstance();
        }
        
        int adFetchFailureCount = 0;
        
        synchronized (lock) {
            // The count is read under the ad store entry lock, consistent with the increments in
            // adReadyHandler.
            adFetchFailureCount = mAdStore.getAdFetchFailureCount(adCallParameters);
        }
        YAdLog.i("yadsdk_log", "YAdService: Failure count for " + adCallParameters.toString() + " : " + adFetchFailureCount, Constants.LogSensitivity.YAHOO_SENSITIVE);
        
        try {
            // Delay is failures times 3 seconds. 0 failures fetches at once; 3 recorded failures
            // would wait 9 seconds.
            mScheduledExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    // fetchAd checks the pending flag and then sets it. Holding the ad store's
                    // monitor keeps two scheduled fetches from both passing that check.
                    synchronized (mAdStore) {
                        fetchAd(adCallParameters);
                    }
                }
            } , adFetchFailureCount * Constants.ConfigurationParams.SLEEP_DURATION_FOR_ADFETCHER_RETRY, TimeUnit.SECONDS);
        } catch (Exception e) {
            YAdLog.i("yadsdk_log", "YAdService: Not able to schedule ad fetch thread for " + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }
    
    /**
     * This helper method checks if the requirements for fetching an Ad are properly met or not. If yes, then it initiates a call to {@link #mAdFetcher} for fetching the Ad.
     * @param adCallParameters Call parameter for which the low water mark condition is be checked.
     */
    protected void fetchAd(final HashMap<String, String> adCallParameters) {
        // All three must hold: the pool is below its low water mark, no fetch is outstanding, and
        // configuration enables ads.
        if (mAdStore.isAtLowWaterMarkOnAdStore(adCallParameters) && (! mAdStore.isAdRequestPending(adCallParameters)) && (checkIfAdsAreEnabled())) {
            // Set before the fetch starts. adReadyHandler clears it on every response, and
            // releasing the last container clears it too.
            mAdStore.setPendingAdRequestFlag(adCallParameters, true);
            if (mAdFetcher == null) {
                mAdFetcher = YAdFetcher.getInstance();
            }
            
            mAdFetcher.fetchAd(adCallParameters, mApplicationContext);
            YAdLog.i("yadsdk_log", "YAdService: Initiated a request to fetch Ad for " + adCallParameters.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
        } else {
            YAdLog.i("yadsdk_log", "YAdService: Not initiating a request to fetch Ad for " + adCallParameters.toString() + " due to either it is not at low water mark, or an ad request is pending, or ads are disabled!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    }
    
    /**
     * This class implements the runnable block which sleeps for 15 seconds and when wakes up, shuts down the thread pools of YAdSDK.
     */
    public class ShutDownThreadPools implements Runnable {
    	
    	@Override
    	public void run() {
    		
    		// The wait gives new containers time to register before components are shut down.
    		try {
    			// time to register new containers before shutting down SDK components.
	        	TimeUnit.SECONDS.sleep(Constants.ConfigurationParams.WAITING_TIME_FOR_THREAD_POOLS_SHUTDOWN);
	        } catch (InterruptedException e) {
	        	YAdLog.d("yadsdk_log", "YAdService: The sleeping thread for shutting down thread-pools have been interrupted!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
	        	// The interrupt status is restored and shutdown proceeds at once, without the rest
	        	// of the wait.
	        	Thread.currentThread().interrupt();
	        }
			YAdService.this.shutDownEveryThing();
		}
    }
}
