/*
 * Stand-in for the Flurry SDK's report type ErrorLog (the SDK is not served): FlurryAnalyticsSessionReportDataHolder
 * names it only as an element type of the lists and maps it holds, so it has no members.
 */
package com.flurry.android.impl.analytics.report;

public class ErrorLog {
}
