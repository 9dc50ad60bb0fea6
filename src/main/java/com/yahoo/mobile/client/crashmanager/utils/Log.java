/*
 * Filters log messages by priority and tags each one "YCrashManager". Every public method compares
 * its level with sPriority before doing any work. emit formats with the US locale and sends the
 * text to the println of an optional share logging class, found by reflection. If that class or
 * method is missing, or the call throws, it uses android.util.Log.println instead. The short-form
 * v, d, i, w and e methods put the caller's tag into the text as "[tag] msg".
 */
package com.yahoo.mobile.client.crashmanager.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.IllegalFormatException;
import java.util.Locale;

public class Log {

    /**
     * Enables development-only debug output.
     */
    public static final boolean DEV_LOGGING = false;
    /**
     * Every message is logged under this one tag, so a caller's own tag ends up inside the message
     * text.
     */
    private static final String TAG = "YCrashManager";

    /**
     * A message is emitted when its level is at least sPriority. The default INFO drops verbose
     * and debug output; setPriority(WARN) would drop info as well.
     */
    private static int sPriority = android.util.Log.INFO;

    public static void setPriority(int p) {
        sPriority = p;
    }

    public static void v(String tag, String msg) {
        // msg is passed as an argument rather than as the format, so a '%' inside it cannot break
        // formatting.
        verbose("[%s] %s", tag, msg);
    }

    public static void d(String tag, String msg) {
        debug("[%s] %s", tag, msg);
    }

    public static void i(String tag, String msg) {
        info("[%s] %s", tag, msg);
    }

    public static void w(String tag, String msg) {
        warn("[%s] %s", tag, msg);
    }

    public static void e(String tag, String msg) {
        error("[%s] %s", tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        // The check runs before getStackTraceString, so no trace is built for a message that will
        // be filtered out.
        if (sPriority <= android.util.Log.ERROR) {
            error("[%s] %s:\n%s", tag, msg, android.util.Log.getStackTraceString(tr));
        }
    }

    public static void verbose(String format, Object... args) {
        if (sPriority <= android.util.Log.VERBOSE) {
            emit(android.util.Log.VERBOSE, format, args);
        }
    }

    public static void debug(String format, Object... args) {
        if (sPriority <= android.util.Log.DEBUG) {
            emit(android.util.Log.DEBUG, format, args);
        }
    }

    public static void info(String format, Object... args) {
        if (sPriority <= android.util.Log.INFO) {
            emit(android.util.Log.INFO, format, args);
        }
    }

    public static void warn(String format, Object... args) {
        if (sPriority <= android.util.Log.WARN) {
            emit(android.util.Log.WARN, format, args);
        }
    }

    public static void error(String format, Object... args) {
        if (sPriority <= android.util.Log.ERROR) {
            emit(android.util.Log.ERROR, format, args);
        }
    }

    public static void exception(Throwable tr, String format, Object... args) {
        if (sPriority <= android.util.Log.ERROR) {
            // Formats the caller's message first, then wraps it with the exception's simple class
            // name and stack trace. For example, an IOException with "in X" becomes "IOException
            // in X:" followed by the trace. tr must not be null, because tr.getClass() is called
            // on it.
            emit(android.util.Log.ERROR, "%s %s:\n%s", tr.getClass().getSimpleName(), format(format, args), android.util.Log.getStackTraceString(tr));
        }
    }

    private static Method getYahooPrintln() {
        Method m = null;
        try {
            // the share logging class is optional, so it is looked up by reflection
            Class<?> logCls = Class.forName("com.yahoo.mobile.client.share.logging.Log");
            // Only a println(int, String, String) method is accepted; any other signature leaves m
            // null.
            m = logCls.getMethod("println", int.class, String.class, String.class);
        } catch (ClassNotFoundException e) {
            // ignore
        } catch (NoSuchMethodException e) {
            // ignore
        }
        // Null here makes emit fall back to android.util.Log.
        return m;
    }

    private static String format(String format, Object... args) {
        String msg;
        try {
            // Formatting with Locale.US keeps numbers the same whatever the device locale.
            msg = String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            // A bad format string does not throw; the logged text becomes the raw format plus the
            // exception trace.
            msg = "Illegal format: '" + format + "':\n" + android.util.Log.getStackTraceString(e);
        }
        return msg;
    }

    private static void emit(int priority, String s, Object... args) {
        String msg = format(s, args);
        if (MethodHolder.println != null) {
            try {
                // call com.yahoo.mobile.client.share.logging.Log.println()
                MethodHolder.println.invoke(null, priority, TAG, msg);
                // Returning here keeps the message from also going to android.util.Log.
                return;
            } catch (IllegalAccessException e) {
                // ignore
            } catch (InvocationTargetException e) {
                // ignore
            }
        }
        // Reached when the reflective method is absent or the call through it threw.
        android.util.Log.println(priority, TAG, msg);
    }

    /**
     * Lazily resolved println method of the optional share logging class, or null if it is not available.
     */
    private static class MethodHolder {
        /**
         * The JVM runs getYahooPrintln once, when MethodHolder is first used by emit, and class
         * initialization makes this lookup thread-safe.
         */
        private static final Method println = getYahooPrintln();
    }
}
