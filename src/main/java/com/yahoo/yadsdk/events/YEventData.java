package com.yahoo.yadsdk.events;

/**
 * An event as a {@link YDispatcher} delivers it. YDispatcher is abstract and has no subclass in
 * the SDK, so nothing creates one yet.
 */
public class YEventData {
}
