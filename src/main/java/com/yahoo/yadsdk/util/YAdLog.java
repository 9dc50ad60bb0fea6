package com.yahoo.yadsdk.util;

import android.content.Context;
import android.util.Log;

import com.yahoo.yadsdk.Constants;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class is for logging purposes. It has some custom methods and log levels. Should be used
 * where ever logging is needed. The log file name is read lazily from the manifest because it
 * needs an android context.
 */
public class YAdLog
{
    // Variables and constants for logging
    private static String logFileName = null;
    /**
     * A non-null stream means a file is open. initializeLogFile, closeLogFile and
     * dumpLogMessageToFile read and write it only while holding the class lock.
     */
    private static FileOutputStream logFileStream = null;
    private static String appId = null;
    private static final String LOG_PREFIX = "[YAdSDK:3.10] ";
    /**
     * Defaults to INFO, so DEBUG and VERBOSE calls print nothing until setLevel lowers the
     * threshold.
     */
    private static int logLevel = Log.INFO;

    /**
     * This method can be used to share anything with logs.
     * 
     * @param context The android context to read the manifest metadata.
     * @param info Anything in string that needs to be shared.
     */
    public static void log_share(Context context, String info)
    {
        // Should happen only once
        if (appId == null) {
            // While the metadata entry is missing, appId stays null, so the lookup runs again on
            // every call.
            appId = (String) MiscUtils.getStringFromManifestMetadata(context, "YAdSdkAppId");
        }
        // The match ignores case. The line goes out through i(), so it still needs the current
        // level to allow INFO.
        if ((appId != null) && (appId.equalsIgnoreCase("YAdVerifierApp"))) {
            YAdLog.i("yadsdk_share_log", info, Constants.LogSensitivity.WHOLE_WORLD);
        }
    }

    /**
     * Logs a string with the log level of Log.DEBUG on the logcat.
     * 
     * @param tag String of log tag.
     * @param msg String of log message.
     * @param sensitivity Sensitivity level for the message to be logged
     */
    public static void d(String tag, String msg, Constants.LogSensitivity sensitivity)
    {
        // A message passes two gates. Its sensitivity must not come after the current sensitivity
        // in the enum's order, and its level must pass isLoggable. Spaces are removed from the
        // thread name, so "pool 1" prints as "[pool1]". The file gets only msg, without the tag or
        // thread name.
        if ((sensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0) && isLoggable(Log.DEBUG)) {
            Log.d(tag, LOG_PREFIX + "[" + Thread.currentThread().getName().replaceAll(" ", "") + "] " + msg);
            dumpLogMessageToFile(msg);
        }
    }

    /**
     * Logs a string and Exception with the log level of Log.DEBUG on the logcat.
     * 
     * @param tag String of log tag.
     * @param msg String of log message.
     * @param sensitivity Sensitivity level for the message to be logged
     * @param e Exception
     */
    public static void d(String tag, String msg, Constants.LogSensitivity sensitivity, Exception e)
    {
        if ((sensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0) && isLoggable(Log.DEBUG)) {
            // e must not be null because e.getCause() is called on it. The stack trace is placed
            // in the logcat text, but the file gets only msg.
            Log.d(tag, LOG_PREFIX + "[" + Thread.currentThread().getName().replaceAll(" ", "") + "] " + msg + "\n"
                    + android.util.Log.getStackTraceString(e), e.getCause());
            dumpLogMessageToFile(msg);
        }
    }

    /**
     * Logs a string with the log level of Log.WARN on the logcat.
     * 
     * @param tag String of log tag.
     * @param msg String of log message.
     * @param sensitivity Sensitivity level for the message to be logged
     */
    public static void w(String tag, String msg, Constants.LogSensitivity sensitivity)
    {
        if ((sensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0) && isLoggable(Log.WARN)) {
            Log.w(tag, LOG_PREFIX + "[" + Thread.currentThread().getName().replaceAll(" ", "") + "] " + msg);
            dumpLogMessageToFile(msg);
        }
    }

