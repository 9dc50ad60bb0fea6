package com.brightcove.player.store;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.requery.Converter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implement the Converter Interface for storing and retrieving id list to a string.
 */
public class IdListConverter implements Converter<List<Long>, String> {
    private final Gson gson = new Gson();

    @Override
    public Class<List<Long>> getMappedType() {
        // Erasure rules out List<Long>.class, so the raw ArrayList class is cast unchecked.
        Class cls = ArrayList.class;
        return (Class<List<Long>>) cls;
    }

    @Override
    public Class<String> getPersistedType() {
        return String.class;
    }

    @Override
    public Integer getPersistedSize() {
        // Null leaves the persisted column size unspecified.
        return null;
    }

    @Override
    public String convertToPersisted(List<Long> value) {
        // Null lists are stored as null rather than as a JSON string.
        return value == null ? null : gson.toJson(value);
    }

    @Override
    public List<Long> convertToMapped(Class<? extends List<Long>> type, String value) {
        // Read with the element type, or Gson gives back Doubles in place of Longs.
        return value == null ? null : gson.<List<Long>>fromJson(value, new TypeToken<ArrayList<Long>>() {}.getType());
    }
}
