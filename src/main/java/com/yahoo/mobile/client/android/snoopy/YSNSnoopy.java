package com.yahoo.mobile.client.android.snoopy;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.os.Looper;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.flurry.android.FlurrySyndicationEventName;
import com.yahoo.mobile.client.android.snoopy.logger.YSNLogger;
import com.yahoo.mobile.client.android.snoopy.util.CompatibilityUtil;
import com.yahoo.mobile.client.android.snoopy.util.SnoopyUtils;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.uda.yi13n.ClickInfo;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class YSNSnoopy extends Observable implements YSNSnoopyYI13NCompatibilityAdditions, YSNSnoopyFlurryCompatibilityAdditions{
    private final static String TAG = "$NPY";
    /**
     * This sentinel means that no reason code was given. logEvent replaces it with ALWAYS_YI13N
     * before matching stores.
     */
    private static final int YSN_NO_REASON_CODE = 0;
    private static final int YSN_DEFAULT_REASON_CODE = 0;
    /**
     * Bit 0x1 marks stores that receive the privacy global parameters in
     * logPrivacyPolicyGlobalParams.
     */
    protected static final int YSN_ALWAYS_FLURRY_REASON_CODE = 1;
    public static final String YSN_BCOOKIE = "bcookie";
    public static final String YSN_AOCOOKIE = "aocookie";
    public static final String YSN_ADS_OPTOUT = "adoptout";
    private static final String APP_PROPERTY_ID = "app_ptyid";
    private static final String APP_LIFECYCLE_EVENT_PREFIX = "app_";
    private static final Object ysnLock = new Object();
    private long mFirstVisitTimestamp;
    protected YSNEnvironment mEnvironment;
    private List<YSNEventStore> mStores;
    private YSNForwarder mForwarder;
    private YSNAppLifecycleEventGenerator mLifecycleEventGenerator;
    /**
     * volatile lets unsynchronized readers such as setLocationTracking and the log methods see the
     * flag set inside synchronized start.
     */
    private volatile boolean mStartCalled=false;
    private boolean mLocationTrackingEnabled=false;
    private boolean mOptOutTargeting = false;
    private YSNLogLevel mLogLevel = YSNLogLevel.YSNLogLevelNone;
    private String mFlurryApiKey;
    private boolean mDelayFlush = false;
    private boolean mPulseEnabled = false;
    private AtomicLong mSeqId = new AtomicLong(0);
    //some params are passed to Snoopy before start is called
    /** Map which contains global parameters of integer type set before start is called; we keep them in cache
     * and transfer them to stores on start call */
    private Map<String, Integer> mGlobalParamInt = new ConcurrentHashMap<String,Integer>();
    /** Map which contains global parameters of string type set before start is called; we keep them in cache
     * and transfer them to stores on start call */
    private Map<String, String> mGlobalParamString = new ConcurrentHashMap<String,String>();
    private static volatile YSNSnoopy instance;

    private YSNSnoopy(){
        //ensures that a caller cann't instantiate the Snoopy without calling the class method getInstance
    }

    /**
     * This is double-checked locking. instance is volatile so other threads never see a partly
     * constructed object.
     */
    public static YSNSnoopy getInstance(){
        if (instance == null) {
            synchronized (ysnLock) {
                if (instance == null) {
                    instance = new YSNSnoopy();
                }
            }
        }
        return instance;
    }

    /**
     * Start YSNSnoopy, after calling this method logging events is allowed
     *
     * @param snoopyOptions - (1) YWA project ID
     *                      (2) Space ID
     *                      (3) Property ID
     *                      (4) Snoopy environment
     *                      (5) Application context
     */
    public synchronized void start(YSNSnoopy.SnoopyOptions snoopyOptions) {

        // A null options object is reported and Snoopy stays unstarted.
        if (snoopyOptions != null) {
            start(snoopyOptions.propertyId,
                    snoopyOptions.projectId,
                    snoopyOptions.spaceId,
                    snoopyOptions.environment,
                    snoopyOptions.application);
        } else {
            SnoopyUtils.logException(new IllegalArgumentException(TAG + " started with invalid parameters"), null);
        }
    }

    /**
     * Start YSNSnoopy, after calling this method logging events is allowed
     *
     * @param propertyId  - The property ID for YMetaApp
     * @param projectId   - YWA projectID
     * @param spaceId     - YI13N spaceID
     * @param environment - Snoopy Environment
     * @param app         - Application
     */
    public synchronized void start(String propertyId, String projectId, String spaceId, YSNEnvironment environment,Application app){

        // Only the first start that gets past every check does any work. The early returns below
        // leave mStartCalled false, so start can be called again.
        if(!mStartCalled)
        {
            if (environment == null) {
                environment = YSNEnvironment.PRODUCTION;
            }
            if (mLogLevel == null) {
                mLogLevel = YSNLogLevel.YSNLogLevelNone;
            }

            // These fields are assigned before the argument checks. After a failed start,
            // mEnvironment is still set for error reporting, and mStores is an empty list rather
            // than null.
            mEnvironment =  environment;
            mStores = new ArrayList<YSNEventStore>();

            if (app == null) {
                SnoopyUtils.logException(new IllegalArgumentException("Application is null"), environment);
                return;
            }

            Context ctx = app.getApplicationContext();

            if (ctx == null) {
                SnoopyUtils.logException(new IllegalArgumentException("Context is null"), environment);
                return;
            }

            // An empty or null property ID aborts start after mEnvironment and mStores have
            // already been set.
            if (TextUtils.isEmpty(propertyId)) {
                SnoopyUtils.logException(
                        new IllegalArgumentException("SpaceID, YWA_ProjectID and YMETA Property_ID are required " +
                                "to initialize Snoopy. Please refer to yo/mobileappids or yo/newanalyticskeys for " +
                                "more information."), environment);
                return;
            }

            // The YI13N store and forwarder are set up only when spaceId is non-null. This path
            // must run on the main thread. Otherwise start returns before mStartCalled is set, and
            // no Flurry store is added on that call either.
            if (isBuiltForYI13N(spaceId)) {
                if (!isMainThread()) {
                    SnoopyUtils.logException(new IllegalStateException("Start method not called on Main thread!"), environment);
                    return;  // return early because not initialized all-the-way;
                }
                // The event factory observes this instance and is notified of screen-view beacons
                // stored in the YI13N store. It is registered only on this path.
                addObserver(YSNEventFactory.getInstance());
                mForwarder = new YSNForwarder(projectId, spaceId);

                //initialize only if required by developer
                YSNEventStore yahooStore = new YSNYI13NForwardingStore(ctx, projectId, spaceId, environment,
                        mLocationTrackingEnabled, mOptOutTargeting, mLogLevel, mDelayFlush);

                if (propertyId != null) {
                    yahooStore.setGlobalParameter(APP_PROPERTY_ID, propertyId);
                }

                mStores.add(yahooStore);
            }

            // The Flurry store exists only if SnoopyOptions.setFlurryApiKey supplied a non-null
            // key before start. Timed events also require that key.
            if(isBuiltForFlurry()) {
                YSNEventStore flurryStore = new YSNFlurryForwardingStore(app.getApplicationContext(), mFlurryApiKey,
                        mLogLevel, environment, mPulseEnabled);
                mStores.add(flurryStore);
            }

            new YSNSnoopyEnvironment(ctx, mStores, environment, mLogLevel, mFlurryApiKey);
            // The flag is set before the cached global parameters are flushed and before the
            // referrer is applied. setGlobalParameter checks hasSnoopyStarted, so the referrer
            // goes to the stores instead of the pre-start cache.
            mStartCalled=true;

            //transfer all parameters that have been set by developer before init and not yet passed to stores
            applyGlobalParametersToStore();

            // The generator is built after the store list is complete, because it receives
            // mStores.
            mLifecycleEventGenerator = new YSNAppLifecycleEventGenerator(mStores, ctx, mLogLevel);
            mLifecycleEventGenerator.handleApplicationStarted();
            registerLifecycleCallback(app);

            Log.d(TAG,"Start method of " +TAG+" called");
            // The install referrer is read from this private preferences file and sent as the
            // "referrer" global parameter.
            SharedPreferences prefs = ctx.getSharedPreferences(
                    "com.yahoo.mobile.client.android.snoopy.partner", Context.MODE_PRIVATE);
            if (prefs != null) {
                String referrer = prefs.getString("INSTALL_REFERRER", null);
                if (referrer != null) {
                    getInstance().setGlobalParameter("referrer", referrer);
                }
                //log the bcookie at the start of init in case of debug mode
                if (mLogLevel.getVal() >= YSNLogLevel.YSNLogLevelBasic.getVal()){
                    if (mEnvironment == YSNEnvironment.DEVELOPMENT) {
                        YIDCookie.SnoopyGetBcookieCallBack callBack = new YIDCookie.SnoopyGetBcookieCallBack() {
                            @Override
                            public void onCompleted(String bcookie,
                                                    YSNSnoopyError snoopyError) {
                                String key = "bcookie";
                                Map<String, Object> params = new HashMap<String, Object>();
                                if(bcookie!=null) {
                                    params.put(key, bcookie);
                                } else {
                                    params.put(key, null);
                                }
                                // The debug bcookie event uses reason code 3 (0x1 | 0x2), so it
                                // reaches stores accepting either bit. Its name has no "app_"
                                // prefix, so it is not rejected.
                                logEvent(key, false, params, YSNReasonCode.USER_ANALYTICS);
                            }
                        };
                        YIDCookie.getBcookie(callBack);
                    }
                }
            }
        }
    }



    /**
     * Fetch the first visit timestamp.
     *
     * @return The time at which the app was launched the first time.
     */
    public long getFirstVisitTimestamp() {
        // Zero means the timestamp is not cached yet. The method keeps asking the lifecycle
        // generator until it yields a non-zero value, and returns 0 before start.
        if(mFirstVisitTimestamp!=0)
        {
            return mFirstVisitTimestamp;
        }
        else
        {
            if(mLifecycleEventGenerator!=null)
            {
                mFirstVisitTimestamp=mLifecycleEventGenerator.getFirstVisitTimestamp();
            }
            return mFirstVisitTimestamp;
        }
    }

    @TargetApi(14)
    private void registerLifecycleCallback(Application app)
    {
        // registerActivityLifecycleCallbacks exists only from API 14. The guard avoids calling it
        // on older devices, and @TargetApi only silences the lint warning.
        if (CompatibilityUtil.isVersionGreaterThanOrEqual14())
        {
            app.registerActivityLifecycleCallbacks(mLifecycleEventGenerator.getActivityLifecycleCallback());
        }
    }


    /**
     * Entry point for logging standard Snoopy events. For Y! Internal
     * events please use this rather than the overloaded logEvent methods.
     *
     * @param name            - Name of event (Mandatory)
     * @param spaceid         - Optional Space ID (YI13N specific - ignored otherwise)
     * @param eventType       - YSNEventType
     * @param fromUserAction  - Whether event is user initiated
     * @param parameters      - Optional params
     * @param views           - Optional view hierarchy (YI13N linkView hierarchy object)
     * @param sdkName         - Optional name of the 3P sdk
     */
    private void logEvent(String name, long spaceid, YSNEventType eventType, boolean fromUserAction,
                          Map<String, Object> parameters, List<Map<String, String>> views, int reasonCode, String sdkName){

        if (name == null || !hasSnoopyStarted()) {
            return;
        }
        // Names starting with "app_" are reserved, so such events are dropped with only a warning.
        if (name.startsWith(APP_LIFECYCLE_EVENT_PREFIX)) {
            Log.w(TAG, "The event "+name+
                    " cannot be logged. Please remove the prefix 'app_' from your event name. All event names starting with "+
                    "'app_' are reserved for system and lifecycle events.");
        } else {
            Map<String, Object> pageParams;

            //Creating a shallow copy of the map, so that it cannot be nullified after the beacon is created
            pageParams = parameters != null ? shallowCopy(parameters) :  new HashMap<String, Object>();

            // These defaults apply when the lifecycle generator does not exist yet, for example
            // between setting mStartCalled and creating the generator.
            String containerType = YSNContainer.ContainerType.APP.toString();
            String containerState = YSNAppLifecycleEventGenerator.ContainerState.LAUNCHING.toString();

            //set to developer defaults if lifecycle event generator was not initialized
            if(mLifecycleEventGenerator!=null) {
                containerType = mLifecycleEventGenerator.getContainerType();
                containerState = mLifecycleEventGenerator.getContainerState();
            }

            // Notification events always use the NOTIFICATION container, overriding whatever the
            // lifecycle generator reports.
            if (eventType == YSNEventType.NOTIFICATION) {
                containerType = YSNContainer.ContainerType.NOTIFICATION.toString();
            }

            //for default and custom events, reason code is sent in as YSNSnoopy.YSN_NO_REASON_CODE when developer does not provide it
            if (reasonCode == YSN_NO_REASON_CODE)
            {
                reasonCode = YSNReasonCode.ALWAYS_YI13N;
            }

            YSNEvent beacon = YSNEventFactory.getInstance().generateEvent(eventType, name, spaceid,
                    pageParams, views, fromUserAction, containerType, containerState, sdkName, getSequenceId());

            for (YSNEventStore store : mStores) {
                // A store receives the beacon only if its reason-code mask shares at least one bit
                // with reasonCode. For example, a store mask of 0x1 with ALWAYS_YI13N (0x2) gives
                // 0x1 & 0x2 = 0, so the store is skipped. With USER_ANALYTICS (0x3) it gives 0x1 &
                // 0x3 = 0x1, so the beacon is stored.
                if ((store.getValidReasonCodeForStore() & reasonCode) == 0)
                {
                    continue;
                }
                store.store(beacon);
                // Observers are notified only when the beacon was actually stored in the YI13N
                // store. notifyEventObservers then further limits this to screen views.
                if(store instanceof YSNYI13NForwardingStore) {
                    notifyEventObservers(beacon);
                }
            }
        }
    }

    /**
     * Ids start at 0 and are shared by every beacon kind, including timed events. An id is used
     * even when every store then skips the beacon. getAndIncrement keeps ids unique across
     * threads.
     */
    long getSequenceId() {
        return mSeqId.getAndIncrement();
    }

    private void logEvent(String name, long spaceid, YSNEventType eventType, boolean fromUserAction, Map<String, Object> parameters,
                          List<Map<String, String>> views, int reasonCode){
        logEvent(name, spaceid, eventType, fromUserAction, parameters, views, reasonCode, null);
    }

    /**
     * Logs an event without parameters.
     *
     * @param name           - Event name
     * @param fromUserAction - Whether given event is user initiated
     */
    public void logEvent(String name, boolean fromUserAction, int reasonCode) {
        logEvent(name, fromUserAction, null,reasonCode);
    }

    /**
     * Logs an event with parameters.
     *
     * @param name   - Event name
     * @param params - Parameters to be logged along with event
     */
    public void logEvent(String name, boolean fromUserAction, Map<String, Object> params, int reasonCode) {
        logEvent(name, YSN_NO_REASON_CODE, fromUserAction, params, reasonCode);
    }

    public void logNotificationEvent(String name, Map<String, Object> params, int reasonCode) {
        logEvent(name, YSN_NO_REASON_CODE, YSNEventType.NOTIFICATION, false, params, null, reasonCode);
    }


    /**
     * log event to flurry server
     */

    public FlurryEventRecordStatus logEvent(FlurrySyndicationEventName event, String synId, Map<String,String> pageParams){
       // This bypasses the stores, reason codes and the start check, and goes straight to
       // FlurryAgent.
       return FlurryAgent.logEvent(event, synId, pageParams);
    }

    /**
     * Entry point for logging custom events. For Y! Internal
     * events please use this rather than the overloaded logEvent methods.
     *
     * @param name           - Event name
     * @param fromUserAction - Whether given event is user initiated
     * @param params         - Parameters to be logged along with event
     * @param timedEvent     - This is used for timed event
     */
    public void logEvent(String name, boolean fromUserAction, Map<String, Object> params, int reasonCode, boolean timedEvent) {
        logEvent(name, YSN_NO_REASON_CODE, fromUserAction, params, reasonCode, timedEvent);
    }

    /**
     * Entry point for logging custom events. For Y! Internal
     * events please use this rather than the overloaded logEvent methods.
     *
     * @param name           - Event name
     * @param fromUserAction - Whether given event is user initiated
     * @param params         - Parameters to be logged along with event
     * @param timedEvent     - This is used for timed event
     * @param sdkName        - Name of the sdk this event should be logged as
     */
    public void logEvent(String name, boolean fromUserAction, Map<String, Object> params, int reasonCode, boolean timedEvent, String sdkName) {
        logEvent(name, YSN_NO_REASON_CODE, fromUserAction, params, reasonCode, timedEvent, sdkName);
    }

    /**
     * Entry point for logging custom events. For Y! Internal
     * events please use this rather than the overloaded logEvent methods.
     *
     * @param name           - Event name
     * @param spaceid        - This is the SpacdID associated with respective YI13N account
     * @param fromUserAction - Whether given event is user initiated
     * @param params         - Parameters to be logged along with event
     * @param timedEvent     - This is used for timed event
     */
    public void logEvent(String name, long spaceid, boolean fromUserAction, Map<String, Object> params, int reasonCode, boolean timedEvent) {
        logEvent(name, spaceid, fromUserAction, params, reasonCode, timedEvent, null);
    }

    /**
     * Entry point for logging custom events. For Y! Internal
     * events please use this rather than the overloaded logEvent methods.
     *
     * @param name           - Event name
     * @param spaceid        - This is the SpaceID associated with respective YI13N account
     * @param fromUserAction - Whether given event is user initiated
     * @param params         - Parameters to be logged along with event
     * @param timedEvent     - This is used for timed event
     * @param sdkName        - Name of the sdk this event should be logged as
     */
    public void logEvent(String name, long spaceid, boolean fromUserAction, Map<String, Object> params, int reasonCode, boolean timedEvent, String sdkName) {

        if (!timedEvent) {
            logEvent(name, spaceid, YSNEventType.STANDARD, fromUserAction, params, null, reasonCode, sdkName);
            return;
        }
        // For a timed event the checks run in this order: null name, then Flurry key, then start.
        // Without a key, the exception is reported even if start was never called.
        if (name == null) {
            return;
        }

        if (!isBuiltForFlurry()) {
            SnoopyUtils.logException(new IllegalStateException("API key not available"), mEnvironment);
            return;
        }

        if (!hasSnoopyStarted()) {
            return;
        }

        if (name.startsWith(APP_LIFECYCLE_EVENT_PREFIX)) {
            Log.w(TAG, "Not log event name which starts with "+APP_LIFECYCLE_EVENT_PREFIX);
            return;

        } else {
            Map<String, Object> pageParams;

            //Creating a shallow copy of the map, so that it cannot be nullified after the beacon is created
            pageParams = params != null ? shallowCopy(params) :  new HashMap<String, Object>();

            String containerType = YSNContainer.ContainerType.APP.toString();
            String containerState = YSNAppLifecycleEventGenerator.ContainerState.LAUNCHING.toString();

            //set to developer defaults if lifecycle event generator was not initialized
            if(mLifecycleEventGenerator!=null) {
                containerType = mLifecycleEventGenerator.getContainerType();
                containerState = mLifecycleEventGenerator.getContainerState();
            }

            // The timer starts right after construction, so the timed span begins when this call
            // logs the event, not when a store handles it.
            YSNTimedEvent beacon = new YSNTimedEvent(YSNEventType.TIMED_START, name, spaceid,
                    pageParams, fromUserAction, containerType, containerState, sdkName, getSequenceId());

            //start the timer
            beacon.start();

            //store the event
            for (YSNEventStore store : mStores) {
                // Here reasonCode is used as given, so 0 makes (mask & 0) == 0 true for every
                // store and the beacon is stored nowhere.
                if ((store.getValidReasonCodeForStore() & reasonCode) == 0) {
                    continue;
                }
                store.store(beacon);
            }
        }
    }


    /**
     * This method associated with timed event.
     * @param name           - Event name
     */
    public void endTimedEvent(String name, int reasonCode) {
        endTimedEvent(name, true, null, reasonCode);
    }

    /**
     * This method associated with timed event.
     *
     * @param name           - Event name
     * @param sdkName        - Name of the sdk this event belongs to
     */
    public void endTimedEvent(String name, int reasonCode, String sdkName) {
        endTimedEvent(name, true, null, reasonCode, sdkName);
    }

    /**
     * This method associated with timed event.
     *  @param name           - Event name
     * @param fromUserAction - Whether given event is user initiated
     * @param params         - Parameters to be logged along with event
     */
    public void endTimedEvent(String name, boolean fromUserAction, Map<String, Object> params, int reasonCode) {
        endTimedEvent(name, fromUserAction, params, reasonCode, null);
    }

    /**
     * This method associated with timed event.
     *
     * @param name           - Event name
     * @param fromUserAction - Whether given event is user initiated
     * @param params         - Parameters to be logged along with event
     * @param sdkName        - Name of the sdk this event belongs to
     */
    public void endTimedEvent(String name, boolean fromUserAction, Map<String, Object> params, int reasonCode, String sdkName) {

        if (name == null) {
            return;
        }

        if (!isBuiltForFlurry()) {
            SnoopyUtils.logException(new IllegalStateException("API key not available"), mEnvironment);
            return;
        }

        if (!hasSnoopyStarted()) {
            return;
        }

        if (name.startsWith(APP_LIFECYCLE_EVENT_PREFIX)) {
            Log.w(TAG, "Not log event name which starts with "+APP_LIFECYCLE_EVENT_PREFIX);
            return;

        } else {
            Map<String, Object> pageParams;

            //Creating a shallow copy of the map, so that it cannot be nullified after the beacon is created
            pageParams = params != null ? shallowCopy(params) :  new HashMap<String, Object>();

            String containerType = YSNContainer.ContainerType.APP.toString();
            String containerState = YSNAppLifecycleEventGenerator.ContainerState.LAUNCHING.toString();

            //set to developer defaults if lifecycle event generator was not initialized
            if(mLifecycleEventGenerator!=null) {
                containerType = mLifecycleEventGenerator.getContainerType();
                containerState = mLifecycleEventGenerator.getContainerState();
            }

            // End beacons always carry space ID 0.
            YSNTimedEvent beacon = new YSNTimedEvent(YSNEventType.TIMED_END, name, 0,
                    pageParams, fromUserAction, containerType, containerState, sdkName, getSequenceId());

            for (YSNEventStore store : mStores) {
                // As for timed starts, reasonCode is not remapped, so 0 reaches no store.
                if ((store.getValidReasonCodeForStore() & reasonCode) == 0) {
                    continue;
                }
                store.store(beacon);
            }
        }
    }




    /**
     * Logs a standard event with a YI13N space ID.
     *
     * @param name           - Event name
     * @param spaceId        - Space ID
     * @param fromUserAction - Whether given event is user initiated
     * @param parameters     - Parameters to be logged along with event
     */
    public void logEvent(String name, long spaceId, boolean fromUserAction, Map<String, Object> parameters, int reasonCode) {
        logEvent(name, spaceId, fromUserAction, parameters, null, reasonCode);
    }

    /**
     * Entry point for logging link views (YI13N link view hierarchy object).
     *
     * @param name           - Event name
     * @param spaceId        - Space ID
     * @param fromUserAction - Whether given event is user initiated
     * @param parameters     - Parameters to be logged along with event
     * @param views          - Optional view hierarchy (YI13N linkView hierarchy object)
     */
    public void logEvent(String name, long spaceId, boolean fromUserAction, Map<String, Object> parameters, List<Map<String, String>> views, int reasonCode) {
        logEvent(name, spaceId, YSNEventType.STANDARD, fromUserAction, parameters, views, reasonCode);
    }

    /**
     * Entry point for logging link views (YI13N link view hierarchy object).
     *
     * @param name           - Event name
     * @param spaceId        - Space ID
     * @param fromUserAction - Whether given event is user initiated
     * @param parameters     - Parameters to be logged along with event
     * @param views          - Optional view hierarchy (YI13N linkView hierarchy object)
     * @param sdkName        - Name of the sdk this event should be logged as
     */
    public void logEvent(String name, long spaceId, boolean fromUserAction, Map<String, Object> parameters, List<Map<String, String>> views, int reasonCode, String sdkName) {
        logEvent(name, spaceId, YSNEventType.STANDARD, fromUserAction, parameters, views, reasonCode, sdkName);
    }


    /**
     * Entry point for logging screen views
     *
     * @param name           - Event name
     * @param fromUserAction - Whether given event is user initiated
     * @param parameters     - Parameters to be logged along with event
     */
    public void logScreenView(String name, boolean fromUserAction, Map<String, Object> parameters, int reasonCode) {
        logScreenView(name, YSN_NO_REASON_CODE, fromUserAction, parameters, reasonCode);
    }

    /**
     * Entry point for logging screen views
     *
     * @param name           - Name of the screen / event (Mandatory)
     * @param spaceid        - Optional Space ID (YI13N specific - ignored otherwise)
     * @param fromUserAction - Whether screen view initiated by user
     * @param parameters     - Optional params
     */
    public void logScreenView(String name, long spaceid, boolean fromUserAction, Map<String, Object> parameters, int reasonCode){
        logScreenView(name, spaceid, fromUserAction, parameters, null, reasonCode);
    }

    /**
     * Entry point for logging screen views
     *
     * @param name           - Name of the screen / event (Mandatory)
     * @param spaceid        - Optional Space ID (YI13N specific - ignored otherwise)
     * @param fromUserAction - Whether screen view initiated by user
     * @param parameters     - Optional params
     * @param views          - Optional view hierarchy (YI13N linkView hierarchy object)
     */
    public void logScreenView(String name, long spaceid, boolean fromUserAction, Map<String, Object> parameters, List<Map<String, String>> views, int reasonCode){
        logEvent(name, spaceid, YSNEventType.SCREENVIEW, fromUserAction, parameters, views, reasonCode);
    }

    /**
     * Entry point for logging screen views
     *
     * @param name           - Name of the screen / event (Mandatory)
     * @param spaceid        - Optional Space ID (YI13N specific - ignored otherwise)
     * @param fromUserAction - Whether screen view initiated by user
     * @param parameters     - Optional params
     * @param views          - Optional view hierarchy (YI13N linkView hierarchy object)
     * @param sdkName        - Name of the sdk this event should be logged as
     */
    public void logScreenView(String name, long spaceid, boolean fromUserAction, Map<String, Object> parameters, List<Map<String, String>> views, int reasonCode, String sdkName){
        logEvent(name, spaceid, YSNEventType.SCREENVIEW, fromUserAction, parameters, views, reasonCode, sdkName);
    }

    /**
     * Logs a screen view without parameters.
     *
     * @param name           - Screen name
     * @param fromUserAction - Whether given screen is user initiated
     */
    public void logScreenView(String name, boolean fromUserAction, int reasonCode) {
        //actual screen tracking allowed to all stores
        logScreenView(name, fromUserAction, null, reasonCode);
    }

    /* Snoopy YI13N services */

    /**
     * This method is used to set the application's global parameters. The parameters
     * set using this method will be included in all subsequent beacons sent by Snoopy.
     *
     * @param key   The global parameter key being set.
     * @param value The value of the global parameter.
     */
    public synchronized void setGlobalParameter(String key, String value){
        // These keys go directly to YI13N whether or not start has run, and they are never cached
        // for the stores. "prop" is accepted only through the Integer overload.
        if (key != null && key.equals("tsrc")) {
            YI13N.getInstance().setDownloadPartner(value);
        } else if (key != null && key.equals("_pnr")) {
            YI13N.getInstance().setDownloadReferrer(value);
        } else if (key != null && key.equals("_dtr")) {
            YI13N.getInstance().setDownloadDistributor(value);
        } else if (key != null && key.equals("prop")) {
            if(mLogLevel.getVal() >= YSNLogLevel.YSNLogLevelBasic.getVal()) {
                Log.d(TAG, "Global param "+key+" not set! The value should be an Integer");
            }
        } else if(hasSnoopyStarted()) {
            //if Snoopy was called, params need to be transferred to each initialized store
            setGlobalParameterToStore(key, value);
        } else {
            // Before start, a null or empty key or value is dropped. After start, the key and
            // value are passed to the stores unchecked.
            if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
                mGlobalParamString.put(key, value);
        }
    }

    /**
     * This method is used to set the application's global parameters. The parameters
     * set using this method will be included in all subsequent beacons sent by Snoopy.
     *
     * @param key   The global parameter key being set.
     * @param value The value of the global parameter.
     */
    public synchronized void setGlobalParameter(String key, Integer value){
        // These keys take only String values. Integer values for them are dropped, with a debug
        // log at Basic level or above.
        if (key != null && (key.equals("tsrc") || key.equals("_pnr") || key.equals("_dtr"))) {
            if (mLogLevel.getVal() >= YSNLogLevel.YSNLogLevelBasic.getVal()) {
                Log.d(TAG, "Global param " + key + " not set! The value should be an String");
            }
        } else if(key != null && key.equals("prop")) {
            YI13N.getInstance().setOneTrackProperty(value);
        } else if(hasSnoopyStarted()) {
            //if Snoopy was called, params need to be transferred to each initialized store
            setGlobalParameterToStore(key, value);
        } else {
            //in this case we keep global parameteres in cache and transfer them when Snoopy is called
            if (key != null && value != null)
                mGlobalParamInt.put(key, value);
        }
    }

    /**
     * Method to fetch the YI13N spaceID. This method returns NULL
     * if the Application is not initialized properly with a yi13n
     * ProjectID (for Y! internal) and SpaceID or if YSNSnoopy was not started
     *
     * @return - String spaceID
     */
    public String getApplicationSpaceId() {
        // This is null until start has run the YI13N path, meaning a non-null spaceId on the main
        // thread.
        return (mForwarder == null) ? null : mForwarder.getSpaceId();
    }

    /**
     * Method to fetch the YI13N ProjectID. This method returns NULL
     * if the Application is not initialized properly with a yi13n
     * ProjectID (for Y! internal) and SpaceID or if YSNSnoopy was not started
     *
     * @return - String ProjectID
     */
    public String getApplicationProjectId() {
        return (mForwarder == null) ? null : mForwarder.getProjectId();
    }

    private void notifyEventObservers(YSNEvent event){
        // Only screen views are published to observers.
        if(event.mEventType == YSNEventType.SCREENVIEW) {
            // Observable.notifyObservers does nothing unless the changed flag is set first.
            setChanged();
            notifyObservers(event);
        }
    }


    /**
     * Turns location tracking on/off. Before start the setting is kept for initialization,
     * afterwards it is passed to YI13N. By default location tracking is off.
     *
     * @param enable Pass in true to enable location tracking, or false to disable location tracking
     */
    public void setLocationTracking(boolean enable) {
        // Before start, the setting waits for the YI13N store to be built. After start, it goes
        // straight to YI13N. Reading mStartCalled here without the lock relies on the field being
        // volatile.
        if (!mStartCalled) {
            mLocationTrackingEnabled = enable;
        } else {
            YI13N.getInstance().enableLocationTracking(enable);
        }
    }

    /**
     * Opt-out of using personalized ads and targeting cookies. False by default.
     *
     * @param enable True to opt out of targeting, false to allow targeting
     */
    public synchronized void setOptOutTargeting(boolean enable) {
        // mOptOutTargeting is read only when start builds the YI13N store, so changing it after
        // start has no effect on that store.
        mOptOutTargeting = enable;
    }

    /**
     * Returns whether the Flurry session is active.
     */
    public boolean isFlurrySessionActive() {
        return FlurryAgent.isSessionActive();
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * In DEVELOPMENT, using Snoopy before start throws IllegalStateException instead of returning
     * false. Every caller that checks this can therefore throw in that environment.
     */
    private boolean hasSnoopyStarted() {
        if (!mStartCalled) {
            String message = TAG + " has not been initialized!";
            if(mEnvironment == YSNEnvironment.DEVELOPMENT) {
                throw new IllegalStateException(message);
            } else {
                Log.d(TAG, message);
                return false;
            }
        }
        return true;
    }

    /**
     * Logs a click with the given page params and click info.
     *
     * @param spaceid     - This is the SpacdID associated with respective YI13N account
     * @param pageParams  - pageParams map
     * @param clickInfo   - clickInfo map
     */
    @Override
    public void logClick(long spaceid, Map<String, Object> pageParams, Map<String, Object> clickInfo) {
        if (!hasSnoopyStarted()) {
            return;
        }

        PageParams pageParamsObj = SnoopyUtils.getPageParamsFromMap(pageParams);

        ClickInfo cli = SnoopyUtils.getClickInfoFromMap(clickInfo);

        YI13N.getInstance().logClick(spaceid, pageParamsObj, cli);

        if (mLogLevel.getVal() >= YSNLogLevel.YSNLogLevelBasic.getVal()) {
            String pp, ci;
            // The original maps are printed, not the converted objects, and only when the
            // conversion produced something.
            pp = pageParamsObj == null ? null : pageParams.toString();
            ci = cli == null ? null : clickInfo.toString();
            String msg = "LogClick - SpaceId: " + spaceid + ", PageParams: " + pp + ", ClickInfo: " + ci;
            YSNLogger.logInfo(msg);
        }
    }

    /**
     * This method is to push generic telemetry
     *
     * @param type - One of the YSNTelemetryEventType
     * @param info - The telemetry JSON
     */
    @Override
    public void logTelemetry(YSNTelemetryEventType type, String info) {
        if (!hasSnoopyStarted()) {
            return;
        }

        // A null type falls back to image download, matching the default case below.
        if (type == null) {
            type = YSNTelemetryEventType.YSNTelemetryEventTypeImageDownload;
        }

        //convert core sdk telemetry type to YI13N telemetry type
        YI13N.TelemetryEventType yi13nType = YI13N.TelemetryEventType.TelemetryEventTypeImageDownload;
        switch (type) {
            case YSNTelemetryEventTypeImageDownload:
                yi13nType = YI13N.TelemetryEventType.TelemetryEventTypeImageDownload;
                break;
            case YSNTelemetryEventTypeNetworkComm:
                yi13nType = YI13N.TelemetryEventType.TelemetryEventTypeNetworkComm;
                break;
            case YSNTelemetryEventTypeViewRender:
                yi13nType = YI13N.TelemetryEventType.TelemetryEventTypeViewRender;
                break;
            case YSNTelemetryEventTypeParse:
                yi13nType = YI13N.TelemetryEventType.TelemetryEventTypeParse;
                break;
            case YSNTelemetryEventTypeTimeable:
                yi13nType = YI13N.TelemetryEventType.TelemetryEventTypeTimeable;
                break;
            default:
                break;
        }

        YI13N.getInstance().logTelemetry(yi13nType, info);

        if (mLogLevel.getVal() >= YSNLogLevel.YSNLogLevelBasic.getVal()) {
            String msg = "Telemetry - TelemetryType: " + yi13nType + ", TelemetryJSON: " + info;
            YSNLogger.logInfo(msg);
        }
    }

    /**
     * This method is for tracker beacon.
     *
     * @param eventName          - Event name
     * @param eventParams        - Parameters to be logged along with event
     * @param samplingPercentage - choose percentage of beacons to be sent in range [0,100]
     */
    @Override
    public void logDirectEvent(String eventName, Map<String, Object> eventParams, int samplingPercentage) {
        logDirectEvent(eventName, eventParams, samplingPercentage, null);
    }

    /**
     * This method is for tracker beacon.
     *
     * @param eventName          - Event name
     * @param eventParams        - Parameters to be logged along with event
     * @param samplingPercentage - choose percentage of beacons to be sent in range [0,100]
     * @param serverUrl          - Optional: Custom server passed to YI13N
     */
    @Override
    public void logDirectEvent(String eventName, Map<String, Object> eventParams, int samplingPercentage, String serverUrl) {
        if (!hasSnoopyStarted()) {
            return;
        }

        PageParams pageParams = SnoopyUtils.getPageParamsFromMap(eventParams);
        YI13N.getInstance().logDirectEvent(eventName, pageParams, samplingPercentage, serverUrl);
        // The local log is written after the beacon has been handed to YI13N, and only at Basic
        // level or above.
        logTracker(eventName, pageParams, eventParams, samplingPercentage);

    }

    /**
     * Whether the app is in the foreground or not
     */
    public boolean isAppForeground() {
        // This returns false before start creates the lifecycle generator.
        return mLifecycleEventGenerator != null && mLifecycleEventGenerator.isForeground();
    }

    /**
     * These setters forward directly to FlurryAgent and work whether or not start has run.
     */
    @Override
    public void setVersionName(String app_version) {
        FlurryAgent.setVersionName(app_version);
    }

    @Override
    public void setContinueSessionMillis(long millis) {
        FlurryAgent.setContinueSessionMillis(millis);
    }

    @Override
    public void setUserId(String userId) {
        FlurryAgent.setUserId(userId);
    }

    @Override
    public void setLocationCriteria(Criteria criteria) {
        FlurryAgent.setLocationCriteria(criteria);
    }

    @Override
    public void setLocation(float latitude, float longitude) {
        FlurryAgent.setLocation(latitude, longitude);
    }

    /**
     * Set privacy policy compliance related global parameters
     */
    protected void logPrivacyPolicyGlobalParams(){
        // mStores stays null until start is first called, so nothing is set before then. Only
        // stores whose mask includes bit 0x1 get the privacy parameters.
        if(mStores == null) {
            return;
        }

        for(YSNEventStore store:mStores) {
            if((store.getValidReasonCodeForStore() & YSN_ALWAYS_FLURRY_REASON_CODE) != 0) {
                store.setGlobalParameter(YSN_ADS_OPTOUT, String.valueOf(YIDCookie.getEffectiveAdsOptout()));

                YIDCookie.SnoopyGetBcookieCallBack callBackBcookie = new YIDCookie.SnoopyGetBcookieCallBack() {
                    @Override
                    public void onCompleted(String bcookie,
                                            YSNSnoopyError snoopyError) {
                        // The cookie parameters are set on each store only when the callbacks run,
                        // not before this method returns.
                        store.setGlobalParameter(YSN_BCOOKIE, bcookie);
                    }
                };
                YIDCookie.getCachedBcookie(callBackBcookie);

                YIDCookie.SnoopyGetBcookieCallBack callbackAOCookie = new YIDCookie.SnoopyGetBcookieCallBack(){
                    @Override
                    public void onCompleted(String bcookie,
                                            YSNSnoopyError snoopyError) {
                        store.setGlobalParameter(YSN_AOCOOKIE, bcookie);
                    }
                };
                YIDCookie.getEffectiveAOCookie(callbackAOCookie);
            }
        }
    }


    /**
     * Enumeration used for logging and deployment environments.
     */
    public enum YSNEnvironment {
        DEVELOPMENT,
        DOGFOOD,
        PRODUCTION;

        @Override
        public String toString() {
            switch (this) {
                case DEVELOPMENT:
                    return "dev";

                case DOGFOOD:
                    return "dogfood";

                case PRODUCTION:
                    return "prod";
            }
            // This is reached only if a constant is added without a case above.
            return "";
        }
    }

    /**
     * Enumeration used to define the log level.
     */
    public enum YSNLogLevel {
        YSNLogLevelNone(0),
        YSNLogLevelBasic(1),
        YSNLogLevelVerbose(2);

        private Integer val;

        YSNLogLevel(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    /**
     * Reason codes are bit masks matched against each store's mask with a bitwise AND.
     * PERSONALIZATION, PUSH_NOTIFICATION and ALWAYS_YI13N are all 0x2, so a store cannot tell them
     * apart. USER_ANALYTICS and ALWAYS_FLURRY are both 0x3 (0x1 | 0x2), so they reach any store
     * that accepts either bit. TELEMETRY uses the separate bit 0x8.
     */
    public interface YSNReasonCode {
        public static final int PERSONALIZATION = 0x2;
        public static final int PUSH_NOTIFICATION = 0x2;
        public static final int ALWAYS_YI13N = 0x2;
        public static final int USER_ANALYTICS = 0x3;
        public static final int TELEMETRY = 0x8;
        /**
         * @deprecated Use {@link #USER_ANALYTICS} instead.
         */
        @Deprecated
        public static final int ALWAYS_FLURRY = 0x3;
    }

    public enum YSNEventType {
        /**
         * Used for general events. For example, clicking a button
         */
        STANDARD,
        /**
         * Used for logging screen visits or page views
         */
        SCREENVIEW,
        LIFECYCLE,
        /**
         * Used to indicate the start of a timed event
         */
        TIMED_START,
        /**
         * Used to indicate the end of a timed event
         */
        TIMED_END,

        /**
         * Used for logging notifications and events associated with the notification (sent, received, clicked...)
         */
        NOTIFICATION
    }


    public enum YSNTelemetryEventType {

        YSNTelemetryEventTypeTimeable(1),
        YSNTelemetryEventTypeNetworkComm(2),
        YSNTelemetryEventTypeParse(3),
        YSNTelemetryEventTypeViewRender(4),
        YSNTelemetryEventTypeImageDownload(5);

        protected final int val;

        YSNTelemetryEventType(int v) {
            val = v;
        }

        public int getVal() {
            return val;
        }

        /**
         * Any value outside 1 to 5 maps to image download.
         */
        public static YSNTelemetryEventType typeForVal(int val) {
            YSNTelemetryEventType eventType;
            switch (val) {
                case 1:
                    eventType = YSNTelemetryEventType.YSNTelemetryEventTypeTimeable;
                    break;
                case 2:
                    eventType = YSNTelemetryEventType.YSNTelemetryEventTypeNetworkComm;
                    break;
                case 3:
                    eventType = YSNTelemetryEventType.YSNTelemetryEventTypeParse;
                    break;
                case 4:
                    eventType = YSNTelemetryEventType.YSNTelemetryEventTypeViewRender;
                    break;
                case 5:
                    eventType = YSNTelemetryEventType.YSNTelemetryEventTypeImageDownload;
                    break;
                default:
                    eventType = YSNTelemetryEventType.YSNTelemetryEventTypeImageDownload;
            }
            return eventType;
        }
    }


    /**
     * Only null counts as absent, so an empty spaceId still selects the YI13N path.
     */
    private boolean isBuiltForYI13N(String spaceid) {
        return spaceid != null;
    }

    private void logTracker(String eventName, PageParams pageParams, Map<String, Object> eventParams, int samplingPercentage) {
        if (mLogLevel.getVal() >= YSNLogLevel.YSNLogLevelBasic.getVal()) {
            //Log tracking direct beacons locally
            String pp = null;
            if (pageParams != null) {
                pp = eventParams.toString();
            }
            String msg = "LogDirect - EventName: " + eventName + ", PageParams: " + pp + ", SamplingPercentage: " + samplingPercentage;
            YSNLogger.logInfo(msg);
        }
    }

    private boolean isBuiltForFlurry() {
        // Only null counts as absent, so an empty key still counts as Flurry being set up.
        return mFlurryApiKey != null;
    }

    /**
     * Use this copy mechanism in API where we accept map parameters
     */
    private Map<String,Object> shallowCopy(Map<String,Object> origMap) {
        // Callers check for null first, because the HashMap copy constructor rejects a null map.
        Map<String,Object> copyMap = new HashMap<String, Object>(origMap);
        return copyMap;
    }

    /**
     * Integer parameters are applied before String ones, so a key cached in both maps ends with
     * the String value last. The caches are not cleared afterwards.
     */
    private void applyGlobalParametersToStore() {
        for(Map.Entry<String, Integer> entry:mGlobalParamInt.entrySet()) {
            setGlobalParameterToStore(entry.getKey(), entry.getValue());
        }

        for(Map.Entry<String, String> entry:mGlobalParamString.entrySet()) {
            setGlobalParameterToStore(entry.getKey(), entry.getValue());
        }
    }

    /**
     * This is called only after start, when mStores is non-null.
     */
    private void setGlobalParameterToStore(String key, Integer value) {
        for(YSNEventStore store:mStores) {
            store.setGlobalParameter(key, value);
        }
    }

    private void setGlobalParameterToStore(String key, String value) {
        for(YSNEventStore store:mStores) {
            store.setGlobalParameter(key, value);
        }
    }


    /**
     * Every setter below writes straight into the singleton, not into this object. The values take
     * effect even if the options object is never passed to start. They matter only if set before
     * start, because start reads them once.
     */
    public static class SnoopyOptions {
        protected String propertyId;
        protected String projectId;
        protected String spaceId;
        protected YSNEnvironment environment;
        protected Application application;

        /**
         *
         * @param propertyId The property ID for YMetaApp
         * @param projectId YWA projectID
         * @param spaceId YI13N spaceID
         * @param environment Snoopy Environment
         * @param app Application
         */
        public SnoopyOptions(String propertyId, String projectId, String spaceId, YSNEnvironment environment, Application app){
            this.propertyId = propertyId;
            this.projectId = projectId;
            this.spaceId = spaceId;
            this.environment = environment;
            this.application = app;
        }

        private SnoopyOptions(){}

        public SnoopyOptions enableLocationTracking(boolean enabled){
            // This writes the singleton field without the lock. It is read only once, by start.
            getInstance().mLocationTrackingEnabled = enabled;
            return this;
        }

        /**
         * Opt-out of using personalized ads and targeting cookies. False by default.
         * @param enabled True to opt out of targeting, false to allow targeting
         * @return a reference of this object
         */
        public SnoopyOptions enableOptOutTargeting(boolean enabled){
            getInstance().setOptOutTargeting(enabled);
            return this;
        }

        /**
         * Set the log level of Snoopy
         *
         * @param logLevel
         * @return a reference of this object
         */
        public SnoopyOptions setLogLevel(YSNLogLevel logLevel) {

            // A null level set before start is replaced with None when start runs.
            getInstance().mLogLevel = logLevel;
            return this;
        }

        /**
         * Set this to true if flush is explicitly called by the caller instead of being scheduled
         * @param delayFlush True to delay the scheduled flush of events, false (by default) otherwise
         *
         * @return a reference of this object
         */
        public SnoopyOptions setDelayFlushSchedule(boolean delayFlush) {

            getInstance().mDelayFlush = delayFlush;
            return this;
        }

        /**
         * Set this if you want event to be reported to FLURRY
         *
         * @param flurryApiKey
         * @return a reference of this object
         */
        public SnoopyOptions setFlurryApiKey(String flurryApiKey) {

            // The key must be set before start for the Flurry store to be created.
            getInstance().mFlurryApiKey = flurryApiKey;
            return this;
        }

        /**
         * Set flurry pulse mode as enabled or disabled.
         * The default value is disabled.
         *
         * @param mode pulse mode
         * @return a reference of this object
         */
        public SnoopyOptions setFlurryPulseEnabled(boolean mode){
            getInstance().mPulseEnabled = mode;
            return this;
        }

    }


}