    /**
     * Logs a string and Exception with the log level of Log.WARN on the logcat.
     * 
     * @param tag String of log tag.
     * @param msg String of log message.
     * @param sensitivity Sensitivity level for the message to be logged
     * @param e Exception
     */
    public static void w(String tag, String msg, Constants.LogSensitivity sensitivity, Exception e)
    {
        if ((sensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0) && isLoggable(Log.WARN)) {
            Log.w(tag, LOG_PREFIX + "[" + Thread.currentThread().getName().replaceAll(" ", "") + "] " + msg + "\n"
                    + android.util.Log.getStackTraceString(e), e.getCause());
            dumpLogMessageToFile(msg);
        }
    }

    /**
     * Logs a string with the log level of Log.ERROR on the logcat.
     * 
     * @param tag String of log tag.
     * @param msg String of log message.
     * @param sensitivity Sensitivity level for the message to be logged
     */
    public static void e(String tag, String msg, Constants.LogSensitivity sensitivity)
    {
        if ((sensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0) && isLoggable(Log.ERROR)) {
            Log.e(tag, LOG_PREFIX + "[" + Thread.currentThread().getName().replaceAll(" ", "") + "] " + msg);
            dumpLogMessageToFile(msg);
        }
    }

    /**
     * Logs a string and Exception with the log level of Log.ERROR on the logcat.
     * 
     * @param tag String of log tag.
     * @param msg String of log message.
     * @param sensitivity Sensitivity level for the message to be logged
     * @param e Exception
     */
    public static void e(String tag, String msg, Constants.LogSensitivity sensitivity, Exception e)
    {
        if ((sensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0) && isLoggable(Log.ERROR)) {
            Log.e(tag, LOG_PREFIX + "[" + Thread.currentThread().getName().replaceAll(" ", "") + "] " + msg + "\n"
                    + android.util.Log.getStackTraceString(e), e.getCause());
            dumpLogMessageToFile(msg);
        }
    }

    /**
     * Logs a string with the log level of Log.INFO on the logcat.
     * 
     * @param tag String of log tag.
     * @param msg String of log message.
     * @param sensitivity Sensitivity level for the message to be logged
     */
    public static void i(String tag, String msg, Constants.LogSensitivity sensitivity)
    {
        if ((sensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0) && isLoggable(Log.INFO)) {
            Log.i(tag, LOG_PREFIX + "[" + Thread.currentThread().getName().replaceAll(" ", "") + "] " + msg);
            dumpLogMessageToFile(msg);
        }
    }

    /**
     * Logs a string and Exception with the log level of Log.INFO on the logcat.
     * 
     * @param tag String of log tag.
     * @param msg String of log message.
     * @param sensitivity Sensitivity level for the message to be logged
     * @param e Exception
     */
    public static void i(String tag, String msg, Constants.LogSensitivity sensitivity, Exception e)
    {
        if ((sensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0) && isLoggable(Log.INFO)) {
            Log.i(tag, LOG_PREFIX + "[" + Thread.currentThread().getName().replaceAll(" ", "") + "] " + msg + "\n"
                    + android.util.Log.getStackTraceString(e), e.getCause());
            dumpLogMessageToFile(msg);
        }
    }

    /**
     * Logs a string with the log level of Log.VERBOSE on the logcat.
     * 
     * @param tag String of log tag.
     * @param msg String of log message.
     * @param sensitivity Sensitivity level for the message to be logged
     */
    public static void v(String tag, String msg, Constants.LogSensitivity sensitivity)
    {
        if ((sensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0) && isLoggable(Log.VERBOSE)) {
            Log.v(tag, LOG_PREFIX + "[" + Thread.currentThread().getName().replaceAll(" ", "") + "] " + msg);
            dumpLogMessageToFile(msg);
        }
    }

