package com.yahoo.mobile.client.crashmanager.collectors;

import com.yahoo.mobile.client.crashmanager.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/** Collects values of a class by reflection, one "NAME=value" line each. */
public final class ReflectionCollector {

    /** The public static fields of a class, e.g. BuildConfig or android.os.Build. */
    public static String collectConstants(Class<?> someClass) {
        return collectConstants(someClass, null);
    }

    /** As {@link #collectConstants(Class)}, each name written as "prefix.NAME" when a prefix is given. */
    public static String collectConstants(Class<?> someClass, String prefix) {
        StringBuilder result = new StringBuilder();
        for (Field field : someClass.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (prefix != null) {
                result.append(prefix).append('.');
            }
            result.append(field.getName()).append('=');
            try {
                result.append(toString(field.get(null)));
            } catch (IllegalAccessException e) {
                result.append("N/A");
            }
            result.append("\n");
        }
        return result.toString();
    }

    /**
     * The results of the public static no-argument getters ("get..." and "is...") of a class, such
     * as android.os.Environment, sorted by name. A getter that throws is left out.
     */
    public static String collectStaticGetters(Class<?> someClass) {
        Map<String, String> values = new TreeMap<>();
        for (Method method : someClass.getMethods()) {
            String name = method.getName();
            if (Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 0
                    && method.getReturnType() != Void.TYPE && (name.startsWith("get") || name.startsWith("is"))) {
                try {
                    values.put(name, toString(method.invoke(null)));
                } catch (Exception | LinkageError e) {
                    Log.debug("ReflectionCollector: %s.%s failed: %s", someClass.getName(), name, e);
                }
            }
        }
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            result.append(entry.getKey()).append('=').append(entry.getValue()).append("\n");
        }
        return result.toString();
    }

    private static String toString(Object value) {
        if (value instanceof Object[]) {
            return Arrays.toString((Object[]) value);
        }
        if (value instanceof int[]) {
            return Arrays.toString((int[]) value);
        }
        return String.valueOf(value);
    }
}
