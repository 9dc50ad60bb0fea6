/*
 * Turns process start and activity resume and pause callbacks into lifecycle events (app_start,
 * app_act, app_inact, plus one-time app_install and app_first_act events) and hands them to the
 * YI13N forwarding stores and to observers. handleApplicationStarted records the process name and
 * main-process flag, which the later foreground and background events reuse, so it needs to run
 * before the activity callbacks fire. A resume counter and a launching flag, both updated by the
 * inner callbacks class, decide the container state stamped on every event. The first-visit
 * timestamp is kept in shared preferences and pushed to every store as a global parameter.
 */
package com.yahoo.mobile.client.android.snoopy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.yahoo.mobile.client.android.snoopy.logger.YSNLogger;
import com.yahoo.mobile.client.android.snoopy.util.CompatibilityUtil;
import com.yahoo.mobile.client.android.snoopy.util.SnoopyUtils;
import com.yahoo.uda.yi13n.YI13N;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class YSNAppLifecycleEventGenerator extends Observable {

    public enum LIFECYCLE_EVENT {
        app_start,
        app_stop,
        app_act,
        app_inact
    }

    public enum ContainerState {
        FOREGROUND(CONTAINER_STATE_FOREGROUND),
        BACKGROUND(CONTAINER_STATE_BACKGROUND),
        LAUNCHING(CONTAINER_STATE_LAUNCHING),
        /**
         * getContainerState never returns UNKNOWN; the lowercase strings from toString are what
         * get passed into the generated events.
         */
        UNKNOWN(CONTAINER_STATE_UNKNOWN);

        private String mContainerState;

        ContainerState(String containerState) {
            mContainerState = containerState;
        }

        @Override
        public String toString() {
            return mContainerState;
        }
    }

    private static final String CONTAINER_STATE_FOREGROUND = "foreground";

    private static final String CONTAINER_STATE_BACKGROUND = "background";

    private static final String CONTAINER_STATE_LAUNCHING = "launching";

    private static final String CONTAINER_STATE_UNKNOWN = "unknown";

    private static final String YSN_APP_INSTALL_EVENT = "app_install";

    private static final String YSN_SEQ_ID_RESET_EVENT = "snpy_event_seq_reset";

    private static final String YSN_INVALID_SHARED_PREFS = "invalid_prefs";

    private String mContainerType;

    private Context mContext;

    private List<YSNEventStore> mStores;

    private YSNContainer mContainer;

    /**
     * Stays null until handleApplicationStarted runs, so events logged before that carry a null
     * "procname".
     */
    private String processName = null;

    /**
     * Defaults to true and is only recomputed in handleApplicationStarted, and only when the
     * process name is known.
     */
    private boolean isMainProcess = true;

    private YSNSnoopy.YSNLogLevel mLogLevel = YSNSnoopy.YSNLogLevel.YSNLogLevelNone;

    private static final String TAG = YSNAppLifecycleEventGenerator.class.getSimpleName();

    // if the reference counter increase from 0 to 1, then indicates app is in Foreground
    private int mResumed = 0;

    /**
     * True until the first activity resume and never reset, so only events from before any resume
     * (such as app_start and app_install) report "launching".
     */
    private boolean mIsLaunching = true;

    public YSNAppLifecycleEventGenerator(List<YSNEventStore> stores, Context context,
                                         YSNSnoopy.YSNLogLevel logLevel) {
        mContext = context;
        mStores = stores;
        mLogLevel = logLevel;
        mContainer = new YSNContainer(context);

        // Registers the event factory singleton, so every notifyEventObservers call reaches it.
        addObserver(YSNEventFactory.getInstance());
    }

    private static final String FIRST_VISIT = "firstVisit";

    private static final String APP_FIRST_ACT_KEY = "appFirstAct";

    private static final String APP_FIRST_ACT = "app_first_act";

    /**
     * Any value at or below zero is treated as no stored timestamp, not only this default.
     */
    private static final int YSN_DEFAULT_FVISITTS = -1;

    public void handleApplicationDidEnterForeground()  {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appproc", isMainProcess);
        params.put("procname", processName);

        YSNEvent event = YSNEventFactory.getInstance().generateEvent(YSNSnoopy.YSNEventType.LIFECYCLE,
                LIFECYCLE_EVENT.app_act.toString(), 0, params, null, false, getContainerType(), getContainerState());
        // Runs before the app_act event is stored, so on the first activation ever, app_first_act
        // reaches the stores ahead of app_act.
        logAppFirstActEvent();
        storeLifecycleEvent(event);
        notifyEventObservers(event);
    }

    /**
     * Called on every activity pause, so moving from activity A to B gives app_inact then app_act;
     * with one activity open the counter drops to 0 first, so that app_inact is stamped
     * "background".
     */
    public void handleApplicationDidEnterBackground() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appproc", isMainProcess);
        params.put("procname", processName);
        YSNEvent event = YSNEventFactory.getInstance().generateEvent(YSNSnoopy.YSNEventType.LIFECYCLE,
                LIFECYCLE_EVENT.app_inact.toString(), 0, params, null, false, getContainerType(), getContainerState());
        storeLifecycleEvent(event);

        notifyEventObservers(event);
    }

    public void handleApplicationStarted() {
        // The sequence reset event is logged before anything else on start.
        YSNSnoopy.getInstance().logEvent(YSN_SEQ_ID_RESET_EVENT, false, 2);

        Map<String, Object> params = new HashMap<String, Object>();
        // If the lookup returns null, params get neither "procname" nor "appproc", and
        // isMainProcess keeps its previous value.
        processName = SnoopyUtils.getProcessName();

        //The process name may not be available, so guard with a null check
        if (processName != null) {
            params.put("procname", processName);
            if (processName.equals(mContext.getPackageName())) {
                isMainProcess = true;
                params.put("appproc", isMainProcess);
            } else {
                isMainProcess = false;
                params.put("appproc", isMainProcess);
            }
        }

        // Lookup order is own preferences, then YI13N, then the current time in seconds. Example:
        // preferences give -1 and YI13N gives 0, so 1,234,567,890,123 ms becomes 1,234,567,890 and
        // app_install is stored.
        long firstVisitTimestamp = getFirstVisitTimestamp();
        if (firstVisitTimestamp <= 0) {
            //Try getting the first visit timestamp from YI13N if it exists
            firstVisitTimestamp = YI13N.getInstance().getFirstVisitTimestamp();

            if (firstVisitTimestamp <= 0) {
                //When first time app start up, generate app_install event
                firstVisitTimestamp = System.currentTimeMillis() / 1000;
                if (mLogLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
                    YSNLogger.logInfo("First Visit, Welcome! fvts = " + firstVisitTimestamp);
                }

                YSNEvent event = YSNEventFactory.getInstance().generateEvent(
                        YSNSnoopy.YSNEventType.STANDARD, YSN_APP_INSTALL_EVENT, 0, params, null, false, getContainerType(), getContainerState());
                storeLifecycleEvent(event);
            }
            // A timestamp taken from YI13N is also copied here, so later starts skip both
            // fallbacks; if preferences can't be opened, each start asks YI13N again and can emit
            // app_install again.
            setFirstVisitTimestamp(firstVisitTimestamp);
        }

        // add fvts to global params
        for (YSNEventStore forwardingStore : mStores) {
            forwardingStore.setGlobalParameter("fvisitts",
                    String.valueOf(firstVisitTimestamp));
        }

        String event_name = LIFECYCLE_EVENT.app_start.toString();

        YSNEvent event = YSNEventFactory.getInstance()
                .generateEvent(YSNSnoopy.YSNEventType.LIFECYCLE,
                        event_name, 0, params, null, false, getContainerType(), getContainerState());
        storeLifecycleEvent(event);

        notifyEventObservers(event);
    }

    /**
     * Returns -1 both when the preferences can't be opened (after logging) and when the key has
     * never been written.
     */
    public long getFirstVisitTimestamp() {
        long firstVisitTimestamp = YSN_DEFAULT_FVISITTS;
        SharedPreferences firstVisitSharedPrefs = getFirstVisitSharedPrefs();
        if (firstVisitSharedPrefs == null) {
            logErrorForInvalidSharedPrefs();
        } else {
            firstVisitTimestamp = firstVisitSharedPrefs.getLong("fvisitts", YSN_DEFAULT_FVISITTS);
        }

        return firstVisitTimestamp;
    }

    private void setFirstVisitTimestamp(long value) {
        //If the ts passed in is an invalid value, then return without doing anything
        if (value <= 0) return;

        SharedPreferences sp = getFirstVisitSharedPrefs();

        //If the SharedPreferences instance cannot be created, then log an error and return
        if (sp == null) {
            logErrorForInvalidSharedPrefs();
            return;
        }

        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        sp.edit().putLong("fvisitts", value).apply();
    }

    public void notifyEventObservers(YSNEvent event) {
        // Observable.notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers(event);
    }

    private void storeLifecycleEvent(YSNEvent event) {
        // Only YSNYI13NForwardingStore instances receive lifecycle events; other stores are
        // skipped.
        for (YSNEventStore forwardingStore : mStores) {
            if (forwardingStore instanceof YSNYI13NForwardingStore) {
                forwardingStore.store(event);
            }
        }
    }

    private void logAppFirstActEvent() {
        // The flag defaults to true, so the first activation ever emits app_first_act (with null
        // params) and then writes false so it never fires again.
        SharedPreferences pref = mContext.getSharedPreferences(APP_FIRST_ACT_KEY, Context.MODE_MULTI_PROCESS);
        if (pref != null) {
            boolean isAppFirstAct = pref.getBoolean("firstact", true);
            if (isAppFirstAct) {
                YSNEvent event = YSNEventFactory.getInstance().generateEvent(YSNSnoopy.YSNEventType.STANDARD,
                        APP_FIRST_ACT, 0, null, null, false, getContainerType(), getContainerState());
                storeLifecycleEvent(event);
                pref.edit().putBoolean("firstact", false).apply();
            }
        }
    }

    /**
     * Each call makes a new instance, but all of them share this generator's counter and flag, so
     * registering two would count each resume twice.
     */
    public YSNActivityLifecycleCallbacks getActivityLifecycleCallback() {
        return new YSNActivityLifecycleCallbacks();
    }

    @TargetApi(14)
    class YSNActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private YSNActivityLifecycleCallbacks() {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // The counter is decremented before the event is built, so app_inact already sees the
            // new count.
            --mResumed;
            handleApplicationDidEnterBackground();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The flag is cleared before counting and logging, so even the first app_act reports
            // "foreground", not "launching".
            mIsLaunching = false;
            ++mResumed;
            handleApplicationDidEnterForeground();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    public boolean isForeground() {
        // Foreground while at least one activity is resumed.
        return mResumed > 0;
    }

    public String getContainerState() {
        // Launching wins over the counter. Before any resume the state is "launching"; after a
        // resume with count 1 it is "foreground"; after the matching pause with count 0 it is
        // "background".
        return mIsLaunching ? ContainerState.LAUNCHING.toString()
                : isForeground() ? ContainerState.FOREGROUND.toString()
                : ContainerState.BACKGROUND.toString();
    }

    public String getContainerType() {
        // Computed once and cached; the constructor always creates mContainer, so in practice this
        // is computed on the first call.
        if (mContainerType == null && mContainer != null) {
            mContainerType = mContainer.getContainerType().toString();
        }

        return mContainerType;
    }

    private SharedPreferences getFirstVisitSharedPrefs() {
        int mode;
        // Uses MODE_MULTI_PROCESS on API 11 and up, otherwise MODE_PRIVATE; the method returns
        // null only when the context is null.
        if (CompatibilityUtil.isVersionGreaterThanOrEqualTo11()) {
            mode = Context.MODE_MULTI_PROCESS;
        } else {
            mode = Context.MODE_PRIVATE;
        }

        SharedPreferences sp = null;
        if (mContext != null) {
            sp = mContext.getSharedPreferences(FIRST_VISIT, mode);
        }

        return sp;
    }

    private void logErrorForInvalidSharedPrefs() {
        // Both the log line and the invalid_prefs event happen only at basic log level or above.
        if (mLogLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()) {
            //We still want to log an event to indicate we failed to get the shared prefs file
            YSNLogger.logInfo("Invalid SharedPreferences for FIRST_VISIT_TIMESTAMP");
            YSNSnoopy.getInstance().logEvent(YSN_INVALID_SHARED_PREFS, false, null, YSNSnoopy.YSNReasonCode.USER_ANALYTICS);
        }
    }
}
