package com.yahoo.uda.yi13n;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

/**
 * Small helpers of the library.
 */
public class ULTUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNumber(String s) {
        if (isEmpty(s)) {
            return false;
        }
        try {
            Long.parseLong(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The int under key, or def when it is missing or not a number. */
    public static int getIntFromProps(String key, Properties props, int def) {
        String value = props.getProperty(key);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                InternalLogger.log("YI13N: config value for " + key + " is not a number: " + value);
            }
        }
        return def;
    }

    public static String generateStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** Keys starting with '_' are the library's own (_E, _sn, _o ...); callers may not set them. */
    public static boolean isValidULTKey(String key) {
        return !isEmpty(key) && !key.startsWith("_");
    }
}
