package com.yahoo.mobile.client.share.crashmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;

import com.yahoo.mobile.client.crashmanager.collectors.PackageManagerCollector;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility methods for reading, naming, and deleting crash report and crash report metadata files.
 */
class YCrashReportUtil {
    /**
     * All state in this class is kept in this one private preferences file, under the keys below.
     */
    private static final String PREFERENCES_NAME = "YCrashManagerPrefs";
    private static final String PREF_USERNAME = "Username";
    private static final String PREF_TAGS = "Tags";
    private static final String PREF_LAST_VERSION_CODE = "LastVersionCode";
    private static final String PREF_LAST_CRASH_SENT = "LastCrashSentTime";
    private static final String PREF_CRASH_SENT_COUNT = "CrashesSentCount";
    private static final String PREF_CRASH_SENT_EPOCH = "CrashesSentEpoch";
    private static final String PREF_HX_SENT_COUNT = "HandledExceptionSentCount";
    private static final String PREF_HX_SENT_EPOCH = "HandledExceptionSentEpoch";

    private static final String HX_SUFFIX = "-hx";
    private static final String MINIDUMP_SUFFIX = ".dmp";
    private static final String YCMB_SUFFIX = ".ycmb";
    private static final String YCRASHREPORT_SUFFIX = ".ycrashreport";
    private static final String YCTX_SUFFIX = ".yctx";
    private static final String YTMP_SUFFIX = ".ytmp";

    // the keys (ie, the numeric part of the filenames) of the .ycrashreport files should all be numeric
    private static final Pattern YCRASHREPORT_PATTERN = Pattern.compile("^([0-9]+)(?:\\Q" + HX_SUFFIX + "\\E)?\\Q" + YCRASHREPORT_SUFFIX + "\\E$");
    // the key=pid for the .ytmp files should be numeric
    private static final String sTempPrefix = "ycm-" + android.os.Process.myPid() + "-";
    /**
     * Matches temp files from any process id, not only this process's sTempPrefix, so
     * deleteStaleFiles also ages out files left by earlier processes.
     */
    private static final Pattern YTMP_PATTERN = Pattern.compile("^ycm-(?:\\d+)-.*\\Q" + YTMP_SUFFIX + "\\E$");

    private static final int MAX_USERNAME_LENGTH = 100;
    private static final int MAX_TAG_KEY_VALUES = 10;
    private static final int MAX_TAG_KEY_LENGTH = 20;
    private static final int MAX_TAG_VALUE_LENGTH = 200;

    /**
     * 86,400,000 fits in an int. Dividing epoch millis by it gives whole UTC days.
     */
    private static final int MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
    private static final int MILLIS_PER_HOUR = 60 * 60 * 1000;

    /**
     * Each cached value has its own loaded flag because null is a valid cached result (no tags, no
     * username, no package info). Without the flags, a null would force a new lookup on every
     * call.
     */
    private static Map<String, String> sTags;
    private static String sUsername;
    private static PackageInfo sPackageInfo;
    private static boolean sTagsIsLoaded = false;
    private static boolean sUsernameIsLoaded = false;
    private static boolean sPackageInfoIsLoaded = false;

    /**
     * Looked up once per process. A null result is cached too, so a failed lookup is not retried.
     */
    public static synchronized PackageInfo getPackageInfo(Context appContext) {
        if (!sPackageInfoIsLoaded) {
            sPackageInfo = PackageManagerCollector.getPackageInfo(appContext);
            sPackageInfoIsLoaded = true;
        }
        return sPackageInfo;
    }

    public static int getVersionCode(Context appContext) {
        final PackageInfo pi = getPackageInfo(appContext);
        // -1 means the version is unknown because package info could not be read.
        return (pi != null) ? pi.versionCode : -1;
    }

    /**
     * Reads the breadcrumbs from the .ycmb companion file for a given minidump.
     * @param minidumpFile a File instance pointing to the minidump.
     * @return a YCrashBreadcrumbs instance, or null if the companion file does not exist.
     */
    public static YCrashBreadcrumbs readBreadcrumbs(File minidumpFile) {
        // The companion name is the minidump path with the suffix appended, e.g. "x.dmp" becomes
        // "x.dmp.ycmb".
        File f = new File(minidumpFile.getPath() + YCMB_SUFFIX);
        if (f.exists()) {
            try {
                // FileNotFoundException can still occur if the file disappears between exists()
                // and opening. That case returns null silently; other runtime failures are logged
                // and also give null.
                return new YCrashBreadcrumbs(f);
            } catch (FileNotFoundException e) {
                // ignore
            } catch (RuntimeException e) {
                Log.exception(e, "while loading %s", f);
            }
        }
        return null;
    }

