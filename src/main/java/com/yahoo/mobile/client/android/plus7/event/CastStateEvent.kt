/*
 * Wraps one of eight cast connection and media-load states as an event.
 */
package com.yahoo.mobile.client.android.plus7.event

class CastStateEvent(val state: State) {

    enum class State {
        CONNECTING, DISCONNECTING,
        CASTING, CONNECTED, DISCONNECTED,
        LOADING, LOADED, READY
    }
}
