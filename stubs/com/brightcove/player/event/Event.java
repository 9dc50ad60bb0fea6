/*
 * Stand-in for the Brightcove Player SDK's Event (the SDK is not served here): a type and a mutable
 * map of properties, which listeners may read and add to, and which a listener can keep from the
 * listeners after it (stopPropagation) and from the emitter owner's own handling (preventDefault).
 */
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {

    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_MESSAGE = "errorMessage";

    public final Map<String, Object> properties;
    private final String type;
    private boolean defaultPrevented;
    private boolean propagationStopped;
    /** Who gets this event back through EventEmitter.respond, for a request. */
    EventListener responder;

    public Event(String type, Map<String, Object> properties) {
        this.type = type;
        this.properties = properties == null ? new HashMap<String, Object>() : new HashMap<String, Object>(properties);
    }

    public String getType() {
        return type;
    }

    /** The property as an int; 0 when it is absent or not a number. */
    public int getIntegerProperty(String key) {
        Object value = properties.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public String getStringProperty(String key) {
        Object value = properties.get(key);
        return value == null ? null : value.toString();
    }

    public void preventDefault() {
        defaultPrevented = true;
    }

    public boolean isDefaultPrevented() {
        return defaultPrevented;
    }

    public void stopPropagation() {
        propagationStopped = true;
    }

    public boolean isPropagationStopped() {
        return propagationStopped;
    }

    @Override
    public String toString() {
        return "Event{type=" + type + ", properties=" + properties + "}";
    }
}
