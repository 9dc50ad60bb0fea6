/*
 * Turns a crash into the multipart form that is uploaded: an uncaught or handled exception in this
 * run, or a native dump left by an earlier run. Exception reports gather their details from the
 * live context and breadcrumbs through exceptionBuilder. Dump reports read the breadcrumbs and
 * context from the files stored beside the dump, because that run is gone. Both paths end in
 * toForm, which turns each non-null public field of the report info into a text part and then adds
 * the user name, tags and build id.
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.app.Application;

import com.yahoo.mobile.client.crashmanager.utils.BuildIdLoader;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.MultiPartForm;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Builds the upload form of a report: one text part for each field of the {@link YCrashReportInfo}
 * that holds a value, named after the field, plus the user's name, tags and the build id where
 * they are known. Each method returns null when no report can be built.
 */
class YCrashReportBuilder {
    /**
     * Every text part gets this type; values pass through Util.toUtf8 first so that the bytes
     * match the declared charset.
     */
    private static final String TEXT_TYPE = "text/plain; charset=utf-8";

    private final Application mApp;
    private final YCrashManagerConfig.FrozenConfig mConfig;
    private final YCrashContext mContext;
    private final YCrashBreadcrumbs mBreadcrumbs;

    YCrashReportBuilder(Application app, YCrashManagerConfig.FrozenConfig config, YCrashContext context,
                        YCrashBreadcrumbs breadcrumbs) {
        mApp = app;
        mConfig = config;
        mContext = context;
        mBreadcrumbs = breadcrumbs;
    }

    /**
     * Built while the crash is happening, so the context and breadcrumbs are as they stood at that
     * moment.
     */
    MultiPartForm uncaughtExceptionReport(Thread thread, Throwable t) {
        return toForm(exceptionBuilder(thread, t).build());
    }

    /**
     * Reports on the calling thread, since a handled exception has no dying thread; otherwise the
     * same as a crash report, plus the silent flag.
     */
    MultiPartForm silentExceptionReport(Throwable t) {
        return toForm(exceptionBuilder(Thread.currentThread(), t).addReportIsSilent(true).build());
    }

    /** A report of a native crash of an earlier run, from its dump and the companion files. */
    MultiPartForm minidumpReport(File minidump) {
        // The dump is compressed first; when it cannot be read or compressed, no report is built
        // at all, so a dump report never goes out without its dump.
        byte[] dump = Util.gzipDeflate(minidump);
        if (dump == null) {
            return null;
        }
        // Breadcrumbs come from the file saved with the dump, not from mBreadcrumbs, which hold
        // only this run's trail.
        YCrashReportInfo.Builder builder = YCrashReportInfo.minidumpBuilder(mApp, minidump)
                .addBreadcrumbLog(YCrashReportUtil.getBreadcrumbLog(minidump))
                .addVersion(YCrashReportUtil.getPackageInfo(mApp))
                .addBuildConfigDetails()
                .addOsBuildDetails();
        YCrashContext.ContextInfo contextInfo = YCrashReportUtil.getContextInfo(minidump);
        // The context file may be missing; the report is still built without it.
        if (contextInfo != null) {
            builder.addContextInfo(contextInfo);
        }
        MultiPartForm form = toForm(builder.build());
        if (form != null) {
            // The dump is appended after all text parts; a file "x.dmp" is sent as "x.dmp.gz".
            form.appendPart("minidump", dump, "application/x-gzip", minidump.getName() + ".gz");
        }
        return form;
    }

    private YCrashReportInfo.Builder exceptionBuilder(Thread thread, Throwable t) {
        // Read once so that the context part and the logcat step use the same process id.
        YCrashContext.ContextInfo contextInfo = mContext.getContextInfo();
        return YCrashReportInfo.exceptionBuilder(mApp, t)
                .addContextInfo(contextInfo)
                .addThreadDetails(thread)
                .addLogCat(contextInfo.appProcessId)
                .addApplicationLog()
                .addBreadcrumbLog(mBreadcrumbs.toString())
                .addVersion(YCrashReportUtil.getPackageInfo(mApp))
                .addBuildConfigDetails()
                .addConfigurationDetails()
                .addExtraPackageInfo()
                .addGooglePlayServicesAvailability()
                .addOsBuildDetails()
                .addOptionalDetails(mConfig);
    }

    /**
     * Part names are the report info's public field names, and null fields are left out; any field
     * that reflection cannot read drops the whole form.
     */
    private MultiPartForm toForm(YCrashReportInfo info) {
        MultiPartForm form = new MultiPartForm();
        try {
            for (Field field : YCrashReportInfo.class.getFields()) {
                Object value = field.get(info);
                if (value != null) {
                    form.appendPart(field.getName(), Util.toUtf8(value.toString()), TEXT_TYPE);
                }
            }
        } catch (IllegalAccessException e) {
            Log.exception(e, "in YCrashReportBuilder.toForm");
            return null;
        }
        appendText(form, "username", YCrashReportUtil.getUsername(mApp));
        // appendText skips null values, so a missing user name, tag list or build id leaves no
        // part rather than an empty one.
        appendText(form, "tags", Util.toJsonString(YCrashReportUtil.getTags(mApp)));
        appendText(form, "buildId", BuildIdLoader.getBuildId(mApp));
        return form;
    }

    private static void appendText(MultiPartForm form, String name, String value) {
        if (value != null) {
            form.appendPart(name, Util.toUtf8(value), TEXT_TYPE);
        }
    }
}
