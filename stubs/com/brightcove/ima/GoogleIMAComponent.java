/*
 * Stand-in for the Brightcove IMA plugin's GoogleIMAComponent (the Brightcove SDK is not served
 * here). On the first "play" of each video it holds the content back (preventDefault), asks the app
 * for ad requests ("adsRequestForVideo", answered through respond with "adsRequests"), emits
 * "adsManagerLoaded" with the IMA AdsManager of the first request and plays its ads, turning the
 * manager's events into the player's: adBreakStarted, adStarted, adProgress (playheadPosition and
 * duration, Integers, ms), adPaused, adResumed, adCompleted, adBreakCompleted; ad events carry
 * "adEvent" and, with an ad, "adId". Then it emits "play" again and the content starts. With no
 * answer or no request the content starts at once. The ad pauses with the activity (activityPaused
 * / activityResumed) and on "pause", and continues on "play".
 */
package com.brightcove.ima;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleIMAComponent extends AbstractComponent {

    /** Plays the ads; the app ends the current one through onCompletion. */
    public class GoogleIMAVideoAdPlayer implements VideoAdPlayer, MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (adsManager != null) {
                adsManager.endCurrentAd();
            }
        }
    }

    private final BrightcoveVideoView videoView;
    private final AdsRenderingSettings adsRenderingSettings;
    private final GoogleIMAVideoAdPlayer videoAdPlayer = new GoogleIMAVideoAdPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Video adsRequestedFor;
    private AdsManager adsManager;
    private boolean inAdBreak;

    public GoogleIMAComponent(BrightcoveVideoView videoView, EventEmitter eventEmitter, boolean useAdRules,
                              ImaSdkSettings imaSdkSettings, AdsRenderingSettings adsRenderingSettings) {
        super(eventEmitter, GoogleIMAComponent.class);
        this.videoView = videoView;
        this.adsRenderingSettings = adsRenderingSettings;
        addListener(EventType.PLAY, new EventListener() {
            @Override
            public void processEvent(Event event) {
                onPlay(event);
            }
        });
        EventListener pauseAd = new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (inAdBreak) {
                    event.preventDefault();
                    adsManager.pause();
                }
            }
        };
        addListener(EventType.PAUSE, pauseAd);
        addListener(EventType.ACTIVITY_PAUSED, pauseAd);
        addListener(EventType.ACTIVITY_RESUMED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (inAdBreak) {
                    adsManager.resume();
                }
            }
        });
    }

    public GoogleIMAComponent(BrightcoveVideoView videoView, EventEmitter eventEmitter, boolean useAdRules,
                              AdsRenderingSettings adsRenderingSettings) {
        this(videoView, eventEmitter, useAdRules, null, adsRenderingSettings);
    }

    public GoogleIMAVideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    private void onPlay(Event event) {
        if (inAdBreak) {
            event.preventDefault();
            adsManager.resume();
            return;
        }
        final Video video = videoView.getCurrentVideo();
        if (video == null || video == adsRequestedFor) {
            return;
        }
        adsRequestedFor = video;
        event.preventDefault();
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestAds(video);
            }
        });
    }

    /** The app answers during the request's dispatch; no answer there means no ads. */
    private void requestAds(Video video) {
        final List<AdsRequest> requests = new ArrayList<AdsRequest>();
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("video", video);
        eventEmitter.request(EventType.ADS_REQUEST_FOR_VIDEO, properties, new EventListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void processEvent(Event event) {
                List<AdsRequest> answer = (List<AdsRequest>) event.properties.get("adsRequests");
                if (answer != null) {
                    requests.addAll(answer);
                }
            }
        });
        if (requests.isEmpty()) {
            eventEmitter.emit(EventType.PLAY);
            return;
        }
        adsManager = new AdsManager(requests.get(0), adsRenderingSettings);
        adsManager.addAdEventListener(new AdEvent.AdEventListener() {
            @Override
            public void onAdEvent(AdEvent adEvent) {
                translate(adEvent);
            }
        });
        properties = new HashMap<String, Object>();
        properties.put("adsManager", adsManager);
        eventEmitter.emit(EventType.ADS_MANAGER_LOADED, properties);
        adsManager.start();
    }

    private void translate(AdEvent adEvent) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("adEvent", adEvent);
        Ad ad = adEvent.getAd();
        if (ad != null) {
            properties.put("adId", ad.getAdId());
        }
        switch (adEvent.getType()) {
            case CONTENT_PAUSE_REQUESTED:
                inAdBreak = true;
                eventEmitter.emit(EventType.AD_BREAK_STARTED, properties);
                break;
            case STARTED:
                eventEmitter.emit(EventType.AD_STARTED, properties);
                break;
            case AD_PROGRESS:
                properties.put("playheadPosition", adsManager.getAdPosition());
                properties.put("duration", (int) (ad.getDuration() * 1000));
                eventEmitter.emit(EventType.AD_PROGRESS, properties);
                break;
            case PAUSED:
                eventEmitter.emit(EventType.AD_PAUSED, properties);
                break;
            case RESUMED:
                eventEmitter.emit(EventType.AD_RESUMED, properties);
                break;
            case COMPLETED:
                eventEmitter.emit(EventType.AD_COMPLETED, properties);
                break;
            case CONTENT_RESUME_REQUESTED:
                inAdBreak = false;
                eventEmitter.emit(EventType.AD_BREAK_COMPLETED, properties);
                break;
            case ALL_ADS_COMPLETED:
                eventEmitter.emit(EventType.PLAY);
                break;
            default:
                break;
        }
    }
}
