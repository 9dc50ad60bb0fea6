/*
 * Stores crash, minidump and handled-exception reports as files in a report directory and uploads
 * them one at a time from a single background scheduler thread. Each queue path checks the daily
 * cap, has the report builder produce a multipart body, writes it to a temp file that is renamed
 * once complete, and then prunes old files. start() first turns pending minidumps into reports and
 * deletes stale files before sending begins. The scheduled task picks the next eligible report,
 * waits out the shared delay, posts it and reschedules itself, while each HTTP result adjusts
 * mSendInterval and mThrottledCount to pace later attempts.
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.app.Application;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.MultiPartForm;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class YCrashReportSender {
    /**
     * Maximum number of unsent crash reports to have on disk.
     */
    private static final int MAX_CRASH_REPORTS_TO_KEEP = 3;

    /**
     * Maximum number of unsent handled exception reports to have on disk.
     */
    private static final int MAX_HANDLED_EXCEPTION_REPORTS_TO_KEEP = 2;

    /**
     * Maximum number of reports to send per day.
     */
    private static final int MAX_REPORTS_PER_DAY = 100;

    /** Interval before the next normal (un-throttled) attempt to send a report. */
    private static final int NORMAL_SEND_INTERVAL_MS = 10 * 1000; // 10 seconds

    /** Interval before the next throttled attempt to send a report. */
	private static final int THROTTLED_SEND_INTERVAL_MS = 60 * 1000; // 1 minute

	/** Maximum interval between send attempts. */
	private static final int MAXIMUM_SEND_INTERVAL_MS = 60 * 60 * 1000; // 1 hour

    /**
     * Used only as the connect timeout in postData.
     */
    private static final int CONNECTION_TIMEOUT_MS = 20 * 1000; // 20 seconds

    /** Throttled count at which crash reports are dropped instead of retried. */
    private static final int MAX_THROTTLED_COUNT = 3;

    private static final String USER_AGENT = "YCrashManager-Android/2.2.2";

    private final Application mApp;
    /**
     * Holds the minidumps, temp files and finished report files.
     */
    private final File mReportDir;
    /**
     * sendReport chooses between these two by whether the report name marks a handled exception.
     */
    private final URL mCrashReportURL, mExceptionReportURL;
    private final YCrashReportBuilder mReportBuilder;

    /**
     * Send tasks run only on this one thread, so they never overlap, and mSendInterval and
     * mThrottledCount are only read and written inside them.
     */
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    private Future<?> mFuture; // synchronize on 'this'

    /**
     * Reset to 10 s after a 2xx or 4xx, set to 60 s after a 429, and otherwise multiplied by 1.5
     * up to the one-hour cap.
     */
    private long mSendInterval = NORMAL_SEND_INTERVAL_MS;
    /**
     * Stays in 0..3: it is reset by a 2xx or 4xx and held at 3 once reached.
     */
    private int mThrottledCount = 0;

    public YCrashReportSender(Application app,
                             YCrashManagerConfig.FrozenConfig config,
                             YCrashReportBuilder reportBuilder)
    {
        mApp = app;
        mReportDir = config.reportDir;
        mCrashReportURL = config.crashesURL();
        mExceptionReportURL = config.exceptionsURL();
        // Both URLs are checked here, so every later send has a non-null target.
        if (mCrashReportURL == null) throw new NullPointerException("crashesURL is null");
        if (mExceptionReportURL == null) throw new NullPointerException("exceptionsURL is null");
        mReportBuilder = reportBuilder;
    }

    public void start() {
        // Minidumps are queued first so they become reports before pruning and the first send.
        new Thread() { // avoid blocking UI thread
            @Override
            public void run() {
                queuePendingMinidumps();
                deleteStaleFiles(); // pruning
                startSending();
            }
        }.start();
    }

    private void queuePendingMinidumps() {
        String[] minidumpNames = YCrashReportUtil.listMinidumpNames(mReportDir);
        for (String minidumpName : minidumpNames) {
            queueMinidump(new File(mReportDir, minidumpName));
        }
    }

    /**
     * The minidump is deleted whether or not a report was saved, so one found while the daily cap
     * is reached is dropped rather than kept.
     */
    private void queueMinidump(File minidump) {
        if (shouldQueueReport(false)) {
            MultiPartForm reportBody = mReportBuilder.minidumpReport(minidump);
            if (reportBody != null) {
                saveReportAndPrune(reportBody, false);
            }
        }
        YCrashReportUtil.deleteMinidump(minidump);
    }

    /**
     * New uncaught exception.
     */
    public void queueUncaughtException(Thread thread, Throwable e) {
        if (shouldQueueReport(false)) {
            // Any pending send is cancelled before the report is built, and sending is not
            // restarted here.
            cancelFuture();
            MultiPartForm reportBody = mReportBuilder.uncaughtExceptionReport(thread, e);
            if (reportBody != null) {
                saveReportAndPrune(reportBody, false);
            }
        }
    }

    /**
     * New handled exception.
     */
    public void queueSilentException(Throwable e) {
        if (shouldQueueReport(true)) {
            MultiPartForm reportBody = mReportBuilder.silentExceptionReport(e);
            if (reportBody != null) {
                saveReportAndPrune(reportBody, true);
                // Sending starts at once, but startSending adds no task if one is already pending
                // or running.
                startSending();
            }
        }
    }

    /**
     * Saving and pruning share the lock, so concurrent callers cannot prune while another report
     * is being written and renamed; pruning runs only after a successful save.
     */
    private synchronized void saveReportAndPrune(MultiPartForm reportBody, boolean isHandledException) {
        if (saveReport(reportBody, isHandledException)) {
            YCrashReportUtil.pruneReportFiles(mReportDir, MAX_CRASH_REPORTS_TO_KEEP, MAX_HANDLED_EXCEPTION_REPORTS_TO_KEEP);
        }
    }

    private void startSending() {
        startSendingImpl(0);
    }

    /**
     * Each run either sends now (delay 0) and, if more reports remain, reschedules after
     * mSendInterval, or reschedules after the remaining delay without sending; it stops when no
     * eligible report is left.
     */
    private void startSendingImpl(final long delayMs) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String reportName = getNextReportName();
                if (reportName != null) {
                    long delay = sendDelayMillis();
                    if (delay == 0) {
                        reportWillBeSent();
                        sendReport(reportName);
                        if (getNextReportName() != null) {
                            delay = mSendInterval;
                        }
                    }
                    if (delay > 0) {
                        Log.debug("Next send attempt in %s seconds", delay / 1000);
                        startSendingImpl(delay);
                    }
                }
            }
        };
        synchronized (this) {
            // A zero-delay request is ignored while a task is pending or running, so repeated
            // calls do not stack tasks. A positive delay comes from the running task itself, whose
            // own future is not yet done, so it always replaces mFuture.
            if (mFuture == null || mFuture.isDone() || delayMs > 0) {
                mFuture = mExecutor.schedule(r, delayMs, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * cancel(false) lets a send already in progress finish; a cancelled future reports isDone, so
     * a later startSending can schedule again.
     */
    private synchronized void cancelFuture() {
        if (mFuture != null) {
            mFuture.cancel(false);
        }
    }

    private boolean shouldQueueReport(boolean isHandledException) {
        // Crash reports and handled exceptions are counted against the cap separately.
        if (YCrashReportUtil.getReportsSentTodayCount(mApp, isHandledException) >= MAX_REPORTS_PER_DAY) {
            Log.info("Not queueing report - maximum per day reached");
            return false;
        } else {
            return true;
        }
    }

    private boolean shouldSendReport(String reportName) {
        boolean isHandledException = YCrashReportUtil.isHandledException(reportName);
        return (YCrashReportUtil.getReportsSentTodayCount(mApp, isHandledException) < MAX_REPORTS_PER_DAY);
    }

    private void didSendReport(String reportName) {
        boolean isHandledException = YCrashReportUtil.isHandledException(reportName);
        YCrashReportUtil.incrementReportsSentTodayCount(mApp, isHandledException);
    }

    /**
     * Returns the first listed report whose type is still under its daily cap, or null when none
     * is, which ends the send chain.
     */
    private String getNextReportName() {
        for (String reportName : YCrashReportUtil.listReportNames(mReportDir)) {
            if (shouldSendReport(reportName)) {
                return reportName;
            }
        }
        return null;
    }

    private long sendDelayMillis() {
        return YCrashReportUtil.sendDelayMillis(mApp, mSendInterval);
    }

    private void reportWillBeSent() {
        YCrashReportUtil.reportWillBeSent(mApp);
    }

    private void deleteReport(String reportName) {
        YCrashReportUtil.deleteFile(new File(mReportDir, reportName));
    }

    private void deleteStaleFiles() {
        YCrashReportUtil.deleteStaleFiles(mReportDir);
    }

    private boolean saveReport(MultiPartForm reportBody, boolean isHandledException) {
        boolean success = false;
        if (reportBody != null) {
            // Returns false for a null body or when no temp file can be created.
            File tmpFile = YCrashReportUtil.createTempFile(mReportDir);
            if (tmpFile != null) {
                DataOutputStream out = null;
                try {
                    out = new DataOutputStream(new FileOutputStream(tmpFile));
                    // File layout is the int length, then the modified-UTF content type, then the
                    // body. sendReport reads them back in that order. The epilogue goes on first, so
                    // the stored length counts every byte of the body that writeTo writes.
                    reportBody.appendEpilogue();
                    out.writeInt(reportBody.contentLength());
                    out.writeUTF(reportBody.contentType());
                    reportBody.writeTo(out);
                    reportBody.close();
                    out.close();
                    // Now that it has been successfully saved without error, rename
                    // the file to its final report name.
                    File destFile = new File(mReportDir, YCrashReportUtil.reportFilename(isHandledException));
                    // Only a fully written file is renamed, so a partly written body never carries
                    // a report name.
                    success = tmpFile.renameTo(destFile);
                    if (!success) {
                        throw new IOException("Renaming " + tmpFile + " to " + destFile + " failed");
                    }
                    Log.info("Wrote %s (%s bytes)", destFile, destFile.length());
                } catch (IOException e) {
                    Log.exception(e, "in YCrashReportSender.saveReport");
                } finally {
                    Util.safeClose(reportBody);
                    Util.safeClose(out);
                    if (!success) {
                        // Any failure, including a failed rename, removes the temp file.
                        tmpFile.delete();
                    }
                }
            }
        }
        return success;
    }

    /**
     * Returns null for a missing file; sendReport then returns without deleting or counting
     * anything.
     */
    private FileInputStream openReport(String reportName) {
        try {
            return new FileInputStream(new File(mReportDir, reportName));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private void sendReport(String reportName) {
        Log.info("Uploading %s", reportName);
        FileInputStream fin = null;
        try {
            fin = openReport(reportName);
            if (fin == null) {
                return;
            }
            final Response resp;
            final boolean isHandledException;
            try {
                DataInputStream reportStream = new DataInputStream(fin);
                int contentLength = reportStream.readInt();
                String contentType = reportStream.readUTF();
                isHandledException = YCrashReportUtil.isHandledException(reportName);
                final URL reportURL = isHandledException ? mExceptionReportURL : mCrashReportURL;
                Log.debug("ReportURL is %s", reportURL);
                resp = postData(reportURL, contentLength, contentType, reportStream);
                Log.info("Uploaded %s code=%s response=%s", reportName, resp.code, resp.text);
            } catch (IOException e) {
                // An IOException here comes from reading the stored header or streaming the body,
                // and the report is deleted rather than retried.
                Log.exception(e, "in YCrashReportSender.sendReport(\"%s\")", reportName);
                deleteReport(reportName);
                return;
            }
            // After a 429 the interval becomes 60 s. Handled exceptions are deleted on their first
            // 429, and crash reports only once the count reaches 3, so that 429 and every later
            // consecutive one deletes the report.
            if (resp.is429()) {
                mSendInterval = THROTTLED_SEND_INTERVAL_MS;
                ++mThrottledCount;
                if (mThrottledCount >= MAX_THROTTLED_COUNT) {
                    mThrottledCount = MAX_THROTTLED_COUNT;
                }
                if (isHandledException || mThrottledCount >= MAX_THROTTLED_COUNT) {
                    Log.debug("Deleting report due to throttling");
                    deleteReport(reportName);
                }
            } else if (resp.is2xx() || resp.is4xx()) {
                mSendInterval = NORMAL_SEND_INTERVAL_MS;
                mThrottledCount = 0;
                deleteReport(reportName);
                didSendReport(reportName);
            } else {
                // Exponential backoff
                mSendInterval *= 1.5;
                if (mSendInterval > MAXIMUM_SEND_INTERVAL_MS) {
                    mSendInterval = MAXIMUM_SEND_INTERVAL_MS;
                }
            }
        } finally {
            Util.safeClose(fin);
        }
    }

    /**
     * code stays -1 when no status was received, which matches none of the checks below, so the
     * caller backs off.
     */
    private static class Response {
        int code = -1;
        String text = null;

        private boolean is2xx() {
            return code >= 200 && code < 300;
        }

        private boolean is4xx() {
            return code >= 400 && code < 500;
        }

        private boolean is429() {
            return code == 429;
        }
    }

    /**
     * Returns code -1 if the connection or a write fails. Fixed-length streaming requires exactly
     * contentLength bytes, which is the length saveReport stored ahead of the body.
     */
    private Response postData(URL url, int contentLength, String contentType, InputStream content) throws IOException {
        int bufferSize = 4096;
        Response resp = new Response();

        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream errStream = null;
        try {
            try {
                // Open connection and set headers
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.setConnectTimeout(CONNECTION_TIMEOUT_MS);
                conn.setRequestProperty("Content-type", contentType);
                conn.setRequestProperty("User-Agent", USER_AGENT);
                conn.setRequestProperty("connection", "close");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(contentLength);
                out = conn.getOutputStream();
            } catch (IOException e) {
                Log.error("IOException connecting to server");
                return resp;
            }
            // Write content; read errors propagate to the caller
            byte[] buffer = new byte[contentLength <= bufferSize ? contentLength : bufferSize];
            int read;
            while ((read = content.read(buffer)) > 0) {
                try {
                    out.write(buffer, 0, read);
                } catch (IOException e) {
                    Log.error("IOException writing content");
                    return resp;
                }
            }
            // Closing the request body before asking for the status completes the upload.
            Util.safeClose(out);

            try {
                resp.code = conn.getResponseCode();
                try {
                    errStream = conn.getInputStream();
                } catch (IOException e) {
                    // HttpURLConnection throws from getInputStream on error statuses, so the body
                    // of an error response is read from the error stream instead.
                    errStream = conn.getErrorStream();
                }
                // An error status with an empty body has no error stream.
                resp.text = errStream != null ? Util.readStream(errStream, 500) : null;
            } catch (IOException e) {
                Log.error("IOException reading response");
            }
        } finally {
            Util.safeClose(out);
            Util.safeClose(errStream);
            // The connection is released on every path, including the early returns.
            if (conn != null) conn.disconnect();
        }
        return resp;
    }
}
