package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.yahoo.mobile.client.crashmanager.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Collects the device's System, Secure and Global settings, one "name=value" line each. */
public final class SettingsCollector {

    public static String collectSystemSettings(Context context) {
        return collect(context, Settings.System.class, null);
    }

    /** @param keys the settings to read, or null for every setting that Settings.Secure names */
    public static String collectSecureSettings(Context context, String[] keys) {
        return collect(context, Settings.Secure.class, keys);
    }

    /** @param keys the settings to read, or null for every setting that Settings.Global names */
    public static String collectGlobalSettings(Context context, String[] keys) {
        return collect(context, Settings.Global.class, keys);
    }

    /** Settings with no value, or that may not be read, are left out. */
    private static String collect(Context context, Class<?> settingsClass, String[] keys) {
        ContentResolver resolver = context.getContentResolver();
        StringBuilder result = new StringBuilder();
        try {
            Method getString = settingsClass.getMethod("getString", ContentResolver.class, String.class);
            for (String key : keys != null ? keys : settingNames(settingsClass)) {
                try {
                    Object value = getString.invoke(null, resolver, key);
                    if (value != null) {
                        result.append(key).append('=').append(value).append("\n");
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    Log.debug("SettingsCollector: %s not readable: %s", key, e);
                }
            }
        } catch (NoSuchMethodException e) {
            Log.exception(e, "in SettingsCollector.collect");
        }
        return result.toString();
    }

    /** The values of the class's public static final String fields: the names of its settings. */
    private static String[] settingNames(Class<?> settingsClass) {
        List<String> names = new ArrayList<>();
        for (Field field : settingsClass.getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && field.getType() == String.class) {
                try {
                    names.add((String) field.get(null));
                } catch (IllegalAccessException e) {
                    // public fields only; nothing to do
                }
            }
        }
        return names.toArray(new String[0]);
    }
}
