/*
 * Callers set the deserializers first, then call createObjectMapper. Each call wraps every listed
 * deserializer and registers it under its handledType in a fresh SimpleModule and mapper, so a
 * later setJsonDeserializers call affects only mappers created after it.
 */
package com.yahoo.mobile.client.android.plus7.api;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds an ObjectMapper whose deserializers, set here, read a value they can't parse as null
 * instead of failing the whole document.
 */
public class JacksonNonBlockingObjectMapperFactory {
    /**
     * Starts empty, so a mapper created without setting any is a plain ObjectMapper plus an empty
     * module.
     */
    private List<StdDeserializer> jsonDeserializers = new ArrayList<>();

    public void setJsonDeserializers(List<StdDeserializer> jsonDeserializers) {
        this.jsonDeserializers = jsonDeserializers;
    }

    @SuppressWarnings("unchecked")
    public ObjectMapper createObjectMapper() {
        SimpleModule module = new SimpleModule();
        for (StdDeserializer deserializer : jsonDeserializers) {
            module.addDeserializer(deserializer.handledType(), new NonBlockingDeserializer(deserializer));
        }
        return new ObjectMapper().registerModule(module);
    }

    private static class NonBlockingDeserializer<T> extends JsonDeserializer<T> {
        private final JsonDeserializer<T> delegate;

        NonBlockingDeserializer(JsonDeserializer<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public T deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            try {
                return delegate.deserialize(p, ctxt);
            } catch (JsonProcessingException e) {
                return null;
            }
        }
    }
}
