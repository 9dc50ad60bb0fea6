package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;

import com.yahoo.mobile.client.crashmanager.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Gather the availability code from Google Play Services, if possible. */
public final class GooglePlayServicesCollector {

    /** Return the named class, or null if it does not exist or cannot be linked. */
    private static Class<?> loadClass(String name) {
        // A class that exists but cannot be linked is logged and treated as absent, so the error
        // does not reach the caller.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (LinkageError e) {
            Log.exception(e, "while collecting google play services availability");
            return null;
        }
    }

    /** Get the singleton instance of the specified class. */
    private static Object getInstance(Class<?> gmsClass) {
        Object rv = null;
        if (gmsClass != null) {
            try {
                // getInstance is static, so it is invoked with a null receiver. A missing method
                // or a thrown exception leaves rv null without logging.
                Method m = gmsClass.getMethod("getInstance");
                rv = m.invoke(null);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                // nothing
            } catch (RuntimeException e) {
                Log.exception(e, "while collecting google play services availability");
            }
        }
        return rv;
    }

    /**
     * Return a human-readable string describing the availability of Google Play Services, or null if it cannot be determined.
     * @param gmsClass either GoogleApiAvailability or GooglePlayServicesUtil
     * @param inst instance of gmsClass, or null for GooglePlayServicesUtil
     */
    private static String getAvailabilityString(Class<?> gmsClass, Object inst, Context context) {
        try {
            // Both methods are resolved before either is called, so a class lacking one of them
            // returns null and nothing is invoked.
            Method isGooglePlayServicesAvailableMethod = gmsClass.getMethod("isGooglePlayServicesAvailable", Context.class);
            Method getErrorStringMethod = gmsClass.getMethod("getErrorString", Integer.TYPE);
            Object[] args = new Object[]{context};
            // For GooglePlayServicesUtil, inst is null and the static methods are called. If the
            // call returns null, unboxing throws a NullPointerException, which is logged and gives
            // null.
            int availability = (Integer) isGooglePlayServicesAvailableMethod.invoke(inst, args);
            return (String) getErrorStringMethod.invoke(inst, availability);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // nothing
        } catch (RuntimeException e) {
            Log.exception(e, "while collecting google play services availability");
        }
        return null;
    }

    private static String isGooglePlayServicesAvailableOld(Context context) {
        Class<?> gmsClass = loadClass("com.google.android.gms.common.GooglePlayServicesUtil");
        return gmsClass != null ? getAvailabilityString(gmsClass, null, context) : null;
    }

    private static String isGooglePlayServicesAvailableNew(Context context) {
        Class<?> gmsClass = loadClass("com.google.android.gms.common.GoogleApiAvailability");
        Object inst = getInstance(gmsClass);
        if (inst != null) {
            // Methods are looked up on the runtime class of the instance, not on the loaded class.
            return getAvailabilityString(inst.getClass(), inst, context);
        }
        return null;
    }

    /** Return a human-readable string describing the availability of Google Play Services, or "" if it cannot be determined. */
    public static String collectAvailability(Context context) {
        final String rv;
        // The instance-based API is tried first. The static one is used only when the first gives
        // null.
        String s = isGooglePlayServicesAvailableNew(context);
        if (s == null) {
            s = isGooglePlayServicesAvailableOld(context);
        }
        // Callers never receive null.
        if (s == null) {
            s = "";
        }
        rv = s;

        return rv;
    }
}
