/*
 * Feeds live-stream playback events to a WeltaZoService session and gives it a rounded playback
 * position. The expected order is init, setWeltazoProperties (optionally followed by
 * setPostcodeProperty), startWeltazoSession, and then progress updates that begin playback once a
 * positive position is known. Ad calls can come in between, and stopWeltazo or completeWeltazo
 * ends the session. Each call on the service first checks that both params and service exist, so
 * such calls made out of order do nothing.
 */
package com.yahoo.mobile.client.android.plus7.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import au.com.weltazo.oztamservice.WeltaZoService;

import com.yahoo.mobile.client.android.plus7.model.LiveStream;

import java.util.HashMap;

/**
 * Reports one live WeltaZo session. Stop and complete drop the service, so init must run again
 * before another session can start.
 */
public class WeltazoTracker implements WeltaZoService.WeltaZoCallback {
    private static final String TAG = WeltazoTracker.class.getSimpleName();

    private WeltaZoService service;
    private HashMap<String, String> params;
    private String publisherId;
    private String episodeId;
    /**
     * Playback position fed by updateVideoProgress and deltaVideoProgress. It is 0 before the
     * first update and -1 after stop or complete, and any value at or below 0 counts as not yet
     * known.
     */
    private double latestProgress;
    /**
     * Running total returned by getMediaPosition; reset to 0 when the session ends.
     */
    private double lastReportedProgress;
    private int duration;
    /**
     * Prevents beginPlayback from being called twice in one session; init, stop and complete clear
     * it.
     */
    private boolean didBegin = false;

    public WeltazoTracker init(Context context, String publisherId, String episodeId) {
        this.episodeId = episodeId;
        this.publisherId = publisherId;
        this.didBegin = false;
        // If the package lookup fails, the version string is only this prefix.
        String version = "yahoo7_android_";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version += pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        service = new WeltaZoService(context, this.publisherId, version, true, true);
        return this;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setWeltazoProperties(LiveStream.TvApiData.Schedule.WeltazoProperties properties) {
        Log.d(TAG, "setWeltazoProperties");
        params = new HashMap<>();
        params.put("channel", properties.channel);
        params.put("classification", properties.classification);
        params.put("episodeId", properties.episodeId);
        params.put("episodeName", properties.programName);
        params.put("seriesId", properties.seriesId);
        params.put("seriesName", properties.seriesName);
        params.put("altMediaId", properties.altMediaId);
        // Builds a new map, so a postcode set earlier through setPostcodeProperty is lost unless
        // it is set again afterwards.
        params.put("postCode", properties.postcode);
    }

    /**
     * Must follow setWeltazoProperties, because params is created there.
     */
    public void setPostcodeProperty(String postcode) {
        if (postcode != null) {
            // A null postcode keeps the value copied from the properties.
            params.put("postCode", postcode);
        }
    }

    public void startWeltazoSession(int duration) {
        Log.d(TAG, "startWeltazoSession params=" + params + " duration="+duration);
        this.duration = duration;
        if (params != null && service != null) {
            // The duration is stored before this check, so doBeginWeltazo reports it even if this
            // call did not start a session.
            service.startSession(episodeId, "", duration, "live");
        }
    }

    public void beginWeltazo() {
        Log.d(TAG, "beginWeltazo: ");
        // Begins playback only once, and only after updateVideoProgress has recorded a positive
        // position.
        if (!(params == null || service == null || didBegin) && !(latestProgress <= 0)) {
            doBeginWeltazo();
        }
    }

    private void doBeginWeltazo() {
        Log.d(TAG, "doBeginWeltazo: ");
        if (params != null && service != null) {
            service.beginPlayback(publisherId, episodeId, "", duration, this, params, "live");
            didBegin = true;
        }
    }

    public void completeWeltazo() {
        Log.d(TAG, "completeWeltazo: ");
        if (params != null && service != null) {
            service.complete();
            service = null;
            params = null;
            didBegin = false;
            latestProgress = -1;
            lastReportedProgress = 0;
        }
    }

    public void adCompleteWeltazo() {
        Log.d(TAG, "adCompleteWeltazo");
        if (params != null && service != null) {
            service.adComplete();
            // Progress reporting is resumed right after the ad ends.
            service.resumeProgress();
        }
    }

    public void adBeginWeltazo() {
        Log.d(TAG, "adBeginWeltazo: ");
        if (params != null && service != null) {
            service.adBegin();
        }
    }

    @Override
    public double getMediaPosition() {
        // With latestProgress 43.3 and lastReportedProgress 30, ceil gives 44 and the difference
        // is 14, which rounds to 10, so 40 is returned. Math.rint rounds halves to even, so a
        // difference of 15 becomes 20 but 25 also becomes 20.
        double currentProgress = Math.ceil(latestProgress) -lastReportedProgress;
        Log.d(TAG, "getMediaPosition: 1 " + currentProgress);

        // ensure each progress point is a multiple of 10 seconds
        currentProgress = Math.rint(currentProgress / 10) * 10;
        Log.d(TAG, "getMediaPosition: 2 " + currentProgress);
        // latestProgress keeps the exact position, so the part below 10 seconds is carried into
        // the next call rather than dropped.
        double reportedProgress = lastReportedProgress + currentProgress;
        Log.d(TAG, "getMediaPosition: 3 " + reportedProgress);
        lastReportedProgress = reportedProgress;
        return lastReportedProgress;
    }

    public void stopWeltazo() {
        Log.d(TAG, "stopWeltazo: ");
        if (params != null && service != null) {
            service.stop();
            service = null;
            params = null;
            didBegin = false;
            latestProgress = -1;
            lastReportedProgress = 0;
        }
    }

    /**
     * Synchronized together with deltaVideoProgress, so the two never interleave their updates to
     * latestProgress.
     */
    public synchronized void updateVideoProgress(long progress) {
        Log.d(TAG, "updateVideoProgress: "+progress);
        // Before playback begins, a call stores the value when nothing positive is stored yet, and
        // a later call begins playback once a positive value is held. After that, absolute values
        // are ignored and only deltas move the position.
        if (!didBegin) {
            if (latestProgress > 0) {
               doBeginWeltazo();
            } else {
                latestProgress = progress;
            }
        }
    }

    public synchronized void deltaVideoProgress(long delta) {
        Log.d(TAG, "deltaVideoProgress: "+delta);
        if (latestProgress > 0) {
            // Deltas are divided by 1000 before being added, so 2500 moves the position by 2.5.
            // They are dropped until a positive position exists.
            latestProgress += delta/1000.0;
        }
    }

}
