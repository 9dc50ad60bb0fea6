/*
 * Stand-in for the Brightcove Player SDK's Component marker (the SDK is not served here): a part of
 * the player that works on the video view's event emitter.
 */
package com.brightcove.player.event;

public interface Component {
}
