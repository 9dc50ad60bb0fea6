/*
 * Stand-in for ExoPlayer v1's Id3Frame (ExoPlayer v1 is not served here): one frame of a stream's
 * ID3 metadata.
 */
package com.google.android.exoplayer.metadata.id3;

public abstract class Id3Frame {

    public final String id;

    protected Id3Frame(String id) {
        this.id = id;
    }
}