    /**
     * Reads the breadcrumbs from the .ycmb companion file for a given minidump.
     * @param minidumpFile a File instance pointing to the minidump.
     * @return a String, or null if the companion file does not exist.
     */
    public static String getBreadcrumbLog(File minidumpFile) {
        // Null both when the companion file is absent and when it fails to load.
        YCrashBreadcrumbs ycmb = readBreadcrumbs(minidumpFile);
        return (ycmb != null) ? ycmb.toString() : null;
    }

    /**
     * Reads the context from the .yctx companion file for a given minidump.
     * @param minidumpFile a File instance pointing to the minidump.
     * @return a YCrashContext instance, or null if the companion file does not exist.
     */
    public static YCrashContext readContext(File minidumpFile) {
        // Same naming as breadcrumbs: the minidump path with ".yctx" appended.
        File f = new File(minidumpFile.getPath() + YCTX_SUFFIX);
        if (f.exists()) {
            try {
                return new YCrashContext(f);
            } catch (FileNotFoundException e) {
                // ignore
            } catch (RuntimeException e) {
                Log.exception(e, "while loading %s", f);
            }
        }
        return null;
    }

    /**
     * Gets the ContextInfo from the .yctx companion file for a given minidump.
     * @param minidumpFile a File instance pointing to the minidump.
     * @return a ContextInfo instance, or null if the companion file does not exist.
     */
    public static YCrashContext.ContextInfo getContextInfo(File minidumpFile) {
        YCrashContext yctx = readContext(minidumpFile);
        return (yctx != null) ? yctx.getContextInfo() : null;
    }

    /**
     * Gets the tags from SharedPrefrences, read only once.
     * @param appContext - android Context
     * @return a Map containing the tags.
     */
    public static synchronized Map<String, String> getTags(Context appContext) {
        // Only the first call reads prefs. Later calls return the same map object until saveTags
        // clears the flag. The result may be null.
        if (!sTagsIsLoaded) {
            sTags = getTagsFromPrefs(appContext);
            sTagsIsLoaded = true;
        }
        return sTags;
    }

    // get the tags map from shared preferences
    private static Map<String, String> getTagsFromPrefs(Context appContext) {
        Map<String, String> rv = null;
        final SharedPreferences prefs = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final String tagString = prefs.getString(PREF_TAGS, null);
        if (tagString != null) {
            JSONObject jsonObj;
            try {
                // Unparsable stored JSON gives null, the same as having no stored tags.
                jsonObj = new JSONObject(tagString);
            } catch (JSONException e) {
                return rv;
            }
            rv = new HashMap<String, String>(MAX_TAG_KEY_VALUES);
            for (Iterator<String> iter = jsonObj.keys();iter.hasNext();) {
                String key = iter.next();
                // Keys are trimmed to 20 chars and values to 200 again on read. optString turns
                // non-string values into strings.
                rv.put(Util.trimString(key, MAX_TAG_KEY_LENGTH), Util.trimString(jsonObj.optString(key), MAX_TAG_VALUE_LENGTH));
                // Stops at 10 entries. Which 10 depends on the JSON key iteration order.
                if (rv.size() >= MAX_TAG_KEY_VALUES) {
                    break;
                }
            }
        }
        return rv;
    }

    /**
     * Sets shared preference for tags
     * @param appContext - android Context
     * @param tags Map containing tags to set as shared preferences
     */
    public static synchronized void saveTags(Context appContext, Map<String, String> tags) {
        // saveTagsToPrefs uses apply(), which updates the in-memory preferences at once. So the
        // reload triggered by clearing the flag sees the new tags before they reach disk.
        saveTagsToPrefs(appContext, tags);
        // invalidate our local copy, we'll regenerate it next time it's called
        sTagsIsLoaded = false;
    }

