/*
 * Gathers the data for one crash report into a mutable record of mostly string fields, filled
 * through a chained Builder. Each Builder add method stores the result of a static getter, and
 * each of those getters wraps one collector call. A RuntimeException (and a JSONException, where
 * one can be thrown) is logged and turned into null, so a failing collector leaves only its own
 * field empty and the rest of the report is still built. exceptionBuilder and minidumpBuilder
 * start the chain for Java exceptions and native minidumps. Callers may chain more add calls
 * before build(), which hands back the very record the Builder has been filling.
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;

import com.yahoo.mobile.client.crashmanager.collectors.ConfigurationCollector;
import com.yahoo.mobile.client.crashmanager.collectors.DeviceFeaturesCollector;
import com.yahoo.mobile.client.crashmanager.collectors.DisplayManagerCollector;
import com.yahoo.mobile.client.crashmanager.collectors.GooglePlayServicesCollector;
import com.yahoo.mobile.client.crashmanager.collectors.InstallationCollector;
import com.yahoo.mobile.client.crashmanager.collectors.LogCatCollector;
import com.yahoo.mobile.client.crashmanager.collectors.LogFileCollector;
import com.yahoo.mobile.client.crashmanager.collectors.PackageManagerCollector;
import com.yahoo.mobile.client.crashmanager.collectors.ProcFileCollector;
import com.yahoo.mobile.client.crashmanager.collectors.ReflectionCollector;
import com.yahoo.mobile.client.crashmanager.collectors.SettingsCollector;
import com.yahoo.mobile.client.crashmanager.collectors.StackTraceCollector;
import com.yahoo.mobile.client.crashmanager.collectors.ThreadCollector;
import com.yahoo.mobile.client.crashmanager.collectors.UsageCollector;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Crash report information, assembled through a {@link Builder}.
 *
 * For live collection of information for these reports, see {@link YCrashContext}.
 */
class YCrashReportInfo {

    // Raw format constants
    private static final String RAW_FORMAT_JAVA_STACKTRACE = "java_stacktrace_v2";
    /**
     * Exactly one of these two values is stored in reportFormat, chosen by which factory method
     * created the Builder.
     */
    private static final String RAW_FORMAT_MINIDUMP = "minidump";

    /**
     * Final and set once in the constructor, so a report can never change its raw format after
     * creation.
     */
    public final String reportFormat; // Which raw format this report holds
    public final String reportId;
    /**
     * Either the time the Builder was asked for it or a file's modification time, depending on
     * which addReportDate overload ran.
     */
    public String reportDate; // ISO 8601 format
    public String breadcrumbLog;
    public String applicationLog; // Application-collected logs
    public String logCat; // Android logs

    public String appStartDate; // ISO 8601 format
    public String appProcessId;
    /**
     * Kept as a JSON array rather than a string because the package collector produces JSON
     * directly.
     */
    public JSONArray extraPackageInfo;
    public String packageName;
    public String versionCode;
    public String versionName;

    public String installationId;
    public String buildConfigDetails;
    public String configurationDetails;
    public String displayDetails;
    public String environmentDetails; // Static getters of android.os.Environment
    public String osBuildBrand;
    public String osBuildDetails; // Constants of android.os.Build and Build.VERSION
    public String osBuildModel;
    public String osBuildProduct;
    public String osBuildVersion;
    /**
     * Every detail field below stays null unless its add method ran and its collector succeeded,
     * so null means either not requested or failed.
     */
    public String processStatusDetails; // Status that would be read from procfs
    public String systemFeatureDetails; // Device features
    public String systemSettingDetails; // System, Secure and Global settings
    public String googlePlayServicesAvailability; // Availability of Google Play services
    /**
     * Holds "true" or null and never "false"; see addReportIsSilent.
     */
    public String reportIsSilent;


    // Stack trace (for Java crashes)
    public String stackTraceDigest;
    public String stackTraceJson;

    // Thread information
    public String threadDetails;

    // Disk and memory usage
    public String diskFreeBytes;
    /**
     * Numeric stats are kept as decimal strings so a failed collection can be null instead of a
     * misleading 0.
     */
    public String diskTotalBytes;
    public String memoryTotalBytes;
    public String memoryUsedBytes;
    public String dropBoxDetails;


    /**
     * Private so that records are only created through Builder; each instance gets a fresh random
     * UUID as its report id.
     */
    private YCrashReportInfo(String reportFormat) {
        this.reportFormat = reportFormat;
        this.reportId = Util.getRandomUuidString();
    }

