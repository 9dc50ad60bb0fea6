/*
 * Forwards each event to Flurry as a flat map of strings, with the global parameters copied first
 * and then the event's own. The event type picks the Flurry call: a timed start, a timed end or a
 * plain event.
 */
package com.yahoo.mobile.client.android.snoopy;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the events to Flurry, with the global parameters and the event's own as strings. Timed
 * events become Flurry timed events.
 */
class YSNFlurryForwardingStore extends YSNEventStore {

    /**
     * Only the context and API key are used here, to initialise Flurry when the store is built.
     */
    YSNFlurryForwardingStore(Context context, String apiKey, YSNSnoopy.YSNLogLevel logLevel,
                             YSNSnoopy.YSNEnvironment environment, boolean pulseEnabled) {
        FlurryAgent.init(context, apiKey);
    }

    @Override
    int getValidReasonCodeForStore() {
        return YSNSnoopy.YSN_ALWAYS_FLURRY_REASON_CODE;
    }

    @Override
    void store(YSNEvent event) {
        Map<String, String> params = new HashMap<String, String>();
        for (Map.Entry<String, Object> e : mGlobalParams.entrySet()) {
            // String.valueOf writes a null value as the text "null" instead of dropping the key.
            params.put(e.getKey(), String.valueOf(e.getValue()));
        }
        if (event.mParams != null) {
            for (Map.Entry<String, Object> e : event.mParams.entrySet()) {
                // These are copied after the globals, so an event parameter replaces a global one
                // with the same key.
                params.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        if (event.mEventType == YSNSnoopy.YSNEventType.TIMED_START) {
            FlurryAgent.logEvent(event.mEventName, params, true);
        } else if (event.mEventType == YSNSnoopy.YSNEventType.TIMED_END) {
            FlurryAgent.endTimedEvent(event.mEventName, params);
        } else {
            FlurryAgent.logEvent(event.mEventName, params);
        }
    }
}
