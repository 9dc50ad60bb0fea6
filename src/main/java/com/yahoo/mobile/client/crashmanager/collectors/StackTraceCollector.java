/*
 * Turns a Throwable into crash-report data: a hash of the code path, for grouping reports, and a
 * JSON tree of the exception. collectStackTraceJson recurses through suppressed exceptions and
 * causes, and uses getStackTraceJson to render each frame as one printStackTrace-style string.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.annotation.TargetApi;
import android.os.Build;

import com.yahoo.mobile.client.crashmanager.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StackTraceCollector {
    /** Create a stack trace digest: hex SHA-1 of the class and method names of the whole cause chain. */
    public static String collectStackTraceDigest(Throwable throwable) {
        // Names are joined without separators and without line numbers. Frames com.a.B.run then
        // com.a.C.call add "com.a.Brun" and "com.a.Ccall", so moving code within a method leaves
        // the digest unchanged. Messages and suppressed exceptions do not affect it, and a null
        // throwable hashes the empty string.
        StringBuilder buf = new StringBuilder();
        Throwable th = throwable;
        while (th != null) {
            StackTraceElement[] stackTraceElements = th.getStackTrace();
            for (StackTraceElement e: stackTraceElements) {
                buf.append(e.getClassName());
                buf.append(e.getMethodName());
            }
            th = th.getCause();
        }
        return Util.toHexString(Util.getSha1Digest(Util.toUtf8(buf.toString())));
    }

    /** Return stack trace as a JSONObject with name, message, stacktrace, suppressed and cause. */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static JSONObject collectStackTraceJson(Throwable throwable) throws JSONException {
        JSONObject rv = new JSONObject();
        if (throwable != null) {
            rv.put("name", throwable.getClass().getName());
            // org.json removes the key when the message is null instead of storing a null.
            rv.put("message", throwable.getMessage());
            rv.put("stacktrace", getStackTraceJson(throwable));
            if (Build.VERSION.SDK_INT >= 19) {
                // getSuppressed() is available from API level 19.
                JSONArray suppressed = new JSONArray();
                for (Throwable sp: throwable.getSuppressed()) {
                    // Each suppressed entry is a full object with its own cause and suppressed
                    // lists.
                    suppressed.put(collectStackTraceJson(sp));
                }
                if (suppressed.length() > 0) {
                    rv.put("suppressed", suppressed);
                }
            }
            if (throwable.getCause() != null) {
                // Nesting follows the cause chain, so a root cause three levels down sits under
                // cause.cause.cause.
                rv.put("cause", collectStackTraceJson(throwable.getCause()));
            }
        }
        return rv;
    }

    /** Return stack trace rows, formatted like printStackTrace. */
    private static JSONArray getStackTraceJson(Throwable throwable) {
        JSONArray rv = new JSONArray();
        if (throwable != null) {
            StackTraceElement[] trace = throwable.getStackTrace();
            for (StackTraceElement traceElement : trace) {
                StringBuilder buf = new StringBuilder(80);
                buf.append(traceElement.getClassName());
                buf.append('.');
                buf.append(traceElement.getMethodName());
                if (traceElement.isNativeMethod()) {
                    buf.append("(Native Method)");
                } else {
                    String fName = traceElement.getFileName();
                    if (fName == null) {
                        buf.append("(Unknown Source)");
                    } else {
                        int lineNum = traceElement.getLineNumber();
                        buf.append('(');
                        buf.append(fName);
                        // A negative line number is left out, giving "Foo.bar(Foo.java)" instead
                        // of "Foo.bar(Foo.java:42)".
                        if (lineNum >= 0) {
                            buf.append(':');
                            buf.append(lineNum);
                        }
                        buf.append(')');
                    }
                }
                rv.put(buf.toString());
            }
        }
        return rv;
    }
}
