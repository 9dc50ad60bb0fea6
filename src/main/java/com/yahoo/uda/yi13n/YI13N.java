package com.yahoo.uda.yi13n;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.yahoo.uda.yi13n.Event.EventType;

import java.net.HttpCookie;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Observer;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class YI13N {

    private static final String EVENT_FOREGROUND = "app.state.enterforeground";
    private static final String EVENT_BACKGROUND = "app.state.enterbackground";
    private static final String EVENT_TERMINATE = "app.state.terminate";
    public static final String TAG = "YI13N";

    public static final String DEV_MODE = "devmode";

    //App info
    public static final String APP_NAME = "appname";
    public static final String APP_VERSION = "appvers";
    public static final String APP_TYPE = "apptype";

    
    public static final String FLUSH_MAX_EVENTS = "flush_max_evs";
    public static final String FLUSH_FREQUENCY = "flushfreq";
    public static final String SQLITE_MAX_EVENTS = "sqlite_max_evs";
    public static final String ENABLE_BACKGROUND_THREAD = "enbgthread";

    
    public static final String OVERRIDABLE_TIMESTAMP = "_______ts";
    public static final String OVERRIDABLE_YQL_SERVER = "__overridable_yql_server";
    public static final String OVERRIDABLE_GEO_SERVER = "__overridable_geo_server";
    public static final String USE_HTTPS = "use_https";

    // Session info from YWA - used to persist first visit time to disk
    private static final String PREFS_FILE = "yi13n_ywa_session_data";
    private static final String KEY_FIRST_VISIT = "fv";
    
    public static final String APP_LEVEL_SPACEID = "appspid"; // numeric string
    /**
     * Returned by getFirstVisitTimestamp when no first visit has been stored.
     */
    private static final int SESSION_NO_TIMESTAMP = -1;

    public static final String COMPRESS_DATA = "compress";
    public static final String COMPRESSION_LEVEL = "complev";
    public static final String OPTOUT_ON = "optout_on";

    public static final String YWA_PROJECT_ID = "ywaprjid";
    // Upload timeout
    private static final int UPLOAD_TIMEOUT_LOWER_BOUND = 20;
    /**
     * Default flush frequency, between the lower bound of 20 and the default upper bound of 45.
     */
    private static final int DEFAULT_UPLOAD_TIMEOUT = 27;

    public static final String ENABLE_CONSOLE_LOGGING = "enable_console_logging";
    public static final String ENABLE_DEFAULT_EXCEPTION_HANDLER = "enable_default_exception_handler";
    public static final String ENABLE_LOCATION_LOGGING = "enable_location_logging";
    public static final long SPACE_ID_LOGINTERNAL = 1197767039;

    public static final String UPLOAD_TIMEOUT_UPPER_BOUND = "upload_timeout_upper_bound";
    private static final int DEFAULT_UPLOAD_TIMEOUT_UPPER_BOUND = 45;

    public static final String MEMORYBUFFER_MAX_BYTES = "membuf_max_bytes";
    private static final String METHOD_ACTIVITY_ONSTART = "activityOnStart";
    private static final String METHOD_BASIC_LOG = "basicLog";
    private static final String METHOD_FLUSH = "flush";
    private static final String METHOD_DRAIN_BUFFER = "drainBuffer";

    private static final String METHOD_ACTIVITY_ONSTOP = "activityOnStop";
    private static final String METHOD_SHUTDOWN = "shutdown";
    private static final String METHOD_LOGDIRECTEVENT_CORE = "logDirectEventCore";
    private static final String METHOD_GET_BCOOKIE = "getBcookie";

    private static final String METHOD_GET_BCOOKIE_OBJECT = "getBCookieObject";
    private static final String METHOD_SET_COOKIEVALUE = "setCookieValue";
    private static final String METHOD_CLEAR_COOKIES = "clearCookies";
    private static final String METHOD_HAS_CONNECTIVITY = "hasConnectivity";
    private static final String METHOD_ENABLE_LOCATIONTRACKING = "enableLocationTracking";
    private static final String METHOD_GET_EFFECTIVE_AOCOOKIE = "getEffectiveAOCookie";
    private static final String METHOD_GET_EFFECTIVE_ADS_OPTOUT = "getEffectiveAdsOptout";

    private static final String METHOD_SET_AOCOOKIE = "setAOCookie";
    private static final String METHOD_GET_EFFECTIVE_AOCOOKIE_OBJECT = "getEffectiveAOCookieObject";
    public static final String BCOOKIE_HANDLER_FIELD = "bcookie";

    public static final String COOKIE_DOMAIN = ".yahoo.com";

    /**
     * 730 days × 86,400 = 63,072,000 s; times 1000 this gives 63,072,000,000 ms, which needs a
     * long.
     */
    public static final long TWO_YRS_SECONDS = TimeUnit.DAYS.toSeconds(730);
    public static final long TWO_YRS_MILLISECONDS = TWO_YRS_SECONDS * 1000L;


    /** Dummy screenview name to abstract null prev_sv when no sv has been seen in session */
    private static final String DUMMY_SCREENVIEW_NO_PREV_SV = "_dummy_sv_no_prev_sv";

    private static YI13N _instance = null;
    /** Application context */
    protected Context appContext = null;

    /** The buffer that events are added to */
    private EventBuffer buffer = null;
    /** Properties controlling the behaviour of this class */
    private Properties config = null;
    /** Object representing YQL proxy */
    private YQLProxy yqlProxy = null;

    /** Should all messaged be printed to the console? */
    private boolean consoleLoggingEnabled = false;

    /**
     * Created in start() and null before it, which is why clearCookies checks it.
     */
    private ConcurrentHashMap<String, String> cookieJar = null;  // read by YQLProxy

    //numeric spaceid for your property
    private long appSpaceid = 0;
    //the timestamp when a flush is done
    private volatile long lastFlushTimeSeconds = 0;

    //library stats
    private YI13NStatistics yi13nStats = null;

    //true when devmode is unset or prod; set in start()
    private boolean prodFlagForLogInternal = false;

    /**
     * Volatile because many methods read it without taking the lock.
     */
    private volatile boolean startCalled = false;
    //a flag denoting if YI13N has been started
    
    protected volatile boolean dbCreatedSuccessfully = false;
    //for both startup and create
    protected volatile boolean dbInitTried = false;
    //for only startup

    private boolean debugMode = false;
    //for debugging purposes
    
    private volatile boolean useHTTPS = true;
    
    private SharedPreferences sharedPrefs = null;
    
    private ExecutorService mExecutor = null;

    /** deadline (ms) for waiting on the advertising ID before flushing anyway */
    long timeoutPeriod = 0;

    private YI13N() { }

    /**
     * @return " true " if {@link #start(BufferType, Properties, Context)}
     *         has been called successfully by the client and is ready to accept log requests
     *
     */
    public synchronized boolean isInitialized() {
        // True from partway through start(), before buffer startup finishes on the executor.
        return startCalled;
    }

    public void setUseHTTPS(boolean val) {
        useHTTPS = val;
    }

    /* get whether using HTTPS, or HTTP, for network communications */
    public boolean getUseHTTPS() {
        return useHTTPS;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Always throws, so the singleton cannot be copied.
        throw new CloneNotSupportedException();
    }

    public static synchronized YI13N getInstance() {
        // Created lazily. The method is synchronized so concurrent first calls share one instance.
        if (_instance == null) {
            _instance = new YI13N();
        }

        return _instance;

    }

    /**
     * Private method to check if it is ok to flush. checks if connection is
     * available, and advertising ID has been set
     *
     * @return - true if ok to flush, false otherwise
     */
    @SuppressLint("NewApi")
    private boolean okToFlush() {
        // Gate for flushing. With no advertising ID, the first call sets a deadline 5000 ms ahead
        // and returns false. Later calls return false until that deadline passes, then fall
        // through. Nothing in this class resets timeoutPeriod, so the wait happens once: a first
        // call at 1,000,000 ms postpones every flush until 1,005,000 ms. Connectivity is checked
        // only after this gate.
        boolean result = false ;
        boolean logging = getConsoleLoggingEnabled();

        if (GooglePlayWrapper.getAdvertiserID().isEmpty()) {
            // no advertising ID yet, return false until the timeout period is exceeded

            if (timeoutPeriod == 0) {
                timeoutPeriod = System.currentTimeMillis() + 5000;
                if (logging) {
                    InternalLogger.log("POSTPONE FLUSH - first flush, set timeout " + timeoutPeriod);
                }
                return result;
            } else if (System.currentTimeMillis() < timeoutPeriod) {
                if (logging) {
                    InternalLogger.log("POSTPONE FLUSH - advertiser id not set, inside timeout");
                }
                return result;
            } else {
                if (logging) {
                    InternalLogger.log("PROCEED WITH FLUSH - exceeded timeout");
                }
            }

        } else {
            if (logging) {
                InternalLogger.log("PROCEED WITH FLUSH - advertiser id set");
            }
        }

        result = hasConnectivity();
        return result;
    }

    public void setDebug(boolean val) {
        debugMode = val;
    }

    public boolean getDebug() {
        return debugMode;
    }

    /** Retrieve from map an internal config value. */
    public String getConfigValue(String key) {
        // Returns null for a missing key. config is null before start().
        return config.getProperty(key);
    }

    /**
     * Retreives a boolean value for arbitrary config keys. Only use this if you
     * are sure that you wish to take a default value (or you want to ensure
     * that a malformed value will resolve to the default!).
     *
     * @param key the key for the value
     * @param defaultVal the default value to be returned in case of a malformed
     *            key.
     */
    protected Boolean getConfigValueBoolean(String key, boolean defaultVal) {

        // Accepts "true" or "false" in any case, so "TRUE" gives true. "yes" logs a warning and
        // gives defaultVal, as do null and "". Requires start(), since config is null before it.
        String val = config.getProperty(key);
        Boolean b = defaultVal;

        if (val != null && !val.equals("")) {

            val = val.toLowerCase();
            if (val.equals("true") || val.equals("false")) {
                b = Boolean.valueOf(val);
            } else {
                Log.v(TAG, "Bad config value for: " + key + ".  Value passed was: "
                    + val + ".  Should be 'true' or 'false'.");
            }
        }

        return b;
    }

    /** Should all messages be printed to the console?
    *
    * @return isConsoleLoggingEnabled
    */
    public boolean getConsoleLoggingEnabled() {
        return consoleLoggingEnabled;
    }

    public void setConsoleLoggingEnabled(boolean enabled) {
        consoleLoggingEnabled = enabled;
    }

    /**
     * Checks that YI13N is in a proper logical state.
     * This check will catch misuse from:
     *
     * 1) calling any log* method before start() has been called or shutdown() called.
     * 2) calling any log* method when database-related issues have occurred.
     *
     * Do not attempt to use a log* method, it will not log data.
     *
     * @param invoker the string which is populated in the error message
     * @return whether we are in a proper state to use log* methods, or database methods
     */
    private boolean logicalStateCheck(String invoker) {
        boolean canLog = false;

        if (!startCalled) {
            String err = "YI13N Error: YI13N is not initialized, but " + invoker
                    + " called.  Was shutdown() called previously?  This call to log* will not log data.";
            System.err.println(err);
        } else if (!dbCreatedSuccessfully && dbInitTried) {
            // This runs on every refused call, so cleanup may be invoked many times.
            buffer.cleanup();  // prevents the buffer from leaking resources
            String err = "YI13N Error: YI13N is not initialized successfully, but " + invoker
                + " called.  Was database created successfully? This call to log* will not log data.";
            System.err.println(err);
        } else {
            canLog = true;
        }

        return canLog;
    }

    /**
     * Return the time of the last flush.
     *
     * @return The time of the last flush, in seconds. If a flush has not occurred yet,
     *         this value is 0.
     */
    protected long getLastFlushTime() {
        return lastFlushTimeSeconds;
    }

    /**
     * Execute a flush of the buffer, and send
     * data to YQL. This call will only execute flush if a flush
     * is not already underway
     */

    public synchronized void flush() {
        // logicalStateCheck runs first, so okToFlush arms its advertising-ID deadline only once
        // YI13N is usable. A flush requested while another is marked ongoing is dropped, not
        // queued.
        if (logicalStateCheck(METHOD_FLUSH) && okToFlush()) {
            if (YQLProxy.getFlushOngoingFlag()) {
                if (getInstance().getConsoleLoggingEnabled()) {
                    InternalLogger.log("YI13N WARNNING : Flush is triggered when another flush is ongoing ");
                }
            } else {
                // On the main thread the work moves to the executor, keeping the buffer read off
                // that thread. Any other thread runs it inline while holding this object's lock.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    try {
                        //set the flag before the manual push is started
                        YQLProxy.setFlushOngoingFlag(true);
                        mExecutor.execute(new Runnable() {
                            public void run() {
                                realFlushWork();
                            }
                        });
                    } catch (RejectedExecutionException e) {
                        if (getInstance().getConsoleLoggingEnabled()) {
                            InternalLogger.log("YI13N Error: Flush is rejected because of RejectedExecutionException "
                                + e.getMessage());
                        }
                        // The flag was set before submitting. Clearing it on rejection keeps later
                        // flush() calls from being refused as if a flush were ongoing.
                        YQLProxy.setFlushOngoingFlag(false);
                    }
                } else {
                    realFlushWork();
                }
            }
        }
    }
    private void realFlushWork() {
        ArrayList<Integer> rowsToDel = new ArrayList<Integer>();
        JSONArray rows = new JSONArray();
        // prepareToFlush fills both lists. An empty rows result means nothing is due, and no send
        // is started.
        buffer.prepareToFlush(rows, rowsToDel, 10240);
        if (rows.length() == 0) {
            // set flush flag to false, since there is no action taken by flush()
            YQLProxy.setFlushOngoingFlag(false);
        } else {
            yqlProxy.sendToYQL(rows, rowsToDel);

            // Stored in whole seconds, e.g. 12,345,678 ms becomes 12,345. It stays 0 until the
            // first non-empty flush.
            lastFlushTimeSeconds = System.currentTimeMillis() / 1000;
        }
    }
    /**
     * This is the major initialization method needed to setup all the infrastructure for YI13N.
     * Call this method first! Data will not be buffered nor uploaded unless we call this first.
     *
     * @param bufferType
     *            BufferType
     * @param config
     *            Properties
     * @param context
     *            Application context
     * @return true if initialize successful, an Exception will be thrown if not
     * @throws InvalidConfigurationException
     *             if already started, or the spaceid, app name or buffer type is invalid
     */

    public synchronized boolean start(BufferType bufferType, Properties config, Context context) throws InvalidConfigurationException {

        // Order matters. The context and config checks come first, and consoleLoggingEnabled is
        // read before the logging later in this method. The required spaceid and app name are
        // checked before startCalled is set.
        if (startCalled) {
            throw new InvalidConfigurationException("The YI13N instance already had the start() method called on it.");
        }
        
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null!");
        }


        // A null config becomes an empty Properties, which then fails the spaceid check with
        // InvalidConfigurationException.
        this.config = config != null ? config : new Properties();
        // Before doing anything - need to get the context
        appContext = context.getApplicationContext();
        cookieJar = new ConcurrentHashMap<String, String>();

        yi13nStats = new YI13NStatistics();

        // keep reference to the console logging setting
        consoleLoggingEnabled = getConfigValueBoolean(ENABLE_CONSOLE_LOGGING, false);

        // set up the application info spaceid
        String spaceidStr = getConfigValue(APP_LEVEL_SPACEID);
        if (spaceidStr == null || spaceidStr.length() <= 0) {
            throw new InvalidConfigurationException("Invalid spaceid passed in YI13N.APP_LEVEL_SPACEID " + spaceidStr);
        }
        // Text that is not a number makes parseLong throw NumberFormatException, not
        // InvalidConfigurationException.
        appSpaceid = Long.parseLong(spaceidStr);

        String appname = getConfigValue(APP_NAME);
        if (appname == null || appname.length() <= 0) {
            throw new InvalidConfigurationException("Application name must be set (YI13N.APP_NAME)");
        }

        // Reads the config parameter directly. It cannot be null here, since a null config has
        // already failed the spaceid check above.
        String app_spaceid = config.getProperty(APP_LEVEL_SPACEID);
        if (ULTUtils.isNumber(app_spaceid)){
            yqlProxy = YQLProxy.getInstance();
        }
        else {
            throw new InvalidConfigurationException("YI13N requires a valid spaceid.  Set this using APP_LEVEL_SPACEID.");
        }

        String devMode = getConfigValue(DEV_MODE);

        // True when devmode is unset, empty or exactly "prod" (case-sensitive, see
        // DevMode.toString). "debug", "staging" or "manual" turn logInternal off.
        prodFlagForLogInternal = (devMode == null || devMode.equals("")) || (devMode.equals(DevMode.PROD.toString()));

        /* only the SQLite buffer is supported */
        if (BufferType.SQLITE == bufferType) {
            buffer = new SQLiteEventBuffer();
        } else {
            throw new InvalidConfigurationException("YI13N requires the buffer type to be set to be SQLITE");
        }

        /*setup the maximum rows for flush*/
        int maxRowsForFlush = ULTUtils.getIntFromProps(FLUSH_MAX_EVENTS, config, 100);

        SQLiteEventBuffer.setMaxRowsToSend(maxRowsForFlush);
        
        // One worker thread. Buffer startup, main-thread flushes and direct events run one at a
        // time in submission order, so the startup task below runs before any of them submitted
        // later.
        mExecutor = Executors.newSingleThreadExecutor(
                new YI13NNamedThreadFactory("YI13NMainClass-"));

        //after all required are set, we set the flag to true
        startCalled = true;
        
        try {
            mExecutor.execute(new Runnable() {
                public void run() {
                    // Default of 2048, passed to buffer.startup.
                    int maxRows = ULTUtils.getIntFromProps(SQLITE_MAX_EVENTS, config, 2048);
                    /**startup the buffer*/
                    buffer.startup(maxRows);
        
                    if(getConfigValueBoolean(
                            ENABLE_DEFAULT_EXCEPTION_HANDLER, false)) {
                        // Replaces the process-wide default handler, and only when the option is
                        // explicitly "true".
                        Thread.setDefaultUncaughtExceptionHandler(new YI13NExceptionHandler());
                    }
                    
                    // Unlike the other switches, location logging defaults to on.
                    if(YI13N.getInstance().getConfigValueBoolean(ENABLE_LOCATION_LOGGING, true)) {
                        initLocationTracking();
                    }
        
                    /* Initialize Google Play Advertiser ID to null from the executor thread rather than the main thread */
                    GooglePlayWrapper.setAdvertiserID(null);
                    
                    /* Check the bcookie to make sure it is set correctly. */
                    getBcookie(new GetBcookieCallback() {
                        // The result is discarded; this callback does nothing.
                        public void onCompleted(String bcookie, YI13NError error) { }
                    });
        
                }
            });
        } catch (RejectedExecutionException e) {
            if (getInstance().getConsoleLoggingEnabled()) {
                InternalLogger.log("YI13N : RejectedExecutionException in start method : " + e.getMessage());
            }
            // With dbInitTried true and dbCreatedSuccessfully still false, logicalStateCheck
            // refuses every later log, flush and drain call.
            dbInitTried = true;
        }
        // Returns true even though buffer startup runs later on the executor. A startup failure
        // shows up only through logicalStateCheck.
        return true;

    }

    private void initLocationTracking() {
        LocationTracker lt = LocationTracker.getInstance();
        lt.setLocationTrackingFlag(true);
    }

    /** Get the application space id */
    public long getAppSpaceid() {
        return appSpaceid;
    }

    /**
     * Returns the first visit timestamp, as set by YWA.
     */
    public int getFirstVisitTimestamp() {
        // Returns -1 when nothing was stored under "fv". Needs appContext, so call only after
        // start(). The preferences handle is cached on first use.
        int firstVisitTimestamp = SESSION_NO_TIMESTAMP;

        if (sharedPrefs == null) {
            sharedPrefs = appContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        }

        if (sharedPrefs != null) {
            firstVisitTimestamp = sharedPrefs.getInt(KEY_FIRST_VISIT, SESSION_NO_TIMESTAMP);
        }

        return firstVisitTimestamp;
    }


    /**
     * Respect the constraints the config value is in. The value must be greater than the lower
     * bound, and less than the upper bound.
     *
     * @return The max upload sleepTime duration.
     */
    protected int getUploadThreadSleepTime() {
        // Clamps FLUSH_FREQUENCY into [20, upper bound]: 10 becomes 20, 60 becomes 45 with the
        // default bound, and 30 stays 30. The lower bound is tested first, so a configured upper
        // bound below 20 still caps larger values: with bound 15, a value of 25 gives 15.
        int upperBound = ULTUtils.getIntFromProps(UPLOAD_TIMEOUT_UPPER_BOUND, config, DEFAULT_UPLOAD_TIMEOUT_UPPER_BOUND);
        int sleepTime = ULTUtils.getIntFromProps(FLUSH_FREQUENCY, config, DEFAULT_UPLOAD_TIMEOUT);

        if (sleepTime < UPLOAD_TIMEOUT_LOWER_BOUND) {
            sleepTime = UPLOAD_TIMEOUT_LOWER_BOUND;
        } else if (sleepTime > upperBound) {
            sleepTime = upperBound;
        }
        return sleepTime;
    }

    /**
     * Purges all data for posterity... (for debugging, or 'resets')
     */
    public synchronized void drainBuffer() {
        if (logicalStateCheck(METHOD_DRAIN_BUFFER)) {
            buffer.drain();
        }
    }

    /**
     * Non-functional; only logs that shutdown was called.
     */
    private synchronized void shutdown() {

        if (getInstance().getConsoleLoggingEnabled()) {
        	InternalLogger.log("***** YI13N SHUTDOWN CALLED. *****");
        	InternalLogger.log("YI13N shutdown has been deprecated since 3.0.5 and is now non-functional.");
        }
    }

    /*
     * Public APIs Related to Cookie
     */

    /**
     * Used to set the cookie value.
     *
     * @param name the name of the cookie to set. Ignored if null or empty.
     * @param value the content you wish to set in the cookie.  If empty or null, then the existing cookie will be cleared.
     *
     * list of reserved keywords:
     * b
     * ao
     */
    public void setCookieValue(String name, String value) {
        if (startCalled) {
            // Rules, in order: ignored before start(); an empty name is ignored; an empty value
            // removes the entry, even for "b" or "ao"; a non-empty value for "ao" or "b", in any
            // case, is refused; otherwise it replaces any previous value.
            if (ULTUtils.isEmpty(name)) {
                if (getInstance().getConsoleLoggingEnabled()) {
                    InternalLogger.log("YI13N Error : name of the cookie is empty");
                }
            } else if (ULTUtils.isEmpty(value)) {
                if (getInstance().getConsoleLoggingEnabled()) {
                    InternalLogger.log("YI13N : try to clear the cookie with name: " + name);
                }
                cookieJar.remove(name);
            } else {
                if (name.equalsIgnoreCase("ao")
                        || name.equalsIgnoreCase("b")) {
                    String err = "YI13N Error : try to set ao cookie or bcookie. This call to setcookie will not set cookie";
                    System.err.println(err);

                } else {
                    cookieJar.put(name, value);
                }
            }
        }
    }

    /** Removes all cookies. */
    public void clearCookies() {
        if(startCalled && cookieJar != null) {
            cookieJar.clear();
        }
    }

    /**
     * Retrieve cookie map, for use by YQLProxy
     *
     * @return ConcurrentHashMap of cookie values
     */
    protected ConcurrentHashMap<String, String> getCookieJar() {
        return cookieJar;
    }

    /**
     * Detects connectivity
     */

    protected boolean hasConnectivity() {
        // Any exception while getting the service counts as no connectivity.
        ConnectivityManager connectiveManager = null;
        try {
            connectiveManager = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            getInstance().logInternalException(METHOD_HAS_CONNECTIVITY, ULTUtils.generateStackTrace(e));
            if (getInstance().getConsoleLoggingEnabled()) {
                InternalLogger.log("YI13N : exception happened when trying to access connectivity manager. Exception: " + e.toString());
            }
        }

        if (connectiveManager == null) {
            return false;
        } else {
            NetworkInfo info = connectiveManager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }

    /** Checks for WiFi connectivity */
    protected boolean hasWifi() {
        // True only when the active network is Wi-Fi and connected. A missing manager or no active
        // network gives false.
        ConnectivityManager connMgr = (ConnectivityManager)appContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        boolean wifi = false;
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                wifi = networkInfo.isConnected();
            }
        }
        return wifi;
    }

    /**
     * Retrieves device's display orientation.
     */
    private void addOrientation(ULTContext context) {
        // Maps the orientation to the _do value: landscape "1", portrait "0", anything else "9".
        int currentOrientation = appContext.getResources().getConfiguration().orientation;
        String orient = "9";  // Note: string value expected by YQL
        switch (currentOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                orient = "1";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                orient = "0";
                break;
            case Configuration.ORIENTATION_UNDEFINED:
            default:
                orient = "9";
                break;
            }

        context.pp._addPairInternal("_do", orient);
    }

    /**
     * Adds the screen name for pageview events.
     */
    private void addEventType(EventType et, ULTContext context, String sn) {

        // Only PAGEVIEW records sn as _sn; other types discard the screen name.
        switch (et) {
            case PAGEVIEW:
                context.pp._addPairInternal("_sn", sn);
                break;
            default:
                break;
        }
    }

    private void addConnectivity(ULTContext context){
        boolean connected = hasConnectivity();
        // A snapshot at log time: "1" when an active network is connected, otherwise "0".
        String connectivity = connected ? "1" : "0";

        context.pp._addPairInternal("_o", connectivity);
    }

    /* No default PageParams implementation, screenname defaults to null, client has to pass a string always
     */
    protected void basicLog(String sn, EventType optType, long spaceid, String event, EventPriority pri, PageParams pp, LinkViews lv, ClickInfo ci) {
         basicLog(sn, optType, spaceid, event, pri, pp, lv, ci, null);
    }

    /**
     * TELEMETRY: Version of basicLog method that handles telemetry data.
     * TELEMETRY: TelemetryContext should already be built and ready to go.
     */
    protected void basicLog(String sn, EventType optType, long spaceid, String event, EventPriority pri, PageParams pp, LinkViews lv, ClickInfo ci, TelemetryContext tel) {
        // pp is created if null. _E and outcm are set only for a non-empty event name. The _sn,
        // _o, _tzoff and _do pairs are added after the caller's pairs and reflect the device state
        // at log time, not at upload time.
        if (logicalStateCheck(METHOD_BASIC_LOG)) {
            if (pp == null) {
                pp = new PageParams();
            }

            ULTContext context = new ULTContext(pp, lv, ci);

            if (event != null && event.length() > 0) {
            	// if the event is valid, overwrite _E and outcm
            	context.pp._addPairInternal("_E", event);
            	context.pp._addPairInternal("outcm", event);
            }

            addEventType(optType, context, sn);
            addConnectivity(context);

            addTimezoneOffset(context);
            addOrientation(context);

            Event uploadEvent = new Event(optType, spaceid, pri,  context);

            // tel may be null; the non-telemetry overloads pass null.
            uploadEvent.setTelemetry(tel);
            buffer.addEvent(uploadEvent);
        }
    }


    /**
     * Logs with an empty screen name.
     *
     * PageParams and LinkViews are inserted here
     */
    protected void basicLog(EventType optType, long spaceid, String event, EventPriority pri, PageParams pp, LinkViews lv, ClickInfo ci, TelemetryContext tel) {
        // When the state check fails here, the inner call is skipped, so the error message prints
        // once, not twice.
        if (logicalStateCheck(METHOD_BASIC_LOG)) {
            basicLog("", optType, spaceid, event, pri, pp, lv, ci, tel);
        }
    }

    protected void basicLog(EventType optType, long spaceid, String event, EventPriority pri, PageParams pp, LinkViews lv, ClickInfo ci) {
        if (logicalStateCheck(METHOD_BASIC_LOG)) {
            basicLog(optType, spaceid, event, pri, pp, lv, ci, null);
        }
    }

    protected void logScreenviewUsingEventAndLastScreenview(Event event, Event lastScreeview) {
        // Reuses lastScreeview's ULTContext in place. Its pairs are rewritten here, so
        // lastScreeview's own context changes too. Requires start(), since the buffer is used
        // without a state check.
        ULTContext vc = lastScreeview.ult;
        PageParams pp = vc.pp;
        String sn = (String)pp.get("_sn");
        long spaceid = lastScreeview.spaceid;

        addEventType(EventType.PAGEVIEW, vc, sn);
        addConnectivity(vc);

        addTimezoneOffset(vc);
        addOrientation(vc);

        // reuse the timestamps of the current event
        Event uploadEvent = new Event(EventType.PAGEVIEW, spaceid, EventPriority.INFO,  vc, event.timestamp, event.timestamp_ms);

        buffer.addEvent(uploadEvent);
    }
    protected void logScreenviewUsingLastScreenview(Event lastScreeview) {
        // Same as the method above, but no timestamps are passed to the new Event.
        ULTContext vc = lastScreeview.ult;
        PageParams pp = vc.pp;
        String sn = (String)pp.get("_sn");
        long spaceid = lastScreeview.spaceid;

        addEventType(EventType.PAGEVIEW, vc, sn);
        addConnectivity(vc);

        addTimezoneOffset(vc);
        addOrientation(vc);

        Event uploadEvent = new Event(EventType.PAGEVIEW, spaceid, EventPriority.INFO,  vc);

        buffer.addEvent(uploadEvent);
    }

    protected void logMissingScreenviewForEvent(Event event) {

        ULTContext vc = new ULTContext();
        // Uses the placeholder screen name. Spaceid and both timestamps are copied from event.
        vc.pp._addPairInternal("_sn", DUMMY_SCREENVIEW_NO_PREV_SV);

        addConnectivity(vc);
        addTimezoneOffset(vc);
        addOrientation(vc);

        Event pv = new Event(EventType.PAGEVIEW, event.spaceid, EventPriority.INFO, vc, event.timestamp, event.timestamp_ms);

        buffer.addEvent(pv);
    }

    private void addTimezoneOffset(ULTContext context) {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();

        // The offset is for the current instant, so daylight saving is included. Example: UTC+5:30
        // gives 19,800,000 ms / 3,600,000 = 5.5, formatted "5.50"; UTC-8 gives "-8.00". Locale.US
        // keeps '.' as the separator whatever the device locale.
        double offsetFromUTC = tz.getOffset(now.getTime()) / (float) (60 * 60 * 1000);
        String offset = null;
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        offset = nf.format(offsetFromUTC);
        context.pp._addPairInternal("_tzoff", offset);
    }

    /**
     * No-op.
     */
    public void logEventForeground() {
    }

    /**
     * No-op.
     */

    public void logEventBackground() {
    }

    /**
     * No-op.
     */
    public void logEventTerminate() {
    }

    /**
     * No-op.
     */
    public void logEventForeground(PageParams pp) {
    }

    /**
     * No-op.
     */

    public void logEventBackground(PageParams pp) {
    }

    /**
     * No-op.
     */
    public void logEventTerminate(PageParams pp) {
    }

    /**
     * Log a screenview with the application spaceid.
     * @param sn Screenname for this view.
     */
    public void logScreenview(String sn) {
        basicLog(sn, EventType.PAGEVIEW, appSpaceid, null, EventPriority.INFO, null, null, null);
    }

    /**
     * Log a screenview with the given spaceid.
     * @param spaceid Spaceid for this screen view.
     * @param sn Screenname for this view.
     */
    public void logScreenview(String sn, long spaceid) {
        basicLog(sn, EventType.PAGEVIEW, spaceid, null, EventPriority.INFO, null, null, null);
    }

    /**
     * Log a screenview with the application spaceid.
     *
     * @param sn Screenname for this view.
     * @param pp PageParams for this view
     */
    public void logScreenview(String sn, PageParams pp) {
        basicLog(sn, EventType.PAGEVIEW, appSpaceid, null, EventPriority.INFO, pp, null, null);
    }
    /**
     * Log a screenview with the given spaceid.
     */
    public void logScreenview(String sn, long spaceid, PageParams pp) {
        basicLog(sn, EventType.PAGEVIEW, spaceid, null, EventPriority.INFO, pp, null, null);
    }

    /**
     * Log a screenview event
     *
     * @param spaceid Spaceid for this screenview.
     * @param sn Screenname for this view.
     * @param pp PageParams for this view
     * @param lv LinkViews for this view
     */
    public void logScreenview(String sn, long spaceid, PageParams pp, LinkViews lv) {
        basicLog(sn, EventType.PAGEVIEW, spaceid, null, EventPriority.INFO, pp, lv, null);
    }

    /**
     * Log an event with the application spaceid.
     *
     * @param eventName the event name for this event
     */
    public void logEvent(String eventName) {
        basicLog(EventType.EVENT, appSpaceid, eventName, EventPriority.INFO, null, null, null);
    }

    /**
     * Log an event.
     *
     * @param spaceid Spaceid for this event.
     * @param eventName the event name for this event
     */
    public void logEvent(long spaceid, String eventName) {
        basicLog(EventType.EVENT, spaceid, eventName, EventPriority.INFO, null, null, null);
    }

    /**
     * Log an event with the application spaceid.
     *
     * @param eventName the event name for this event
     * @param pp PageParams for this event
     */
    public void logEvent(String eventName, PageParams pp) {
        basicLog(EventType.EVENT, appSpaceid, eventName, EventPriority.INFO, pp, null, null);
    }

    /**
     * Log an event, with a page parameters.
     *
     * @param spaceid Spaceid for this event.
     * @param eventName the event name for this event
     * @param pp PageParams for this event
     */
    public void logEvent(long spaceid, String eventName, PageParams pp) {
        basicLog(EventType.EVENT, spaceid, eventName, EventPriority.INFO, pp, null, null);
    }

    /**
     * Log an event with a priority.
     *
     * @param spaceid Spaceid for this event.
     * @param eventName the event name for this event
     * @param pri Event priority
     */
    public void logEvent(long spaceid, String eventName, EventPriority pri) {
        basicLog(EventType.EVENT, spaceid, eventName, pri, null, null, null);
    }

    /**
     * Log an event, with page parameters and a priority.
     *
     * @param spaceid Spaceid for this event.
     * @param eventName the event name for this event
     * @param pri Event priority
     * @param pp PageParams for this event
     */
    public void logEvent(long spaceid, String eventName, EventPriority pri, PageParams pp) {
        basicLog(EventType.EVENT, spaceid, eventName, pri, pp, null, null);
    }

    /**
     * Log an event, with page parameters and link views.
     *
     * @param spaceid Spaceid for this event.
     * @param eventName the event name for this event
     * @param pp PageParams for this event
     * @param lv LinkViews for this event
     */
    public void logEvent(long spaceid, String eventName, PageParams pp, LinkViews lv) {
        basicLog(EventType.EVENT, spaceid, eventName, EventPriority.INFO, pp, lv, null);
    }

    /**
     * Log a click event with the application spaceid
     *
     * @param pp PageParams for this click event
     * @param ci ClickInfo for this click event
     */
    public void logClick(PageParams pp, ClickInfo ci) {
        basicLog(EventType.CLICK, appSpaceid, null, EventPriority.INFO, pp, null, ci);
    }

    /**
     * Log a click event with the application spaceid
     *
     * @param pp PageParams for this click event
     */
    public void logClick(PageParams pp) {
        basicLog(EventType.CLICK, appSpaceid, null, EventPriority.INFO, pp, null, null);
    }

    /**
     * Log a click event with the application spaceid
     *
     * @param pp PageParams for this click event
     * @param pri Event priority
     */
    public void logClick(PageParams pp, EventPriority pri) {
        basicLog(EventType.CLICK, appSpaceid, null, pri, pp, null, null);
    }

    /**
     * Log a click event
     *
     * @param spaceid Spaceid for this click event.
     * @param pp PageParams for this click event
     * @param pri Event priority
     */
    public void logClick(long spaceid, PageParams pp, EventPriority pri) {
        basicLog(EventType.CLICK, spaceid, null, pri, pp, null, null);
    }

    /**
     * Log a click event
     *
     * @param spaceid Spaceid for this click event.
     * @param pp PageParams for this click event
     * @param ci ClickInfo for this click event
     */
    public void logClick(long spaceid, PageParams pp, ClickInfo ci) {
        basicLog(EventType.CLICK, spaceid, null, EventPriority.INFO, pp, null, ci);
    }

    /**
     * Log a click event
     *
     * @param spaceid Spaceid for this click event.
     * @param pp PageParams for this click event
     * @param ci ClickInfo for this click event
     * @param pri Event priority
     */
    public void logClick(long spaceid, PageParams pp, ClickInfo ci, EventPriority pri) {
        basicLog(EventType.CLICK, spaceid, null, pri, pp, null, ci);
    }

    /**
     * spaceId 0 and a null host are passed through; samplingPercent is forwarded as given.
     */
    public void logDirectEvent(String event, PageParams pp, int samplingPercent) {
    	// uses the default hostname
        logDirectEventCore(0, event, pp, samplingPercent, null);
    }
    /**
     * Log a direct event explicitly to a specified target host.
     *
     * @param event Event name for this direct call
     * @param pp PageParams for this direct event
     * @param samplingPercent With what probability should this event be sent
     * @param host the target host name. NULL if you really mean to use the defaul.
     */
    public void logDirectEvent(String event, PageParams pp, int samplingPercent, String host) {
        logDirectEventCore(0, event, pp, samplingPercent, host);
    }

    /**
     * Log an internal exception in YI13N. Note this exception would not be
     * public or visible to user's apps.
     */
    protected void logInternalException(String mtd, String stack) {
        // The failing method and stack go in _err_mtd and _err_st. They are sent only when
        // prodFlagForLogInternal is set.
        PageParams pp = new PageParams();
        pp._addPairInternal("_err_mtd", mtd);
        pp._addPairInternal("_err_st", stack);
        logInternal(EventType.EXCEPTION.toString(), pp);
    }

    /**
     * Log an internal event in YI13N. Note this event would not be
     * public. Only enabled if prodFlagForLogInternal is set to true
     */
    protected void logInternal(String event, PageParams pp) {

        // Internal events go out only in prod mode, to SPACE_ID_LOGINTERNAL, with sampling 100.
        if (prodFlagForLogInternal) {
            logDirectEventCore(SPACE_ID_LOGINTERNAL, event, pp, 100, null);
        }
    }
    /**
     * Used by logDirectEvent API and logInternal
     * @param spaceId
     * @param event
     * @param pp
     * @param samplingPercent
     * @param hostName
     */
    private void logDirectEventCore(long spaceId, String event, PageParams pp, int samplingPercent, String hostName) {
        // Direct events are not buffered. When offline they are dropped, with only a console
        // message. Context pairs are filled on the caller's thread; the send happens on the
        // executor.
        boolean connected = hasConnectivity();

        if(!connected) {
            if (consoleLoggingEnabled){
            	InternalLogger.log("logDirectEvent : no connection");
            }
        }
        else{
            if (pp == null) {
                pp = new PageParams();
            }

            ULTContext context = new ULTContext(pp, null, null);

            if (event != null && event.length() > 0) {
                context.pp._addPairInternal("_E", event);
            	context.pp._addPairInternal("outcm", event);
            }

            addConnectivity(context);
            addTimezoneOffset(context);
            addOrientation(context);

            try {
                // send in the background
                mExecutor.execute(new Runnable() {
                    public void run() {
                        try {
                            // Uses the cached bcookie when present. Otherwise one is fetched
                            // first, and if that is still empty the event is dropped.
                            String bcookie = YI13NMetaData.getCachedBcookie();
                            if (ULTUtils.isEmpty(bcookie)) {
                                getBcookie(new GetBcookieCallback() {
                                    public void onCompleted(String bcookie, YI13NError error) {
                                        if (ULTUtils.isEmpty(bcookie)) {
                                            if (YI13N.getInstance().getConsoleLoggingEnabled()) {
                                                InternalLogger.log("YI13N Error : bcookie not able to be retrieved. logDirectEvent failed");
                                            }
                                        } else {
                                            YQLProxy.getInstance().logDirectEvent(spaceId, context, samplingPercent, bcookie, hostName);
                                        }
                                    }
                                });
                            } else {
                                YQLProxy.getInstance().logDirectEvent(spaceId, context, samplingPercent, bcookie, hostName);
                            }
                        } catch (Exception e) {
                            // Any Exception inside the task is caught and only logged, so it does
                            // not escape to the executor thread.
                            if (YI13N.getInstance().getConsoleLoggingEnabled()) {
                                InternalLogger.log("YI13N Error: logDirectEventCore encounters exception : " + e.getMessage());
                            }
                        }
                    }
                });
              } catch (RejectedExecutionException e) {
                  // On rejection the event is dropped.
                  if (getInstance().getConsoleLoggingEnabled()) {
                      InternalLogger.log("YI13N Error: logDirect is rejected because of RejectedExecutionException "
                              + e.getMessage());
                  }
              }
         }
    }



    /**
     * BASE: Log a basic telemetry call.
     * Nothing is logged if the JSON string is not valid.
     */
    private void basicTelemetry(TelemetryEventType type, String json) {
        // Only strings that parse as a JSON object are logged. An array such as "[1,2]", or
        // malformed text, is dropped after its stack trace is printed. The parsed object is
        // discarded, and the original string is what gets stored.
        boolean JSONisValid = false;
        try {
            JSONObject checkJSON = new JSONObject(json);
            JSONisValid = true;
        }
        catch (JSONException e) {
            JSONisValid = false;
            e.printStackTrace();
        }
        if (JSONisValid) {
            TelemetryContext context = new TelemetryContext(type, json);

            // Finally, pass it to basicLog and upload
            basicLog(EventType.TELEMETRY, appSpaceid, "", EventPriority.INFO, null, null, null, context);
        }

    }


    /**
     * This the log call for sending telemetry events.
     * First checks that the passed JSON is not invalid.
     * @param type Type of Telemetry
     * @param json JSON Data in string format
     */
    public void logTelemetry(TelemetryEventType type, String json) {
        basicTelemetry(type, json);
    }



    /**
     * Log a LifeCycle event
     *
     * @param eventType - LifeCycleEventType enum of possible event types
     * @param pp - pageParams
     */
    public void logLifeCycleEvent(LifeCycleEventType eventType, PageParams pp){

        // Sends the short lowercase name, e.g. APP_BACKGROUND as "app_bg", under the application
        // spaceid.
        String lifeCycleEvent = eventType.toString();
        logEvent(lifeCycleEvent, pp);
    }

    /**
     * Log error event in YI13N
     * @param msg Message of the error
     * @param type Error type
     * @param sev Error severity
     */
    public void logError(String msg, ErrorType type, ErrorSeverity sev, String sn) {
        // A null msg, and a null or empty sn, become "N/A". sev and type must be non-null, because
        // toString is called on them. Sent as an "er" event.
        msg = (msg == null) ? "N/A" : msg;
        sn = (sn == null || sn.equals("")) ? "N/A" : sn;
        PageParams pp = new PageParams();
        pp._addPairInternal("_err_sev", sev.toString());
        pp._addPairInternal("_err_typ", type.toString());
        pp._addPairInternal("_err_msg", msg);

        //add the screenname to the param
        pp._addPairInternal("_sn", sn);
        logEvent("er", pp);
    }
    /**
     * Log an exception in YI13N
     * @param msg Message of the exception
     * @param stk Stack trace of the exception
     */
    public void logException(String msg, String stk){
        // Bypasses the buffer and logicalStateCheck; the event is sent at once on a new thread.
        // Requires start(), since config and appContext are read directly.
        ULTContext context = new ULTContext(new PageParams(), null, null);

        boolean connected = hasConnectivity();
        context.pp._addPairInternal("_o", connected ? "1" : "0");
        context.pp._addPairInternal("_E", "exception");
        context.pp._addPairInternal("outcm", "exception");
        addOrientation(context);

        //if the stk or msg is null, use an empty string
        if (stk == null) {
        	stk = ""; 
        }
        long spaceid = Long.parseLong(config.getProperty(APP_LEVEL_SPACEID));

        //set the event type as exception
        Event uploadEvent = new Event(EventType.EXCEPTION, spaceid,
                            EventPriority.ERROR,  context);

        if (msg == null){
        	msg = "";
        }
        context.pp._addPairInternal("_err_st", stk);
        context.pp._addPairInternal("_err_nm", "");
        context.pp._addPairInternal("_err_rs", msg);

        // The event is turned into JSON here, on the caller's thread, after all its pairs are set.
        final JSONArray array = new JSONArray();
        array.put(uploadEvent.toJSONObject());

        /* kick off additional thread to send the exception right away */
        Thread exceptionFlushThread = new Thread() {
            public void run() {
                YQLProxy.getInstance().doSend(array, false);
            }
        };
        exceptionFlushThread.start();

    }

    /**
     * Logs a session_start event
     */
    public void sessionStart() {
        logEvent(appSpaceid, "session_start");
    }

    /**
     * Logs a session_stop event
     */
    public void sessionStop() {
        logEvent(appSpaceid, "session_stop");
    }

    /**
     * No-op.
     */
    public void activityOnStart() {
    }

    /**
     * Logs a screenview if YI13N is ready.
     */
    public void activityOnStart(String sn) {
        if (logicalStateCheck(METHOD_ACTIVITY_ONSTART)) {
            // State is checked here and again inside basicLog.
            logScreenview(sn);
        }

    }

    /**
     * Logs a screenview if YI13N is ready.
     */
    public void activityOnStart(String sn, long spaceId) {
        if (logicalStateCheck(METHOD_ACTIVITY_ONSTART)) {
            logScreenview(sn, spaceId);
        }
    }

    /**
     * Logs a screenview if YI13N is ready.
     */
    public void activityOnStart(String sn, long spaceId, PageParams pp) {
        if (logicalStateCheck(METHOD_ACTIVITY_ONSTART)) {
            logScreenview(sn, spaceId, pp);
        }
    }

    /**
     * No-op.
     */
    public void activityOnStop() {
    }

    /**
     * Logs an orientation change event
     */
    public void trackActivityRetainNonConfigurationInstance() {
        // An ORIENTATION_CHANGE event with no event name.
        basicLog(EventType.ORIENTATION_CHANGE, appSpaceid, null, EventPriority.INFO, null, null, null);
    }

    /*
     * This is a general api expose to set a key-value pair
     * This set parameter will be merged to any incoming request
     */
    public void setBatchParam(String key, String value) {
        YQLProxy.setBatchParam(key, value);
    }

    public void setBatchParam(String key, Integer value) {
        YQLProxy.setBatchParam(key, value);
    }

    /**
     * OneTrack Property level.
     * @param val Property level property
     */
    public void setOneTrackProperty(int val) {
        YQLProxy.setBatchParam("prop", val);
    }
    /**
     * Download attribution information: partner
     */
    public void setDownloadPartner(String value) {
        YQLProxy.setBatchParam("tsrc", value);
    }

    /**
     * Download attribution information: referrer
     */
    public void setDownloadReferrer(String value) {
        YQLProxy.setBatchParamInternal("_pnr", value);
    }

    /**
     * Download attribution information: distributor
     */
    public void setDownloadDistributor(String value) {
        YQLProxy.setBatchParamInternal("_dtr", value);
    }

    /**
     * Send the bcookie back as a message.
     *
     * A message of key 'bcookie' with a value of the current bcookie is generated and posted.
     * The value of the bcookie may be an empty string if the store failed for some reason.
     */
    public void getBcookie(Handler handler) {
        // Before start(), the handler gets the cached bcookie straight away under the "bcookie"
        // key, and a null handler only logs. After start(), YQLProxy answers.
        if (!startCalled) {
            if (handler == null) {
                if (consoleLoggingEnabled) {
                	InternalLogger.log("YI13N: Handler passed in for getBcookie() is null");
                }
            } else {
                Message msgObj = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putString(BCOOKIE_HANDLER_FIELD, YI13NMetaData.getCachedBcookie());
                msgObj.setData(b);
                handler.sendMessage(msgObj);
            }
        } else {
            YQLProxy.getInstance().getBcookie(handler);
        }

    }

    public void getBcookie(GetBcookieCallback callback) {
        if (!startCalled) {
            if (callback != null) {
                // Before start(), the callback runs at once on the caller's thread, with the
                // cached value and ERR_YI13N_NOT_INITIALIZED.
                callback.onCompleted(YI13NMetaData.getCachedBcookie(), YI13NError.ERR_YI13N_NOT_INITIALIZED);
            }
        } else {
            YQLProxy.getInstance().getBcookie(callback);
        }
    }

    /**
     * @return the cached bcookie, or an empty string if YI13N is not started.
     */
    public String getBcookie() {
        if (!startCalled) {
            return "";
        } else {
            return YI13NMetaData.getCachedBcookie();
        }
    }

    /**
     * @return the getBCookie response in an Cookie value
     * @deprecated Use
     *             {@link #getBcookieAsHttpCookie()}
     */
    @Deprecated
    public Cookie getBcookieObject() {
        // Returns null before start() or while the bcookie is empty. The expiry is an absolute
        // date two years from now; the HttpCookie version below uses a max age in seconds instead.
        BasicClientCookie bcookie = null;

        if (startCalled) {
            final String bcookieString = getBcookie();
            if(!ULTUtils.isEmpty(bcookieString)) {
                bcookie = new BasicClientCookie("B", bcookieString);
                bcookie.setDomain(COOKIE_DOMAIN);
                bcookie.setPath("/");
                bcookie.setExpiryDate(new Date(System.currentTimeMillis() + TWO_YRS_MILLISECONDS));
            }
        }

        return bcookie;
    }

    /**
     * @return the getBCookie response in an Cookie value
     */
    public HttpCookie getBcookieAsHttpCookie() {
        HttpCookie bcookie = null;

        if (startCalled) {
            final String bcookieString = getBcookie();
            if(!ULTUtils.isEmpty(bcookieString)) {
                bcookie = new HttpCookie("B", bcookieString);
                bcookie.setDomain(COOKIE_DOMAIN);
                bcookie.setPath("/");
                bcookie.setMaxAge(TWO_YRS_SECONDS);
            }
        }

        return bcookie;
    }

    /**
     * @return The effective AO cookie in the Cookie format
     * @deprecated Use
     *             {@link #getEffectiveAOcookieAsHttpCookie()}
     */
    @Deprecated
    public Cookie getEffectiveAOcookieObject() {
        // Same rules as getBcookieObject, for the AO cookie.
        BasicClientCookie aoCookie = null;

        if (startCalled) {
            final String aoCookieString = getEffectiveAOCookie();
            if(!ULTUtils.isEmpty(aoCookieString)) {
                aoCookie = new BasicClientCookie("AO", aoCookieString);
                aoCookie.setDomain(COOKIE_DOMAIN);
                aoCookie.setPath("/");
                aoCookie.setExpiryDate(new Date(System.currentTimeMillis() + TWO_YRS_MILLISECONDS));
            }
        }

        return aoCookie;
    }

    /**
     * @return The effective AO cookie in the Cookie format
     */
    public HttpCookie getEffectiveAOcookieAsHttpCookie() {
        HttpCookie aoCookie = null;

        if (startCalled) {
            final String aoCookieString = getEffectiveAOCookie();
            if(!ULTUtils.isEmpty(aoCookieString)) {
                aoCookie = new HttpCookie("AO", aoCookieString);
                aoCookie.setDomain(COOKIE_DOMAIN);
                aoCookie.setPath("/");
                aoCookie.setMaxAge(TWO_YRS_SECONDS);
            }
        }

        return aoCookie;
    }

    protected YI13NStatistics getStats() {
        return yi13nStats;
    }

    /**
     * Adds the provided observer to receive updates.  This is a synchronized
     * method.
     */
    public synchronized void addLibraryObserver(Observer o) {
        // Deleting first leaves o registered once. Ignored before start(), when yi13nStats is
        // null.
        if (yi13nStats != null) {
            yi13nStats.deleteObserver(o);
            yi13nStats.addObserver(o);
        }
    }

    /**
     * Remove an observer from receiving alerts.
     */
    public synchronized void removeLibraryObserver(Observer o) {
        if (yi13nStats != null) {
            yi13nStats.deleteObserver(o);
        }
    }

    /**
     * Clear observers
     */
    public synchronized void clearObservers() {
        // Requires start(); yi13nStats is null before it.
        yi13nStats.deleteObservers();
    }

    /**
     * Set the Promoted v4 bcookie.
     *
     * Fails with ERR_YI13N_NOT_INITIALIZED if invoked before start() is successful.
     *
     * @param bcookiev4Val: A new v4 bcookie value.
     * @param callback: A callback for getting the promotion result
     */
    public void setPromotedv4Bcookie(String bcookiev4Val, SetBcookieCallback callback) {

        if (!startCalled) {
            if (getInstance().getConsoleLoggingEnabled()) {
                InternalLogger.log("YI13N MetaDta Error: not initialized. setPromotedv4BCookie() failed");
            }

            if (callback != null) {
                callback.onCompleted(YI13NError.ERR_YI13N_NOT_INITIALIZED);
            }
        } else {
            YI13NMetaData.getInstance().setPromotedv4Bcookie(bcookiev4Val, callback);
        }
    }


    /**
     * Set the Promoted v4 bcookie from a cookie object.
     *
     * @param bcookiev4 The v4 browser cookie to upgrade.
     *
     * @param callback: A callback for getting the promotion result
     * @deprecated Use
     *             {@link #setPromotedv4Bcookie(String, SetBcookieCallback)}
     *             or
     *             {@link #setPromotedv4Bcookie(HttpCookie, SetBcookieCallback)}
     */
    @Deprecated
    public void setPromotedv4Bcookie(Cookie bcookiev4, SetBcookieCallback callback) {

        // A null cookie fails with ERR_BC_INVALID_FORMAT. Otherwise its value goes to the String
        // overload, which checks initialization.
        if (bcookiev4 == null) {
            if (getInstance().getConsoleLoggingEnabled()) {
                InternalLogger.log("YI13N: The v4 bcookie object passed in is null. Refuse to set v4 bcookie.");
            }

            if (callback != null) {
                callback.onCompleted(YI13NError.ERR_BC_INVALID_FORMAT);
            }

        } else {
            setPromotedv4Bcookie(bcookiev4.getValue(), callback);
        }

    }

    /**
     * Set the Promoted v4 bcookie from a cookie object.
     *
     * @param bcookiev4 The v4 browser cookie to upgrade.
     *
     * @param callback: A callback for getting the promotion result
     */
    public void setPromotedv4Bcookie(HttpCookie bcookiev4, SetBcookieCallback callback) {

        if (bcookiev4 == null) {
            if (getInstance().getConsoleLoggingEnabled()) {
                InternalLogger.log("YI13N: The v4 Http bcookie object passed in is null. Refuse to set v4 bcookie.");
            }

            if (callback != null) {
                callback.onCompleted(YI13NError.ERR_BC_INVALID_FORMAT);
            }

        } else {
            setPromotedv4Bcookie(bcookiev4.getValue(), callback);
        }

    }


    /**
     * Sets the AO cookie. Ignored before start() or for a null cookie.
     *
     * @param aoCookie: A non-null and non-empty AO cookie
     * @deprecated Use
     *             {@link #setAOCookie(String)}
     *             or
     *             {@link #setAOCookie(HttpCookie)}
     */
    @Deprecated
    public void setAOCookie(Cookie aoCookie) {
        if (startCalled) {
            // Calls before start() are ignored without a message.
            if (aoCookie != null) {
                YI13NMetaData.getInstance().setAOCookie(aoCookie.getValue());
            }
        }
    }


    /**
     * Sets the AO cookie. Ignored before start().
     *
     * @param aoCookie: A non-null and non-empty AO cookie
     */
    public void setAOCookie(String aoCookie) {
        if (startCalled) {
            YI13NMetaData.getInstance().setAOCookie(aoCookie);
        }
    }

    /**
     * Sets the AO cookie. Ignored before start() or for a null cookie.
     *
     * @param aoCookie: A non-null and non-empty AO cookie
     */
    public void setAOCookie(HttpCookie aoCookie) {
        if (startCalled) {
            if (aoCookie != null) {
                YI13NMetaData.getInstance().setAOCookie(aoCookie.getValue());
            }
        }
    }

    /**
     * @return The AO cookie value to follow. An empty string is returned if YI13N is not initialized.
     */
    public String getEffectiveAOCookie() {
        if (!startCalled) {
            return "";
        } else {
            return YI13NMetaData.getInstance().getEffectiveAOCookie();
        }
    }

    /**
     * @param callback: A callback for getting the device ID
     */
    public void getEffectiveDeviceID(GetEDeviceIDCallback callback) {

        if (!startCalled) {
            if (getInstance().getConsoleLoggingEnabled()) {
                InternalLogger.log("YI13N MetaData Error: not initialized. getEffectiveDeviceID() failed");
            }

            if (callback != null) {
                // Before start(), the callback gets an empty string.
                callback.onCompleted("");
            }
        } else {
            YI13NMetaData.getInstance().getEffectiveDeviceID(callback);
        }


    }

    /**
     * @return the effective ads opt-out setting; false if YI13N is not initialized.
     */
    public boolean getEffectiveAdsOptout() {
        if (!startCalled) {
            return false;
        } else {
            return YI13NMetaData.getInstance().getEffectiveAdsOptout();
        }
    }


    /**
     * Handles on/off of location tracking.
     */
    public void enableLocationTracking(boolean tracking) {
        if(logicalStateCheck(METHOD_ENABLE_LOCATIONTRACKING)) {
            LocationTracker.getInstance().enableLocationTracking(tracking);
        }
    }

    protected EventBuffer getBuffer() {
        return buffer;
    }

    /**
     * Callback from {@link #getBcookie(GetBcookieCallback)}.
     *
     */

    public interface GetBcookieCallback {
        /**
         * Return the bcookie string retrieved through {@link #getBcookie(GetBcookieCallback)} call.
         *
         * @param bcookie
         *            The bcookie string retrieved.
         * @param error
         *            The error code, e.g. YI13NError.ERR_YI13N_NOT_INITIALIZED
         */
        public void onCompleted(String bcookie, YI13NError error);
    }

    /**
     * Callback from {@link YI13N#setPromotedv4Bcookie(String, YI13N.SetBcookieCallback)}.
     *
     */

    public interface SetBcookieCallback {
        /**
         * Return the promotion result through {@link YI13N#setPromotedv4Bcookie(String, SetBcookieCallback)} call.
         *
         * @param error
         *            The error code, e.g. YI13NError.ERR_YI13N_NOT_INITIALIZED
         */

        public void onCompleted(YI13NError error);
    }

    /**
     * Callback from {@link YI13N#getEffectiveDeviceID(YI13N.GetEDeviceIDCallback)}.
     *
     */
    public interface GetEDeviceIDCallback {
        /**
         *
         * Return the device ID through {@link YI13N#getEffectiveDeviceID(GetEDeviceIDCallback)} call.
         *
         * @param deviceId
         *            The device ID; empty if YI13N is not initialized
         */
        public void onCompleted(String deviceId);
    }

    /**
     * Enum values used as severity levels for upload events.
     */
    public enum EventPriority {
        /**
         * Severe error events such that require immediate debugging.
         *
         * For the internal use of YI13N Exception only.
         */
        INTERNAL,

        /**
         * Exceptional events such caught exceptions, invalid data, etc. that are
         * required to be fixed for good.
         */
        ERROR,

        /**
         * Possibly harmful states that should be collected and caught early.
         */
        WARN,

        /**
         * Informational messages.
         */
        INFO,

        /**
         * Debug messages, more verbose.
         */
        DEBUG,

        /** Detailed info for application writers. */
        TRACE,

    }

    /**
     * A class for defining values to be used as special string values for modifying configuration settings.
     */
    public static class ConfigValues {
        /** Default compression level */
        public static final String COMPRESSION_DEFAULT = "comp_def";
        /** Fast compression level */
        public static final String COMPRESSION_FAST = "comp_fast";
        /** Best compression level */
        public static final String COMPRESSION_BEST = "comp_best";
    }

    /**
     * Botstrapping devMode config can be one of the follows.
     */
    public enum DevMode {

        /** debug mode */
        DEBUG,

        /** production mode */
        PROD,

        /** staging mode */
        STAGING,

        /** manual mode */
        MANUAL;

        @Override
        public String toString() {
            // start() compares DEV_MODE with these lowercase strings, so the config value must be
            // exactly "prod".
            String result = "";
            switch (this){
            case DEBUG:
                result = "debug";
                break;
            case PROD:
                result = "prod";
                break;
            case STAGING:
                result = "staging";
                break;
            case MANUAL:
                result = "manual";
                break;
            default:
                break;

            }
            return result;
        }
    }

    /**
     * Active standard indicator to enable or disable libLog.
     */
    public enum LibLogSetting {
        /** off. */
        OFF,

        /** on. */
        ON;

        @Override
        public String toString() {
            String result = "";
            switch (this){
            case OFF:
                result = "off";
                break;
            case ON:
                result = "on";
                break;
            default:
                break;

            }
            return result;
        }
    }

    /**
     * Available types of OneTrack Lifecycle events
     *
     */
    public enum LifeCycleEventType {
        APP_START,
        APP_STOP,
        APP_BACKGROUND,
        APP_FOREGROUND,
        APP_ACTIVE,
        APP_INACTIVE;

        @Override
        public String toString() {
            String result = "";
            switch (this){
            case APP_START:
                result = "app_start";
                break;
            case APP_STOP:
                result = "app_stop";
                break;
            case APP_BACKGROUND:
                result = "app_bg";
                break;
            case APP_FOREGROUND:
                result = "app_fg";
                break;
            case APP_ACTIVE:
                result = "app_act";
                break;
            case APP_INACTIVE:
                result = "app_inact";
                break;
            default:
                break;
            }
            return result;
        }
    }

    /**
     * Error severity levels
     *
     */
    public enum ErrorSeverity {
        CRITICAL, MAJOR, NORMAL, MINOR, TRIVIAL
    }

    /**
     * Differentiate the error types for easier debugging
     *
     */
    public enum ErrorType {
        GENERAL, PARSE, CONNECTION, LOGICAL, PERFORMANCE
    }

    /**
     * Enum representing the type of telemetry event
     */
    public static enum TelemetryEventType {
        TelemetryEventTypeTimeable(1),
        TelemetryEventTypeNetworkComm(2),
        TelemetryEventTypeParse(3),
        TelemetryEventTypeViewRender(4),
        TelemetryEventTypeImageDownload(5);

        protected final int val;

        TelemetryEventType(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        public static TelemetryEventType typeForVal(int val) {
            // Unknown values fall back to TelemetryEventTypeImageDownload: typeForVal(9) returns
            // the same as typeForVal(5).
            TelemetryEventType type = TelemetryEventTypeImageDownload;
            switch (val) {
            case 1:
                type = TelemetryEventTypeTimeable;
                break;
            case 2:
                type = TelemetryEventTypeNetworkComm;
                break;
            case 3:
                type = TelemetryEventTypeParse;
                break;
            case 4:
                type = TelemetryEventTypeViewRender;
                break;
            case 5:
                type = TelemetryEventTypeImageDownload;
                break;
            default:
                break;
            }
            return type;
        }
    }

	public static class AppTypes {
		public static final String DEVELOPMENT = "dev";
		public static final String DOGFOOD = "dogfood";
		public static final String PRODUCTION = "prod";
	}

    public enum BufferType {
        SQLITE
    }

}
