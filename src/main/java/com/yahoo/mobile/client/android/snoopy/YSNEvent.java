/*
 * Carries one event's type, name, space ID, parameters and views in final fields that the stores
 * read directly; the constructor keeps the references it is given and checks none of them.
 */
package com.yahoo.mobile.client.android.snoopy;

import java.util.List;
import java.util.Map;

/**
 * One event on its way from YSNSnoopy to the stores.
 */
class YSNEvent {

    final YSNSnoopy.YSNEventType mEventType;
    final String mEventName;
    final long mSpaceId;
    /**
     * May be null; both stores check for that before merging.
     */
    final Map<String, Object> mParams;
    final List<Map<String, String>> mViews;

    YSNEvent(YSNSnoopy.YSNEventType eventType, String eventName, long spaceId, Map<String, Object> params,
             List<Map<String, String>> views) {
        mEventType = eventType;
        mEventName = eventName;
        mSpaceId = spaceId;
        mParams = params;
        mViews = views;
    }
}
