package com.yahoo.mobile.client.android.snoopy;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Builds the events YSNSnoopy and the lifecycle generator hand to the stores. It observes both,
 * which tell it of each screen view and lifecycle event after the stores have it; it keeps nothing
 * from them.
 */
class YSNEventFactory implements Observer {

    private static final YSNEventFactory instance = new YSNEventFactory();

    static YSNEventFactory getInstance() {
        return instance;
    }

    YSNEvent generateEvent(YSNSnoopy.YSNEventType eventType, String name, long spaceid, Map<String, Object> params,
                           List<Map<String, String>> views, boolean fromUserAction, String containerType,
                           String containerState) {
        return generateEvent(eventType, name, spaceid, params, views, fromUserAction, containerType, containerState,
                null, 0);
    }

    YSNEvent generateEvent(YSNSnoopy.YSNEventType eventType, String name, long spaceid, Map<String, Object> params,
                           List<Map<String, String>> views, boolean fromUserAction, String containerType,
                           String containerState, String sdkName, long seqId) {
        return new YSNEvent(eventType, name, spaceid, params, views);
    }

    @Override
    public void update(Observable observable, Object event) {
    }
}