    /**
     * Java exception reports: the date is taken now, while the report is being assembled. Both
     * stack trace forms come from the same Throwable. Disk and memory stats are sampled at this
     * moment too. The returned Builder can take further add calls before build().
     */
    public static Builder exceptionBuilder(Context context, Throwable t) {
        return new Builder(context, RAW_FORMAT_JAVA_STACKTRACE)
                .addBasicInfo()
                .addReportDate()
                .addStackTraceJson(t)
                .addStackTraceDigest(t)
                .addDiskStats()
                .addMemoryStats();
    }

    /**
     * Native crash reports take their date from the minidump file's last-modified time, not from
     * the current time. File.lastModified returns 0 when the file is missing or unreadable, and
     * that 0 is passed on as the date. No stack trace or usage stats are added here.
     */
    public static Builder minidumpBuilder(Context context, File minidumpFile) {
        return new Builder(context, RAW_FORMAT_MINIDUMP)
                .addBasicInfo()
                .addReportDate(minidumpFile.lastModified());
    }

    /**
     * Looks up the app's BuildConfig by reflection from the context's package name; for package
     * "com.example.app" the class name tried is "com.example.app.BuildConfig". If no class has
     * that name, the lookup fails and the result is null.
     */
    public static String getBuildConfigDetails(Context context) {
        String result = null;
        try {
            String buildConfigClassName = context.getPackageName() + ".BuildConfig";
            Class<?> clazz = Class.forName(buildConfigClassName);
            // Reaching here means the class loaded; its constants are serialized by the reflection
            // collector.
            result = ReflectionCollector.collectConstants(clazz);
        } catch (ClassNotFoundException e) {
            Log.exception(e, "in YCrashReportInfo.getBuildConfigDetails");
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getBuildConfigDetails");
        }
        return result;
    }

    /**
     * Like every getter below, this returns null on failure rather than throwing, so crash
     * reporting keeps going.
     */
    @SuppressWarnings("WeakerAccess")
    public static String getConfigurationDetails(Context context) {
        String result = null;
        try {
            result = ConfigurationCollector.collectConfiguration(context);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getConfigurationDetails");
        }
        return result;
    }

    /**
     * Long.toString gives a plain decimal string, e.g. 1073741824 becomes "1073741824"; any
     * RuntimeException from the collector leaves the result null.
     */
    public static String getDiskFreeBytes() {
        String result = null;
        try {
            result = Long.toString(UsageCollector.getDiskFreeBytes());
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getDiskFreeBytes");
        }
        return result;
    }

    public static String getDiskTotalBytes() {
        String result = null;
        try {
            result = Long.toString(UsageCollector.getDiskTotalBytes());
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getDiskTotalBytes");
        }
        return result;
    }

    public static String getDisplayDetails(Context context) {
        String result = null;
        try {
            result = DisplayManagerCollector.collectDisplays(context);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getDisplayDetails");
        }
        return result;
    }

    @SuppressWarnings("WeakerAccess")
    public static String getEnvironmentDetails() {
        String result = null;
        try {
            // Reads Environment's static getters by reflection, not a fixed list, so the output
            // depends on the platform version.
            result = ReflectionCollector.collectStaticGetters(Environment.class);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getEnvironmentDetails");
        }
        return result;
    }

    /**
     * The package collector can throw JSONException while building the array; that is logged and
     * yields null, like runtime failures.
     */
    public static JSONArray getExtraPackageInfo(Context context) {
        JSONArray result = null;
        try {
            result = PackageManagerCollector.getExtraPackageJson(context);
        } catch (JSONException e) {
            Log.exception(e, "in YCrashReportInfo.getExtraPackageInfo");
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getExtraPackageInfo");
        }
        return result;
    }

    public static String getGooglePlayServicesAvailability(Context context) {
        String result = null;
        try {
            result = GooglePlayServicesCollector.collectAvailability(context);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getGooglePlayServicesAvailability");
        }
        return result;
    }

    public static String getInstallationId(Context context) {
        String result = null;
        try {
            result = InstallationCollector.installationId(context);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getInstallationId");
        }
        return result;
    }

    /**
     * Collects logcat output only for the given process id, which callers supply.
     */
    public static String getLogCat(int processId) {
        String result = null;
        try {
            result = LogCatCollector.collectLogCatForPid(processId);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getLogCat");
        }
        return result;
    }

    public static String getLogFile(Context context, String logKey) {
        String result = null;
        try {
            result = LogFileCollector.collectLogFile(context, logKey, 100);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getLogFile");
        }
        return result;
    }

    public static String getMemoryTotalBytes() {
        String result = null;
        try {
            result = Long.toString(UsageCollector.getMemoryTotalBytes());
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getMemoryTotalBytes");
        }
        return result;
    }

