/*
 * Stand-in for ExoPlayer v1's PrivFrame (ExoPlayer v1 is not served here): an ID3 PRIV frame, an
 * owner and its private bytes.
 */
package com.google.android.exoplayer.metadata.id3;

public final class PrivFrame extends Id3Frame {

    public final String owner;
    public final byte[] privateData;

    public PrivFrame(String owner, byte[] privateData) {
        super("PRIV");
        this.owner = owner;
        this.privateData = privateData;
    }
}
