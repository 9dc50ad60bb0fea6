package com.yahoo.mobile.client.share.ymobileminibrowser.utils;

import com.yahoo.mobile.client.android.snoopy.EventParams;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;

/**
 * Static helpers that report mini browser actions to Snoopy under one space id. Each action is
 * sent as both a click and an event.
 */
public class Analytics {

    private static final String TAG = "YWA-Analytics";

    private static final boolean TRACE = false;

    // App space id
    private static final long SPACE_ID = 980778380;

    // MiniBrowser event names
    private static final String EVENT_SELECT_ACTION = "mbsdk_select_action";
    private static final String EVENT_CLOSE_COMPONENT = "mbsdk_close_component";

    // MiniBrowser event param type
    private static final String PARAM_TYPE_COMPONENT = "mb_cmpnt";

    // MiniBrowser event param value
    private static final String PARAM_VALUE_BROWSER = "browser";

    // MiniBrowser click action types
    private static final String VALUE_TYPE_SHARE = "share";
    private static final String VALUE_TYPE_BACK = "back";
    private static final String VALUE_TYPE_URL = "url";

    public static void logPageLoadEvent(String url) {
        logEvent(EVENT_SELECT_ACTION, VALUE_TYPE_URL, url);
    }

    public static void logHistoryBackEvent() {
        // An empty url is skipped by logEvent, so the back click carries only its type.
        logEvent(EVENT_SELECT_ACTION, VALUE_TYPE_BACK, "");
    }

    public static void logCloseComponentEvent() {
        // Empty type and url leave the click params empty. The close event carries the component
        // param instead.
        logEvent(EVENT_CLOSE_COMPONENT, "", "");
    }

    public static void logShareEvent() {
        logEvent(EVENT_SELECT_ACTION, VALUE_TYPE_SHARE, "");
    }

    public static void logScreenView(String eventName, boolean fromUserInteraction) {
        YSNSnoopy.getInstance().logScreenView(eventName, fromUserInteraction, YSNSnoopy.YSNReasonCode.USER_ANALYTICS);
    }

    /**
     * Logs a click and an event
     *
     * @param event name of the event to log
     * @param type click action type, skipped when empty
     * @param url url of the click, skipped when empty
     */
    private static void logEvent(String event, String type, String url) {

        // event params
        EventParams params = new EventParams();

        // close events carry the component
        if (event.equals(EVENT_CLOSE_COMPONENT)) {
            params.addToStore(PARAM_TYPE_COMPONENT, PARAM_VALUE_BROWSER);
        }

        // click params
        EventParams clickParams = new EventParams();

        // action
        if (type != null && !type.equals("")) {
            clickParams.addToStore("type", type);
        }
        if (url != null && !url.equals("")) {
            clickParams.addToStore("url", url);
        }

        // The click is logged before the event. Both get the same params object, so the component
        // param on close reaches both records.
        YSNSnoopy.getInstance().logClick(SPACE_ID, params, clickParams);
        YSNSnoopy.getInstance().logEvent(event, SPACE_ID, true, params,
                YSNSnoopy.YSNReasonCode.USER_ANALYTICS);
    }

}