    public static String getMemoryUsedBytes() {
        String result = null;
        try {
            result = Long.toString(UsageCollector.getMemoryUsedBytes());
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getMemoryUsedBytes");
        }
        return result;
    }

    /**
     * Concatenates two reflection dumps: Build's constants, then Build.VERSION's constants
     * labelled "VERSION". No separator is added here, so any spacing comes from the collector's
     * output. If either call throws, the whole result is null.
     */
    public static String getOsBuildDetails() {
        String result = null;
        try {
            result = ReflectionCollector.collectConstants(Build.class)
                    + ReflectionCollector.collectConstants(Build.VERSION.class, "VERSION");
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getOsBuildDetails");
        }
        return result;
    }

    public static String getProcessStatusDetails() {
        String result = null;
        try {
            result = ProcFileCollector.collectStatus();
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getProcessStatusDetails");
        }
        return result;
    }

    public static String getStackTraceDigest(Throwable t) {
        String result = null;
        try {
            result = StackTraceCollector.collectStackTraceDigest(t);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getStackTraceDigest");
        }
        return result;
    }

    /**
     * Builds the structured stack trace and stores its string form. A JSONException during
     * building yields null, just as a runtime failure does.
     */
    public static String getStackTraceJson(Throwable t) {
        String result = null;
        try {
            result = StackTraceCollector.collectStackTraceJson(t).toString();
        } catch (JSONException e) {
            Log.exception(e, "in YCrashReportInfo.getStackTraceJson");
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getStackTraceJson");
        }
        return result;
    }

    @SuppressWarnings("WeakerAccess")
    public static String getSystemFeatureDetails(Context context) {
        String result = null;
        try {
            result = DeviceFeaturesCollector.getFeatures(context);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getSystemFeatureDetails");
        }
        return result;
    }

    @SuppressWarnings("WeakerAccess")
    public static String getSystemSettingDetails(Context context) {
        String result = null;
        try {
            // Joins the three settings groups under "System:", "Secure:" and "Global:" headers,
            // each on its own line. Null is passed as the second argument for the secure and
            // global groups. One throwing collector discards all three sections.
            result = "System:\n" + SettingsCollector.collectSystemSettings(context) + "\nSecure:\n" +
                    SettingsCollector.collectSecureSettings(context, null) + "\nGlobal:\n" +
                    SettingsCollector.collectGlobalSettings(context, null);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getSystemSettingDetails");
        }
        return result;
    }

    public static String getThreadDetails(Thread crashedThread) {
        String result = null;
        try {
            result = ThreadCollector.collect(crashedThread);
        } catch (RuntimeException e) {
            Log.exception(e, "in YCrashReportInfo.getThreadDetails");
        }
        return result;
    }

    /**
     * Holds the context used by the context-dependent getters and the single record being filled.
     * Each add method writes one or two fields and returns this for chaining. Calling an add
     * method again overwrites the earlier value.
     */
    static final class Builder {
        private final Context mContext;
        private final YCrashReportInfo mInfo;

        private Builder(Context context, String reportFormat) {
            mContext = context;
            mInfo = new YCrashReportInfo(reportFormat);
        }

        public Builder addAppProcessId(int processId) {
            mInfo.appProcessId = Integer.toString(processId);
            return this;
        }

        /**
         * Converts the epoch-millisecond start time to the same ISO 8601 form as the report date.
         */
        public Builder addAppStartDate(long millisSinceEpoch) {
            mInfo.appStartDate = Util.toIso8601String(millisSinceEpoch);
            return this;
        }