    // save the tags map in shared preferences
    private static void saveTagsToPrefs(Context appContext, Map<String, String> tags) {
        JSONObject jsonObj = new JSONObject();
        if (tags != null) {
            for (Map.Entry<String, String> entry : tags.entrySet()) {
                String key = Util.trimString(entry.getKey(), MAX_TAG_KEY_LENGTH);
                String value = Util.trimString(entry.getValue(), MAX_TAG_VALUE_LENGTH);
                // Entries whose key or value is empty after trimming are dropped, not stored.
                if (Util.isEmpty(key) || Util.isEmpty(value)) {
                    continue;
                }
                try {
                    jsonObj.put(key, value);
                } catch (JSONException e) {
                    // Ignore.
                }
                // At most 10 entries are stored. With more, the map's iteration order decides
                // which are kept.
                if (jsonObj.length() >= MAX_TAG_KEY_VALUES) {
                    break;
                }
            }
        }

        final SharedPreferences prefs = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final Editor edit = prefs.edit();
        // A null map, or one with no usable entries, removes the key. getTagsFromPrefs then
        // returns null rather than an empty map.
        if (jsonObj.length() == 0) {
            edit.remove(PREF_TAGS);
        } else {
            edit.putString(PREF_TAGS, jsonObj.toString());
        }
        edit.apply();
    }

    /**
     * Gets the username from SharedPrefrences, read only once.
     * @param appContext - android Context
     * @return username, Null if no username exists.
     */
    public static synchronized String getUsername(Context appContext) {
        // As with tags, a null username is cached until saveUsername clears the flag.
        if (!sUsernameIsLoaded) {
            sUsername = getUsernameFromPrefs(appContext);
            sUsernameIsLoaded = true;
        }
        return sUsername;
    }

