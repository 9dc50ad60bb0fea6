/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps whichever
 * handler was the default before. On an uncaught exception it logs it, asks the YCrashReportSender
 * to queue a report, and then hands the same thread and throwable to the kept handler, if any, so
 * the usual crash handling still runs.
 */
package com.yahoo.mobile.client.share.crashmanager;

import com.yahoo.mobile.client.crashmanager.utils.Log;

/**
 * A YCrashExceptionHandler is installed as the default
 * UncaughtExceptionHandler. It hands uncaught Java exceptions to a
 * YCrashReportSender and then passes them on to the previously
 * installed default handler.
 */
class YCrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final YCrashReportSender mReportSender;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private YCrashExceptionHandler(final YCrashReportSender reportSender) {
        mReportSender = reportSender;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private boolean isDefaultHandler() {
        return mDefaultHandler instanceof YCrashExceptionHandler;
    }

    /**
     * If the current default is already one of these handlers, nothing is installed, so a repeated
     * init does not wrap one instance in another and queue each crash twice.
     */
    static void init(final YCrashReportSender reportSender) {
        final YCrashExceptionHandler handler = new YCrashExceptionHandler(reportSender);
        if (!handler.isDefaultHandler())
            Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable th) {
        Log.exception(th, "caught by YCrashExceptionHandler");
        // Any Throwable from queuing is caught so the previous handler is still reached.
        try {
            mReportSender.queueUncaughtException(thread, th);
        } catch (final Throwable t) {
            Log.exception(t, "in YCrashExceptionHandler while handling uncaught exception");
        }
        if (mDefaultHandler != null) {
            Log.info("YCrashExceptionHandler re-raising exception");
            mDefaultHandler.uncaughtException(thread, th);
        }
    }
}
