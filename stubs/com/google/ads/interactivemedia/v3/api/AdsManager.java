/*
 * Stand-in for the Google IMA SDK's AdsManager (an ad service, not rebuilt; the README says why the
 * served SDK can't run here). The ad server is not reached: a request with an ad tag gets one
 * pre-roll break of one 10 s linear ad, unless the rendering settings skip breaks before
 * playAdsAfterTime. start() plays the break on the main thread's clock and tells the listeners
 * CONTENT_PAUSE_REQUESTED, STARTED, AD_PROGRESS every 500 ms, COMPLETED, CONTENT_RESUME_REQUESTED,
 * then ALL_ADS_COMPLETED (alone when there is no ad); pause() and resume() hold and continue the ad.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdsManager {

    private static final int PROGRESS_INTERVAL = 500;

    private final List<Ad> ads = new ArrayList<Ad>();
    private final List<AdEvent.AdEventListener> listeners = new ArrayList<AdEvent.AdEventListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int current = -1;
    private int played;
    private long since;
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public AdsManager(AdsRequest request, AdsRenderingSettings settings) {
        boolean preRollSkipped = settings != null && settings.getPlayAdsAfterTime() > 0;
        if (request.getAdTagUrl() != null && !request.getAdTagUrl().isEmpty() && !preRollSkipped) {
            ads.add(new Ad("preroll-1", "preroll-1-creative", "Pre-roll", "stand-in", 10, new AdPodInfo(0, 1, 1, false)));
        }
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        listeners.add(listener);
    }

    public Ad getCurrentAd() {
        return current >= 0 && current < ads.size() ? ads.get(current) : null;
    }

    /** The playhead of the current ad in milliseconds. */
    public int getAdPosition() {
        return playing ? played + (int) (SystemClock.uptimeMillis() - since) : played;
    }

    public void start() {
        if (!ads.isEmpty()) {
            fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, null);
        }
        next();
    }

    public void pause() {
        if (playing) {
            played = getAdPosition();
            playing = false;
            handler.removeCallbacks(tick);
            fire(AdEvent.AdEventType.PAUSED, getCurrentAd());
        }
    }

    public void resume() {
        if (!playing && getCurrentAd() != null) {
            fire(AdEvent.AdEventType.RESUMED, getCurrentAd());
            play();
        }
    }

    /** What the ad player reports when the current ad's media has ended. */
    public void endCurrentAd() {
        if (getCurrentAd() != null) {
            playing = false;
            handler.removeCallbacks(tick);
            fire(AdEvent.AdEventType.COMPLETED, getCurrentAd());
            next();
        }
    }

    private void next() {
        current++;
        played = 0;
        if (getCurrentAd() != null) {
            fire(AdEvent.AdEventType.STARTED, getCurrentAd());
            play();
        } else {
            if (!ads.isEmpty()) {
                fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED, null);
            }
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED, null);
        }
    }

    private void play() {
        playing = true;
        since = SystemClock.uptimeMillis();
        onTick();
    }

    private void onTick() {
        Ad ad = getCurrentAd();
        if (!playing || ad == null) {
            return;
        }
        if (getAdPosition() >= ad.getDuration() * 1000) {
            played = (int) (ad.getDuration() * 1000);
            endCurrentAd();
            return;
        }
        fire(AdEvent.AdEventType.AD_PROGRESS, ad);
        handler.postDelayed(tick, PROGRESS_INTERVAL);
    }

    private void fire(AdEvent.AdEventType type, Ad ad) {
        AdEvent event = new AdEvent(type, ad, Collections.<String, String>emptyMap());
        for (AdEvent.AdEventListener listener : new ArrayList<AdEvent.AdEventListener>(listeners)) {
            listener.onAdEvent(event);
        }
    }
}
