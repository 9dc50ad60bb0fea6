/*
 * Stand-in for the Brightcove Player SDK's DeliveryType (the SDK is not served here): how a source
 * is delivered. toString() gives its MIME type (the Cast receiver is sent it as the content type).
 */
package com.brightcove.player.media;

public enum DeliveryType {
    DASH("application/dash+xml"),
    HLS("application/x-mpegURL"),
    MP4("video/mp4");

    private final String mimeType;

    DeliveryType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** The delivery type of a MIME type or container name, or null for one the player can't play. */
    public static DeliveryType of(String typeOrContainer) {
        for (DeliveryType t : values()) {
            if (t.mimeType.equalsIgnoreCase(typeOrContainer) || t.name().equalsIgnoreCase(typeOrContainer)) {
                return t;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