    /**
     * Logs a string and Exception with the log level of Log.VERBOSE on the logcat.
     * 
     * @param tag String of log tag.
     * @param msg String of log message.
     * @param sensitivity Sensitivity level for the message to be logged
     * @param e Exception
     */
    public static void v(String tag, String msg, Constants.LogSensitivity sensitivity, Exception e)
    {
        if ((sensitivity.compareTo(Constants.LogSensitivity.getCurrentLogSensitivity()) <= 0) && isLoggable(Log.VERBOSE)) {
            Log.v(tag, LOG_PREFIX + "[" + Thread.currentThread().getName().replaceAll(" ", "") + "] " + msg + "\n"
                    + android.util.Log.getStackTraceString(e), e.getCause());
            dumpLogMessageToFile(msg);
        }
    }

    /**
     * Opens the log file named in the manifest metadata, if any.
     * 
     * @param context The android context to open the fileOutputStream
     */
    public synchronized static void initializeLogFile(Context context)
    {
        // A repeat call keeps the open stream and does not read the manifest again.
        if (logFileStream != null) {
            YAdLog.v("yadsdk_log", "Log file " + logFileName + " already exists. Will continue using the same...",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }
        // If the entry is missing, logFileName keeps its earlier value. closeLogFile resets it to
        // null.
        Object ret = MiscUtils.getStringFromManifestMetadata(context, "YAdSdkLogFile");
        if (ret != null) {
            logFileName = ret.toString();
        }
        if ((logFileName != null) && (!logFileName.equals(""))) {
            try {
                // MODE_PRIVATE replaces any existing file, so each successful open starts an empty
                // log. A log call here takes the same class lock again, which works because Java
                // monitors are reentrant.
                logFileStream = context.openFileOutput(logFileName, Context.MODE_PRIVATE);
            } catch (FileNotFoundException e) {
                YAdLog.e("yadsdk_log", "Unable to open the log file " + logFileName + "!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        } else {
            YAdLog.i("yadsdk_log", "No log file name provided in the Manifest file. Assuming that this functionality is not needed!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    }

    /**
     * Closes the log file stream, if it is open.
     */
    public synchronized static void closeLogFile()
    {
        if (logFileStream != null) {
            try {
                logFileStream.close();
            } catch (IOException e) {

            }
            // The fields are reset even when close throws, so a later initializeLogFile opens a
            // new stream.
            logFileStream = null;
            logFileName = null;
        }
    }

    /**
     * Used by the logging methods to redirect the log message to a file.
     * 
     * @param logMessage The original message that was logged to the logcat.
     */
    public synchronized static void dumpLogMessageToFile(String logMessage)
    {
        if (logFileStream != null) {
            try {
                Calendar gc = GregorianCalendar.getInstance();
                // Calendar.MONTH is zero-based, hence the +1. The fields are not zero-padded, so 9
                // hours, 7 minutes and 3 seconds print as "9:7:3".
                String date = gc.get(Calendar.DAY_OF_MONTH) + "/" + (gc.get(Calendar.MONTH) + 1) + "/" + gc.get(Calendar.YEAR) + "-"
                        + gc.get(Calendar.HOUR_OF_DAY) + ":" + gc.get(Calendar.MINUTE) + ":" + gc.get(Calendar.SECOND) + " ";
                String s = LOG_PREFIX + date + logMessage + "\n";
                // getBytes uses the platform default charset. Flushing after each line puts it in
                // the file even if the stream is never closed.
                logFileStream.write(s.getBytes());
                logFileStream.flush();
            } catch (IOException e) {
                // Write failures are ignored
            }
        }
    }

    public static void setLevel(int newLogLevel)
    {
        // Only the six android.util.Log level constants are accepted, and any other value falls
        // back to INFO. With ASSERT, no method in this class logs anything.
        if ((newLogLevel == Log.ASSERT) || (newLogLevel == Log.ERROR) || (newLogLevel == Log.WARN) || (newLogLevel == Log.INFO)
                || (newLogLevel == Log.VERBOSE) || (newLogLevel == Log.DEBUG)) {
            logLevel = newLogLevel;
        } else {
            logLevel = Log.INFO;
        }
    }

    public static boolean isLoggable(int newLogLevel)
    {
        // Android's levels rise from VERBOSE (2) through ASSERT (7). With the threshold at INFO
        // (4), isLoggable(DEBUG=3) is false and isLoggable(WARN=5) is true.
        return logLevel <= newLogLevel;
    }
}