        public Builder addDiskStats() {
            mInfo.diskFreeBytes = getDiskFreeBytes();
            mInfo.diskTotalBytes = getDiskTotalBytes();
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public Builder addExtraPackageInfo() {
            mInfo.extraPackageInfo = getExtraPackageInfo(mContext);
            return this;
        }

        public Builder addGooglePlayServicesAvailability() {
            mInfo.googlePlayServicesAvailability = getGooglePlayServicesAvailability(mContext);
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public Builder addInstallationId() {
            mInfo.installationId = getInstallationId(mContext);
            return this;
        }

        public Builder addMemoryStats() {
            mInfo.memoryTotalBytes = getMemoryTotalBytes();
            mInfo.memoryUsedBytes = getMemoryUsedBytes();
            return this;
        }

        public Builder addOsBuild() {
            // Copied straight from Build constants with no try/catch, unlike the reflection-based
            // details.
            mInfo.osBuildBrand = Build.BRAND;
            mInfo.osBuildModel = Build.MODEL;
            mInfo.osBuildProduct = Build.PRODUCT;
            mInfo.osBuildVersion = Build.VERSION.RELEASE;
            return this;
        }

        public Builder addPackageName() {
            mInfo.packageName = mContext.getPackageName();
            return this;
        }

        public Builder addReportDate() {
            mInfo.reportDate = Util.toIso8601String(new Date());
            return this;
        }

        public Builder addReportDate(long millisSinceEpoch) {
            mInfo.reportDate = Util.toIso8601String(millisSinceEpoch);
            return this;
        }

        public Builder addReportIsSilent(boolean silentReport) {
            // False stores null rather than "false", so the field is either "true" or absent.
            mInfo.reportIsSilent = (silentReport ? "true" : null);
            return this;
        }

        public Builder addStackTraceDigest(Throwable t) {
            mInfo.stackTraceDigest = getStackTraceDigest(t);
            return this;
        }
        
        /**
         * A null PackageInfo leaves both version fields untouched instead of failing. versionCode
         * is converted to a decimal string.
         */
        public Builder addVersion(PackageInfo pInfo) {
            if (null != pInfo) {
                mInfo.versionCode = Integer.toString(pInfo.versionCode);
                mInfo.versionName = pInfo.versionName;
            }
            return this;
        }
        
        public Builder addApplicationLog(String logKey) {
            mInfo.applicationLog = getLogFile(mContext, logKey);
            return this;
        }

        /**
         * Passes a null key, leaving the collector to treat null its own way.
         */
        public Builder addApplicationLog() {
            return addApplicationLog(null);
        }

        @SuppressWarnings("WeakerAccess")
        public Builder addBreadcrumbLog(String breadcrumb) {
            // Stored as given, with no collector involved and no failure handling.
            mInfo.breadcrumbLog = breadcrumb;
            return this;
        }

        public Builder addBuildConfigDetails() {
            mInfo.buildConfigDetails = getBuildConfigDetails(mContext);
            return this;
        }

        public Builder addConfigurationDetails() {
            mInfo.configurationDetails = getConfigurationDetails(mContext);
            return this;
        }

        public Builder addDisplayDetails() {
            mInfo.displayDetails = getDisplayDetails(mContext);
            return this;
        }

        public Builder addEnvironmentDetails() {
            mInfo.environmentDetails = getEnvironmentDetails();
            return this;
        }

        public Builder addLogCat(int processId) {
            mInfo.logCat = getLogCat(processId);
            return this;
        }

        public Builder addOsBuildDetails() {
            mInfo.osBuildDetails = getOsBuildDetails();
            return this;
        }

        public Builder addProcessStatusDetails() {
            mInfo.processStatusDetails = getProcessStatusDetails();
            return this;
        }

        public Builder addStackTraceJson(Throwable t) {
            mInfo.stackTraceJson = getStackTraceJson(t);
            return this;
        }

        public Builder addSystemFeatureDetails() {
            mInfo.systemFeatureDetails = getSystemFeatureDetails(mContext);
            return this;
        }

        public Builder addSystemSettingDetails() {
            mInfo.systemSettingDetails = getSystemSettingDetails(mContext);
            return this;
        }

        public Builder addThreadDetails(Thread crashedThread) {
            mInfo.threadDetails = getThreadDetails(crashedThread);
            return this;
        }

        /**
         * Shared by both factory methods: installation id, the four OS build fields and the
         * package name.
         */
        public Builder addBasicInfo() {
            return addInstallationId().addOsBuild().addPackageName();
        }

        /**
         * contextInfo is dereferenced directly and must not be null. Start time and process id
         * come from the live crash context.
         */
        public Builder addContextInfo(YCrashContext.ContextInfo contextInfo) {
            addAppStartDate(contextInfo.appStartTime);
            addAppProcessId(contextInfo.appProcessId);
            return this;
        }

        /**
         * Each flag adds one detail section, independently of the others; sections whose flag is
         * false stay null. config must not be null.
         */
        public Builder addOptionalDetails(YCrashManagerConfig.FrozenConfig config) {
            if (config.includeDisplayDetails)
                addDisplayDetails();

            if (config.includeEnvironmentDetails)
                addEnvironmentDetails();

            if (config.includeProcessStatusDetails)
                addProcessStatusDetails();

            if (config.includeSystemFeatureDetails)
                addSystemFeatureDetails();

            if (config.includeSystemSettingDetails)
                addSystemSettingDetails();

            return this;
        }


        /**
         * Returns the same record the Builder fills, not a copy. Later add calls on this Builder
         * still change the record already returned.
         */
        public YCrashReportInfo build() {
            return mInfo;
        }
    }
}
