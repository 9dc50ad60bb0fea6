/*
 * Stand-in for the Google Cast framework's RemoteMediaClient (not served here; a device is not
 * rebuilt): the media of a connected session. load() records what the receiver is asked to play
 * (getMediaInfo) and gives the session a media session until stop(); play() and pause() record
 * whether it plays (isPlaying).
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.AdBreakInfo;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.List;

public class RemoteMediaClient {

    public interface ParseAdsInfoCallback {
        List<AdBreakInfo> parseAdBreaksFromMediaStatus(MediaStatus mediaStatus);

        boolean parseIsPlayingAdFromMediaStatus(MediaStatus mediaStatus);
    }

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private MediaInfo mediaInfo;
    private long position;
    private boolean playing;
    private ParseAdsInfoCallback parseAdsInfoCallback;

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.mediaInfo = mediaInfo;
        this.position = playPosition;
        this.playing = autoplay;
    }

    public void play() {
        playing = mediaInfo != null;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        mediaInfo = null;
        position = 0;
        playing = false;
    }

    public boolean hasMediaSession() {
        return mediaInfo != null;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** Where the receiver was asked to start; it reports no progress. */
    public long getApproximateStreamPosition() {
        return position;
    }

    public boolean isLiveStream() {
        return mediaInfo != null && mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
    }

    public void setParseAdsInfoCallback(ParseAdsInfoCallback callback) {
        parseAdsInfoCallback = callback;
    }
}
