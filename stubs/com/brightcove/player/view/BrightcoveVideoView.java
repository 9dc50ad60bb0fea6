/*
 * Stand-in for the Brightcove Player SDK's video view (the SDK is not served here). A renderer is
 * not rebuilt: the view decodes nothing; it keeps a playlist whose head is the current video and a
 * playhead that the clock moves while playing, and tells its event emitter what a real player
 * would, in the same order:
 *   list changes: didChangeList, then for a new current video didSetVideo, setCuePoints (a list
 *   listeners may add to), didSetSource and readyToPlay (or sourceNotPlayable without a source);
 *   start(): play, didPlay, videoSizeKnown (first time), then progress every 500 ms with
 *   playheadPosition and duration (Integers, ms), cuePoint when the playhead passes cue points,
 *   and completed at the end; pause(): pause, didPause; seekTo(): seekTo, didSeekTo;
 *   stopPlayback(): stop, didStop.
 * play, pause, seekTo and stop are requests: the view carries them out after the listeners, unless
 * one calls preventDefault (an ad plugin holds content back this way), and also when another
 * component emits them. A video with no duration is a live stream: it never completes.
 */
package com.brightcove.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.media.DeliveryType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrightcoveVideoView extends FrameLayout {

    private static final int PROGRESS_INTERVAL = 500;

    private final EventEmitterImpl eventEmitter = new EventEmitterImpl();
    private final List<Video> list = new ArrayList<Video>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoDisplayComponent videoDisplay;
    private List<CuePoint> cuePoints = new ArrayList<CuePoint>();
    private Video currentVideo;
    private Source currentSource;
    private boolean playing;
    private boolean sizeKnown;
    private int position;
    private long playingSince;
    private long firstPlayedAt;
    private int lastTick;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public BrightcoveVideoView(Context context) {
        this(context, null);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        videoDisplay = createVideoDisplay();
        eventEmitter.setDefaultListener(EventType.PLAY, new EventListener() {
            @Override
            public void processEvent(Event event) {
                doPlay();
            }
        });
        eventEmitter.setDefaultListener(EventType.PAUSE, new EventListener() {
            @Override
            public void processEvent(Event event) {
                doPause();
            }
        });
        eventEmitter.setDefaultListener(EventType.SEEK_TO, new EventListener() {
            @Override
            public void processEvent(Event event) {
                doSeek(event.getIntegerProperty("seekPosition"));
            }
        });
        eventEmitter.setDefaultListener(EventType.STOP, new EventListener() {
            @Override
            public void processEvent(Event event) {
                doStop();
            }
        });
        eventEmitter.setDefaultListener(EventType.SET_CUE_POINT, new EventListener() {
            @Override
            public void processEvent(Event event) {
                cuePoints.add((CuePoint) event.properties.get("cue_point"));
            }
        });
    }

    protected VideoDisplayComponent createVideoDisplay() {
        return new VideoDisplayComponent(this);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public VideoDisplayComponent getVideoDisplay() {
        return videoDisplay;
    }

    public void setMediaController(BrightcoveMediaController controller) {
        addView(controller.getBrightcoveControlBar(),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public Video getCurrentVideo() {
        return currentVideo;
    }

    public void add(Video video) {
        add(list.size(), video);
    }

    public void add(int index, Video video) {
        list.add(index, video);
        listChanged();
    }

    public void remove(int index) {
        list.remove(index);
        listChanged();
    }

    public void clear() {
        list.clear();
        listChanged();
    }

    public Video get(int index) {
        return list.get(index);
    }

    public List<Video> getList() {
        return Collections.unmodifiableList(list);
    }

    public void start() {
        eventEmitter.emit(EventType.PLAY, properties());
    }

    public void pause() {
        eventEmitter.emit(EventType.PAUSE, properties());
    }

    public void seekTo(int msec) {
        Map<String, Object> p = properties();
        p.put("seekPosition", msec);
        eventEmitter.emit(EventType.SEEK_TO, p);
    }

    public void stopPlayback() {
        eventEmitter.emit(EventType.STOP, properties());
    }

    /** Takes a live stream to its live edge, as far in as it has run since it first played. */
    public void seekToLive() {
        if (videoDisplay.isLive() && sizeKnown) {
            seekTo((int) (SystemClock.uptimeMillis() - firstPlayedAt));
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getDuration() {
        return currentVideo == null ? 0 : currentVideo.getDuration();
    }

    public int getCurrentPosition() {
        if (!playing) {
            return position;
        }
        int now = position + (int) (SystemClock.uptimeMillis() - playingSince);
        return getDuration() > 0 ? Math.min(now, getDuration()) : now;
    }

    /** Forgets the current video and its playhead, so the next video set is set afresh. */
    protected void resetMetaData() {
        halt();
        currentVideo = null;
        currentSource = null;
        position = 0;
        sizeKnown = false;
    }

    private Map<String, Object> properties() {
        Map<String, Object> p = new HashMap<String, Object>();
        if (currentVideo != null) {
            p.put("video", currentVideo);
        }
        return p;
    }

    private void listChanged() {
        eventEmitter.emit(EventType.DID_CHANGE_LIST, properties());
        Video head = list.isEmpty() ? null : list.get(0);
        if (head == currentVideo) {
            return;
        }
        resetMetaData();
        currentVideo = head;
        if (head == null) {
            return;
        }
        eventEmitter.emit(EventType.DID_SET_VIDEO, properties());
        cuePoints = new ArrayList<CuePoint>();
        for (CuePoint cp : head.getCuePoints()) {
            if (!"CODE".equalsIgnoreCase(cp.getType())) {
                cuePoints.add(cp);
            }
        }
        Map<String, Object> p = properties();
        p.put("cue_points", cuePoints);
        eventEmitter.emit(EventType.SET_CUE_POINTS, p);
        currentSource = pickSource(head);
        if (currentSource == null) {
            eventEmitter.emit(EventType.SOURCE_NOT_PLAYABLE, properties());
            return;
        }
        p = properties();
        p.put("source", currentSource);
        eventEmitter.emit(EventType.DID_SET_SOURCE, p);
        eventEmitter.emit(EventType.READY_TO_PLAY, properties());
    }

    /** The first source of the first delivery type this player takes, in its order of preference. */
    protected Source pickSource(Video video) {
        for (DeliveryType type : new DeliveryType[]{DeliveryType.DASH, DeliveryType.HLS, DeliveryType.MP4}) {
            SourceCollection collection = video.getSourceCollections().get(type);
            if (collection != null && !collection.getSources().isEmpty()) {
                return collection.getSources().iterator().next();
            }
        }
        return null;
    }

    private void doPlay() {
        if (currentSource == null || playing) {
            return;
        }
        if (getDuration() > 0 && position >= getDuration()) {
            position = 0;
        }
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        lastTick = position;
        eventEmitter.emit(EventType.DID_PLAY, properties());
        if (!sizeKnown) {
            sizeKnown = true;
            firstPlayedAt = playingSince - position;
            eventEmitter.emit(EventType.VIDEO_SIZE_KNOWN, properties());
        }
        onTick();
    }

    private void doPause() {
        if (!playing) {
            return;
        }
        position = getCurrentPosition();
        halt();
        eventEmitter.emit(EventType.DID_PAUSE, properties());
    }

    private void doSeek(int msec) {
        position = getDuration() > 0 ? Math.max(0, Math.min(msec, getDuration())) : Math.max(0, msec);
        playingSince = SystemClock.uptimeMillis();
        lastTick = position;
        Map<String, Object> p = properties();
        p.put("seekPosition", position);
        eventEmitter.emit(EventType.DID_SEEK_TO, p);
    }

    private void doStop() {
        halt();
        position = 0;
        eventEmitter.emit(EventType.DID_STOP, properties());
    }

    private void halt() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    private void onTick() {
        if (!playing) {
            return;
        }
        int now = getCurrentPosition();
        List<CuePoint> passed = new ArrayList<CuePoint>();
        for (CuePoint cp : cuePoints) {
            if (cp.getPosition() >= lastTick && cp.getPosition() < now) {
                passed.add(cp);
            }
        }
        lastTick = now;
        if (!passed.isEmpty()) {
            Map<String, Object> p = properties();
            p.put("cue_points", passed);
            eventEmitter.emit(EventType.CUE_POINT, p);
        }
        Map<String, Object> p = properties();
        p.put("playheadPosition", now);
        p.put("duration", getDuration());
        if (getDuration() > 0 && now >= getDuration()) {
            position = now;
            halt();
            eventEmitter.emit(EventType.COMPLETED, p);
            return;
        }
        eventEmitter.emit(EventType.PROGRESS, p);
        if (playing) {
            handler.postDelayed(tick, PROGRESS_INTERVAL);
        }
    }
}
