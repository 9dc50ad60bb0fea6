/*
 * Holds the data for one analytics session report as a plain mutable bean: callers fill it through
 * setters and read it back through getters, with no validation, no derived values and no ordering
 * between calls. Primitive fields start at -1 until set, except screen orientation, which starts
 * at 0, and the event-log flag, which starts false. Maps, lists, the location and the birth date
 * are held by reference, so later changes to a passed collection show through the matching getter.
 */
package com.flurry.android.impl.analytics.report;

import android.location.Location;

import java.util.List;
import java.util.Map;

public class FlurryAnalyticsSessionReportDataHolder {

    private String mVersion;
    /**
     * Start time, length and pause time begin at -1, so a getter called before its setter returns
     * -1 rather than 0.
     */
    private long mSessionStartTime = -1L;
    private long mSessionLength = -1L;
    private long mPauseTime = -1L;
    /**
     * Keyed by property name, and null until setSessionProperties runs; no empty map is created
     * here.
     */
    private Map<String, String> mSessionProperties;
    private String mSessionOrigin;
    private String mDeepLink;
    private Map<String, String> mSessionPropertyParams;
    private String mLocale;
    private String mTimeZone;
    /**
     * Network status starts at -1, but screen orientation starts at 0, so an unset orientation
     * reads the same as one explicitly set to 0.
     */
    private int mNetworkStatus = -1;
    private int mScreenOrientation = 0;
    private String mUserId;
    private Location mLocation;
    private int mPageViewCount = -1;
    /**
     * Stored as a byte with -1 as its start value; birth date, by contrast, is a boxed Long and
     * stays null until set.
     */
    private byte mGender = -1;
    private Long mBirthDate;
    /**
     * Event counts are keyed by String and kept apart from the event list below; nothing here
     * keeps the two consistent.
     */
    private Map<String, EventCount> mEventCounts;
    private List<EventLog> mEvents;
    /**
     * Starts false and changes only through setEventLogComplete.
     */
    private boolean mEventLogComplete = false;
    /**
     * Starts at -1 and is set on its own, so it is not kept equal to the size of mErrors.
     */
    private int mErrorCount = -1;
    private List<ErrorLog> mErrors;

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String aVersion) {
        mVersion = aVersion;
    }

    public long getSessionStartTime() {
        return mSessionStartTime;
    }

    public void setSessionStartTime(long aSessionStartTime) {
        mSessionStartTime = aSessionStartTime;
    }

    public long getSessionLength() {
        return mSessionLength;
    }

    public void setSessionLength(long aSessionLength) {
        mSessionLength = aSessionLength;
    }

    public long getPauseTime() {
        return mPauseTime;
    }

    public void setPauseTime(long aPauseTime) {
        mPauseTime = aPauseTime;
    }

    public Map<String, String> getSessionProperties() {
        return mSessionProperties;
    }

    /**
     * Stores the caller's map itself, not a copy, so the caller and this holder share one map.
     */
    public void setSessionProperties(Map<String, String> aSessionProperties) {
        mSessionProperties = aSessionProperties;
    }

    public String getSessionOrigin() {
        return mSessionOrigin;
    }

    public void setSessionOrigin(String aSessionOrigin) {
        mSessionOrigin = aSessionOrigin;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public void setDeepLink(String aDeepLink) {
        mDeepLink = aDeepLink;
    }

    public Map<String, String> getSessionPropertyParams() {
        return mSessionPropertyParams;
    }

    public void setSessionPropertyParams(Map<String, String> aSessionPropertyParams) {
        mSessionPropertyParams = aSessionPropertyParams;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String aLocale) {
        mLocale = aLocale;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String aTimeZone) {
        mTimeZone = aTimeZone;
    }

    public int getNetworkStatus() {
        return mNetworkStatus;
    }

    public void setNetworkStatus(int aNetworkStatus) {
        mNetworkStatus = aNetworkStatus;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    public void setScreenOrientation(int orientation) {
        mScreenOrientation = orientation;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String aUserId) {
        mUserId = aUserId;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location aLocation) {
        mLocation = aLocation;
    }

    public int getPageViewCount() {
        return mPageViewCount;
    }

    public void setPageViewCount(int aPageViewCount) {
        mPageViewCount = aPageViewCount;
    }

    public byte getGender() {
        return mGender;
    }

    public void setGender(byte aGender) {
        mGender = aGender;
    }

    public Long getBirthDate() {
        return mBirthDate;
    }

    public void setBirthDate(Long aBirthDate) {
        mBirthDate = aBirthDate;
    }

    public Map<String, EventCount> getEventCounts() {
        return mEventCounts;
    }

    public void setEventCounts(Map<String, EventCount> aEventCounts) {
        mEventCounts = aEventCounts;
    }

    public List<EventLog> getEvents() {
        return mEvents;
    }

    /**
     * Stores the given list reference; passing null clears the events back to their initial state.
     */
    public void setEvents(List<EventLog> aEvents) {
        mEvents = aEvents;
    }

    /**
     * Uses a get prefix rather than is, so callers must use getEventLogComplete to read this
     * boolean.
     */
    public boolean getEventLogComplete() {
        return mEventLogComplete;
    }

    public void setEventLogComplete(boolean aEventLogComplete) {
        mEventLogComplete = aEventLogComplete;
    }

    public int getErrorCount() {
        return mErrorCount;
    }

    public void setErrorCount(int aErrorCount) {
        mErrorCount = aErrorCount;
    }

    public List<ErrorLog> getErrors() {
        return mErrors;
    }

    /**
     * Like the other setters, stores the given list by reference and never touches mErrorCount.
     */
    public void setErrors(List<ErrorLog> aErrors) {
        mErrors = aErrors;
    }
}
