/*
 * Starts YI13N in the constructor with a configuration that layers Snoopy's settings over the
 * system properties, then logs each stored event to it. store merges the global and event
 * parameters and keeps each timed start by name, so that the matching end gets a "dur" value.
 * Screen views are sent with logScreenview and all other types with logEvent.
 */
package com.yahoo.mobile.client.android.snoopy;

import android.content.Context;
import android.os.SystemClock;

import com.yahoo.mobile.client.android.snoopy.util.SnoopyUtils;
import com.yahoo.uda.yi13n.InvalidConfigurationException;
import com.yahoo.uda.yi13n.LinkView;
import com.yahoo.uda.yi13n.LinkViews;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts YI13N and hands it the events: screen views as YI13N screen views, the rest as YI13N
 * events, each with the global parameters and the event's own. The end of a timed event carries
 * "dur", the milliseconds since its start.
 *
 * YI13N's config falls back on the system properties, so a setting such as
 * YI13N.OVERRIDABLE_YQL_SERVER (the beacon server) or YI13N.USE_HTTPS can be given there.
 */
class YSNYI13NForwardingStore extends YSNEventStore {

    /**
     * Open timed starts, keyed by event name. A second start with the same name replaces the
     * first, and an end with no stored start gets no duration.
     */
    private final Map<String, YSNTimedEvent> mTimedEvents = new ConcurrentHashMap<String, YSNTimedEvent>();

    YSNYI13NForwardingStore(Context context, String projectId, String spaceId, YSNSnoopy.YSNEnvironment environment,
                            boolean locationTracking, boolean optOutTargeting, YSNSnoopy.YSNLogLevel logLevel,
                            boolean delayFlush) {
        // The system properties act as defaults, so a key not set below is looked up there.
        Properties config = new Properties(System.getProperties());
        config.setProperty(YI13N.APP_LEVEL_SPACEID, spaceId);
        config.setProperty(YI13N.APP_NAME, context.getPackageName());
        if (projectId != null) {
            config.setProperty(YI13N.YWA_PROJECT_ID, projectId);
        }
        // Any environment other than PRODUCTION runs YI13N in debug mode.
        config.setProperty(YI13N.DEV_MODE, (environment == YSNSnoopy.YSNEnvironment.PRODUCTION
                ? YI13N.DevMode.PROD : YI13N.DevMode.DEBUG).toString());
        config.setProperty(YI13N.ENABLE_CONSOLE_LOGGING,
                String.valueOf(logLevel.getVal() >= YSNSnoopy.YSNLogLevel.YSNLogLevelBasic.getVal()));
        config.setProperty(YI13N.ENABLE_LOCATION_LOGGING, String.valueOf(locationTracking));
        config.setProperty(YI13N.OPTOUT_ON, String.valueOf(optOutTargeting));
        try {
            // A bad configuration goes to logException, which throws in DEVELOPMENT and only logs
            // otherwise.
            YI13N.getInstance().start(YI13N.BufferType.SQLITE, config, context);
        } catch (InvalidConfigurationException e) {
            SnoopyUtils.logException(e, environment);
        }
    }

    @Override
    int getValidReasonCodeForStore() {
        return YSNSnoopy.YSNReasonCode.ALWAYS_YI13N;
    }

    @Override
    void store(YSNEvent event) {
        YI13N yi13n = YI13N.getInstance();
        // A fresh copy, so "dur" and the event parameters never reach the shared global map; event
        // parameters overwrite globals with the same key.
        Map<String, Object> params = new HashMap<String, Object>(mGlobalParams);
        if (event.mParams != null) {
            params.putAll(event.mParams);
        }
        if (event.mEventType == YSNSnoopy.YSNEventType.TIMED_START) {
            // The cast requires every timed start to be a YSNTimedEvent, because its mStartTime is
            // read when the end arrives.
            mTimedEvents.put(event.mEventName, (YSNTimedEvent) event);
        } else if (event.mEventType == YSNSnoopy.YSNEventType.TIMED_END) {
            YSNTimedEvent start = mTimedEvents.remove(event.mEventName);
            if (start != null) {
                // Example: a start at 10000 ms elapsed and an end at 12500 ms give dur=2500.
                params.put("dur", SystemClock.elapsedRealtime() - start.mStartTime);
            }
        }
        PageParams pp = SnoopyUtils.getPageParamsFromMap(params);
        // A space ID of 0 means none was given, so the app-level space ID from the configuration
        // is used.
        long spaceid = event.mSpaceId != 0 ? event.mSpaceId : yi13n.getAppSpaceid();
        if (event.mEventType == YSNSnoopy.YSNEventType.SCREENVIEW) {
            yi13n.logScreenview(event.mEventName, spaceid, pp, linkViews(event.mViews));
        } else {
            yi13n.logEvent(spaceid, event.mEventName, pp, linkViews(event.mViews));
        }
    }

    private static LinkViews linkViews(List<Map<String, String>> views) {
        if (views == null) {
            return null;
        }
        LinkViews lv = new LinkViews();
        for (Map<String, String> view : views) {
            lv.add(new LinkView(view));
        }
        return lv;
    }
}
