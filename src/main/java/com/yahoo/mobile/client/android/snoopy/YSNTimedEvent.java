package com.yahoo.mobile.client.android.snoopy;

import android.os.SystemClock;

import java.util.Map;

/**
 * The start or end of a timed event. A start keeps the time start() was called, so the matching
 * end can tell how long it took.
 */
class YSNTimedEvent extends YSNEvent {

    long mStartTime;

    YSNTimedEvent(YSNSnoopy.YSNEventType eventType, String name, long spaceid, Map<String, Object> params,
                  boolean fromUserAction, String containerType, String containerState, String sdkName, long seqId) {
        super(eventType, name, spaceid, params, null);
    }

    void start() {
        mStartTime = SystemClock.elapsedRealtime();
    }
}
