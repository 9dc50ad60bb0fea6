package com.yahoo.mobile.client.android.plus7;

/**
 * The build's constants, as the Android build writes them for this package; the crash reports
 * read them by reflection.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.yahoo.mobile.client.android.plus7";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
