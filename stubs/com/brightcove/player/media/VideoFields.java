/*
 * Stand-in for the Brightcove Player SDK's VideoFields (the SDK is not served here): the video
 * fields a catalogue request asks for by default.
 */
package com.brightcove.player.media;

public final class VideoFields {

    private VideoFields() {
    }

    public static final String[] DEFAULT_FIELDS = {
            "id", "referenceId", "name", "length", "thumbnailURL", "videoStillURL", "customFields", "cuePoints", "renditions"
    };
}
