/*
 * Stand-in for the Google Cast SDK's AdBreakInfo (the Cast framework is not served here): an ad
 * break of the media on a receiver, at a position in milliseconds.
 */
package com.google.android.gms.cast;

public class AdBreakInfo {

    private final long playbackPosition;

    private AdBreakInfo(long playbackPosition) {
        this.playbackPosition = playbackPosition;
    }

    public long getPlaybackPosition() {
        return playbackPosition;
    }

    public static class Builder {
        private final long playbackPosition;

        public Builder(long playbackPosition) {
            this.playbackPosition = playbackPosition;
        }

        public AdBreakInfo build() {
            return new AdBreakInfo(playbackPosition);
        }
    }
}
