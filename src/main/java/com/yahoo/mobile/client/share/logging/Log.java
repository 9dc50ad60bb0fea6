package com.yahoo.mobile.client.share.logging;

/**
 * Logging for the shared libraries: writes to android.util.Log the messages whose priority is at
 * least {@link #sLogLevel}. Callers test sLogLevel themselves before building costly messages.
 */
public final class Log {

    /** The lowest priority logged, as android.util.Log's constants (VERBOSE 2 to ASSERT 7). */
    public static int sLogLevel = android.util.Log.INFO;

    private Log() {
    }

    public static void println(int priority, String tag, String msg) {
        if (sLogLevel <= priority) {
            android.util.Log.println(priority, tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        println(android.util.Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        println(android.util.Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        println(android.util.Log.DEBUG, tag, msg + '\n' + getStackTraceString(tr));
    }

    public static void i(String tag, String msg) {
        println(android.util.Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        println(android.util.Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        println(android.util.Log.WARN, tag, msg + '\n' + getStackTraceString(tr));
    }

    public static void e(String tag, String msg) {
        println(android.util.Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(android.util.Log.ERROR, tag, msg + '\n' + getStackTraceString(tr));
    }

    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }
}
