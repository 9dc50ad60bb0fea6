package com.yahoo.mobile.client.android.plus7.event;

/**
 * Two levels of priorities for event bus subscribers.
 */
public class SubscriberPriority {
    /**
     *  Lower priority; subscriptions with a higher priority receive
     *  events before one with this priority.
     */
    public static final int LOW = 0;

    /**
     *  Subscribers with higher priorities will receive events earlier than
     *  those with lower priorities.
     */
    public static final int HIGH = LOW + 10;
}
