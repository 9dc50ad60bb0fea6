package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.Context;
import android.content.res.Configuration;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Collects the current resource configuration (locale, screen size, orientation, ...). */
public final class ConfigurationCollector {

    /** The public fields of the context's current Configuration, one "name=value" line each. */
    public static String collectConfiguration(Context context) {
        Configuration config = context.getResources().getConfiguration();
        StringBuilder result = new StringBuilder();
        for (Field field : Configuration.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                result.append(field.getName()).append('=').append(field.get(config)).append("\n");
            } catch (IllegalAccessException e) {
                // public fields only; nothing to do
            }
        }
        return result.toString();
    }
}
