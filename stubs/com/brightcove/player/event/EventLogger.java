/*
 * Stand-in for the Brightcove Player SDK's EventLogger (the SDK is not served here): logs every
 * event of an emitter under a tag, with its properties when verbose.
 */
package com.brightcove.player.event;

import android.util.Log;

public class EventLogger {

    public EventLogger(EventEmitter emitter, final boolean verbose, final String tag) {
        emitter.on(EventType.ANY, new EventListener() {
            @Override
            public void processEvent(Event event) {
                Log.d(tag, verbose ? event.toString() : event.getType());
            }
        });
    }
}