    // get the username string from shared preferences
    private static String getUsernameFromPrefs(Context appContext) {
        final SharedPreferences prefs = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_USERNAME, null);
    }

    /**
     * Sets shared preference for username
     * @param appContext - android Context
     * @param username String containing the username
     */
    public static synchronized void saveUsername(Context appContext, String username) {
        saveUsernameToPrefs(appContext, username);
        // invalidate our local copy, we'll regenerate it next time it's called
        sUsernameIsLoaded = false;
    }

    // save the username string in shared preferences
    private static void saveUsernameToPrefs(Context appContext, String username) {
        final SharedPreferences prefs = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final Editor edit = prefs.edit();
        // A null or empty username removes the key. Otherwise the name is capped at 100 chars.
        if (Util.isEmpty(username)) {
            edit.remove(PREF_USERNAME);
        } else {
            edit.putString(PREF_USERNAME, Util.trimString(username, MAX_USERNAME_LENGTH));
        }
        edit.apply();
    }

    /**
     * Get the number of ms left before the next permitted send. (Minimiun time intervals between reports.)
     * @param appContext - android Context
     * @param uploadIntervalMillis a long indicating the minimum interval between reports, in milliseconds.
     * @return An elapsed time value, in milliseconds.
     */
    public static long sendDelayMillis(Context appContext, long uploadIntervalMillis) {
        final SharedPreferences prefs = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final long lastSentMillis = prefs.getLong(PREF_LAST_CRASH_SENT, 0);
        // A stored 0 (never sent) makes this difference huge, so the delay is 0.
        final long millisSinceSent = System.currentTimeMillis() - lastSentMillis;
        // Example: a 60,000 ms interval with the last send 20,000 ms ago gives 40,000. If the
        // stored time is later than the current clock, the difference is negative and the delay
        // exceeds the interval.
        return (millisSinceSent < uploadIntervalMillis) ? uploadIntervalMillis - millisSinceSent : 0;
    }

    /**
     * Updates the LAST_CRASH_SENT atribute in the Shared Preference
     * @param appContext - android context
     */
    @SuppressLint("CommitPrefEdits")
    public static void reportWillBeSent(Context appContext) {
        SharedPreferences prefs = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(PREF_LAST_CRASH_SENT, System.currentTimeMillis());
        // commit() writes synchronously, so the send time is on disk before this returns. Tags and
        // username use apply() instead.
        edit.commit();
    }

    /**
     * Increments the number of crash reports or handled exceptions sent today. (Sending limits per day.)
     */
    @SuppressLint("CommitPrefEdits")
    public static void incrementReportsSentTodayCount(Context appContext, boolean isHandledException) {
        final String prefSentCount = isHandledException ? PREF_HX_SENT_COUNT : PREF_CRASH_SENT_COUNT;
        final String epochKey = isHandledException ? PREF_HX_SENT_EPOCH : PREF_CRASH_SENT_EPOCH;
        final SharedPreferences prefs = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final long lastEpoch = prefs.getLong(epochKey, 0);
        // Example: 1,000,000,000,000 ms / 86,400,000 is day 11574. The count restarts whenever
        // this day number changes.
        final long currentEpoch = System.currentTimeMillis() / MILLIS_PER_DAY;
        // A count stored on an earlier day is discarded, so the first send of a new day stores 1.
        final int count = (lastEpoch == currentEpoch) ? prefs.getInt(prefSentCount, 0) : 0;
        final Editor editor = prefs.edit();
        editor.putInt(prefSentCount, count + 1);
        editor.putLong(epochKey, currentEpoch);
        // Synchronous for the same reason as reportWillBeSent.
        editor.commit();
    }

    /**
     * Gets the number of crash reports or handled exceptions sent today.
     */
    public static int getReportsSentTodayCount(Context appContext, boolean isHandledException) {
        final String prefSentCount = isHandledException ? PREF_HX_SENT_COUNT : PREF_CRASH_SENT_COUNT;
        final String epochKey = isHandledException ? PREF_HX_SENT_EPOCH : PREF_CRASH_SENT_EPOCH;
        final SharedPreferences prefs = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final long lastEpoch = prefs.getLong(epochKey, 0);
        final long currentEpoch = System.currentTimeMillis() / MILLIS_PER_DAY;
        // Reports 0 for a new day without writing anything. The stored count stays as it was until
        // the next increment resets it.
        final int count = (lastEpoch == currentEpoch) ? prefs.getInt(prefSentCount, 0) : 0;
        return count;
    }

    /**
     * Generates a filename for a new report file
     * @param isHandledException - a boolean indicating if the report is for a handled exception
     * @return a filename of the form [timestamp msec].ycrashreport
     */
    public static String reportFilename(boolean isHandledException) {
        Calendar now = new GregorianCalendar();
        long timestamp = now.getTimeInMillis();
        // Gives e.g. "1234567890123.ycrashreport" or "1234567890123-hx.ycrashreport".
        // isHandledException relies on "-hx" sitting directly before the extension.
        return isHandledException ? (timestamp + HX_SUFFIX + YCRASHREPORT_SUFFIX) : (timestamp + YCRASHREPORT_SUFFIX);
    }

    /**
     * Check if the given filename is for a handled exception.
     *
     * @param name the filename
     * @return true if the given filename is for a handled exception
     */
    public static boolean isHandledException(String name) {
        // name must be non-null.
        return name.endsWith(HX_SUFFIX + YCRASHREPORT_SUFFIX);
    }

    /**
     * Deletes older files, if necessary, to ensure that <= numReportsToKeep .ycrashreport files
     * are left on disk. Deletes the oldest reports first. (Files are ordered by epoch timestamp.)
     *
     * @param numCrashReportsToKeep                Maximum number of crash reports to keep
     * @param numHandledExceptionReportsToKeep     Maximum number of handled exception reports to keep
     */
    public static void pruneReportFiles(File reportDir, int numCrashReportsToKeep,
                                        int numHandledExceptionReportsToKeep) {
        String[] reportNames = Util.listDir(reportDir, YCRASHREPORT_SUFFIX);
        // Sorted in ascending order, so deleteFiles removes entries from the front of each list.
        Arrays.sort(reportNames, numericStringComparator(YCRASHREPORT_PATTERN));
        List<String> crashNames = new ArrayList<String>(reportNames.length);
        List<String> hxNames = new ArrayList<String>(reportNames.length);
        for(String reportName : reportNames) {
            if(isHandledException(reportName)) {
                hxNames.add(reportName);
            } else {
                crashNames.add(reportName);
            }
        }
        // Crash reports and handled exceptions are capped separately, so handled exceptions never
        // push out crash reports.
        deleteFiles(reportDir, crashNames, numCrashReportsToKeep);
        deleteFiles(reportDir, hxNames, numHandledExceptionReportsToKeep);
    }

    /**
     * Get a temp file to write the crash report to.
     * @param  reportDir - a File object indicating the crash report directory
     * @return the file where the crash report needs to be written.
     */
    public static File createTempFile(File reportDir) {
        File result;
        try {
            // The prefix carries this process's pid. createTempFile adds a unique part before
            // ".ytmp", which YTMP_PATTERN matches. Gives null on I/O failure, so callers must
            // handle null.
            result = File.createTempFile(sTempPrefix, YTMP_SUFFIX, reportDir);
        } catch (IOException e) {
            Log.exception(e, "in YCrashReportUtil.createReportTempFile");
            result = null;
        }
        return result;
    }

    private static void deleteStaleFilesWithSuffix(File reportDir, String suffix) {
        for (String name : Util.listDir(reportDir, suffix)) {
            String[] parts = Util.splitExt(name);
            // Companion names are the minidump path plus a suffix, so the stem without its last
            // extension names the minidump. If that minidump is gone, the companion is deleted.
            File fref = new File(reportDir, parts[0]);
            if (!fref.exists()) {
                deleteFile(new File(reportDir, name));
            }
        }
    }

    /**
     * Deletes stale .ycmb, .yctx and .ytmp files
     * @param reportDir - a File object indicating the crash report directory.
     */
    public static void deleteStaleFiles(File reportDir) {
        // a .ycmb file is stale if there's no corresponding .dmp file
        deleteStaleFilesWithSuffix(reportDir, YCMB_SUFFIX);

        // a .yctx file is stale if there's no corresponding .dmp file
        deleteStaleFilesWithSuffix(reportDir, YCTX_SUFFIX);

        // a .ytmp file is stale if it hasn't been modified for more than 1 hour
        long now = System.currentTimeMillis();
        for (String name : Util.listDir(reportDir, YTMP_PATTERN)) {
            File file = new File(reportDir, name);
            // A file modified within the last hour is kept. If the file has vanished,
            // lastModified() is 0 and the failed delete only logs a warning.
            if (now - file.lastModified() > MILLIS_PER_HOUR) {
                deleteFile(file);
            }
        }
    }

    // The list of files is ordered.  Deletes files until numToKeep files are left.
    private static void deleteFiles(File reportDir, List<String> names, int numToKeep) {
        final int numOnDisk = names.size();
        // If numToKeep is at least the list size, this is zero or negative and nothing is deleted.
        final int numToDelete = numOnDisk - numToKeep;
        for (int i = 0; i < numToDelete; i += 1) {
            deleteFile(new File(reportDir, names.get(i)));
        }
    }

    /**
     * Deletes a file
     * @param pathName - filename to be deleted
     */
    public static void deleteFile(String pathName) {
        deleteFile(new File(pathName));
    }

    /**
     * Deletes a file
     * @param file - File object to be deleted
     */
    public static void deleteFile(File file) {
        Log.debug("Deleting %s", file);
        // Failure is only logged, never thrown, so callers carry on.
        if (!file.delete()) {
            Log.warn("Deleting %s failed", file);
        }
    }

    /**
     * Deletes a minidump, breadcrubs log and context info log
     * @param minidumpFile - File object to be deleted
     */
    public static void deleteMinidump(File minidumpFile) {
        // The minidump is deleted first. If a companion delete then fails, deleteStaleFiles
        // removes the companion later, because its minidump no longer exists.
        deleteFile(minidumpFile);
        deleteFile(minidumpFile.getPath() + YCMB_SUFFIX);
        deleteFile(minidumpFile.getPath() + YCTX_SUFFIX);
    }

    /**
     * Lists all minidump filenames
     * @param reportDir - a File object indicating the crash report directory.
     */
    public static String[] listMinidumpNames(File reportDir) {
        return  Util.listDir(reportDir, MINIDUMP_SUFFIX);
    }

    /**
     * Lists all report filenames, handled exception filenames are ordered after crash report filenames.
     * @param reportDir - a File object indicating the report directory
     */
    public static String[] listReportNames(File reportDir) {
        String[] reportNames = Util.listDir(reportDir, YCRASHREPORT_SUFFIX);
        // Crash reports come first, then handled exceptions. Each group keeps the sorted order.
        Arrays.sort(reportNames, numericStringComparator(YCRASHREPORT_PATTERN));
        List<String> rv = new ArrayList<String>(reportNames.length);
        List<String> hxNames = new ArrayList<String>(reportNames.length);
        for(String reportName : reportNames) {
            if(isHandledException(reportName)) {
                hxNames.add(reportName);
            } else {
                rv.add(reportName);
            }
        }
        rv.addAll(hxNames);

        // The list has exactly as many entries as reportNames, so toArray fills and returns that
        // same array.
        return rv.toArray(reportNames);
    }

    private static Comparator<String> numericStringComparator(final Pattern pattern) {
        return new Comparator<String>() {
            public int compare(String a, String b) {
                Matcher matcherA = pattern.matcher(a);
                Matcher matcherB = pattern.matcher(b);
                // Falls back to plain string order when either name doesn't match or its number
                // doesn't fit in a long.
                if (matcherA.matches() && matcherB.matches()) {
                    try {
                        Long nA = Long.valueOf(matcherA.group(1));
                        Long nB = Long.valueOf(matcherB.group(1));
                        return nA.compareTo(nB);
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                }
                return a.compareTo(b);
            }
        };
    }
}
