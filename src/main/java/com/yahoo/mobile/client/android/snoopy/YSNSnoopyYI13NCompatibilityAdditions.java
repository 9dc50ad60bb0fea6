/*
 * Declares pass-through YI13N calls: click logging with page and click maps, telemetry logging,
 * and direct events with a sampling percentage and an optional server URL.
 */
package com.yahoo.mobile.client.android.snoopy;

import java.util.Map;

/**
 * The YI13N calls that Snoopy passes straight on.
 */
public interface YSNSnoopyYI13NCompatibilityAdditions {

    void logClick(long spaceid, Map<String, Object> pageParams, Map<String, Object> clickInfo);

    void logTelemetry(YSNSnoopy.YSNTelemetryEventType type, String info);

    void logDirectEvent(String eventName, Map<String, Object> eventParams, int samplingPercentage);

    void logDirectEvent(String eventName, Map<String, Object> eventParams, int samplingPercentage, String serverUrl);
}
