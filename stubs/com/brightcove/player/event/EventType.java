/*
 * Stand-in for the Brightcove Player SDK's EventType (the SDK is not served here): the event names,
 * camel-case, the same strings the app also writes as literals ("play", "didSetVideo", "adStarted",
 * ...).
 */
package com.brightcove.player.event;

public final class EventType {

    private EventType() {
    }

    public static final String ANY = "*";

    public static final String DID_CHANGE_LIST = "didChangeList";
    public static final String DID_SET_VIDEO = "didSetVideo";
    public static final String DID_SET_SOURCE = "didSetSource";
    public static final String SOURCE_NOT_PLAYABLE = "sourceNotPlayable";
    public static final String READY_TO_PLAY = "readyToPlay";
    public static final String PLAY = "play";
    public static final String DID_PLAY = "didPlay";
    public static final String VIDEO_SIZE_KNOWN = "videoSizeKnown";
    public static final String PROGRESS = "progress";
    public static final String PAUSE = "pause";
    public static final String DID_PAUSE = "didPause";
    public static final String SEEK_TO = "seekTo";
    public static final String DID_SEEK_TO = "didSeekTo";
    public static final String STOP = "stop";
    public static final String DID_STOP = "didStop";
    public static final String COMPLETED = "completed";
    public static final String ERROR = "error";
    public static final String BUFFERING_STARTED = "bufferingStarted";
    public static final String BUFFERING_COMPLETED = "bufferingCompleted";

    public static final String SET_CUE_POINT = "setCuePoint";
    public static final String SET_CUE_POINTS = "setCuePoints";
    public static final String CUE_POINT = "cuePoint";

    public static final String ENTER_FULL_SCREEN = "enterFullScreen";
    public static final String EXIT_FULL_SCREEN = "exitFullScreen";

    public static final String ADS_REQUEST_FOR_VIDEO = "adsRequestForVideo";
    public static final String ADS_MANAGER_LOADED = "adsManagerLoaded";
    public static final String AD_BREAK_STARTED = "adBreakStarted";
    public static final String AD_STARTED = "adStarted";
    public static final String AD_PROGRESS = "adProgress";
    public static final String AD_PAUSED = "adPaused";
    public static final String AD_RESUMED = "adResumed";
    public static final String AD_COMPLETED = "adCompleted";
    public static final String AD_BREAK_COMPLETED = "adBreakCompleted";
    public static final String DID_FAIL_TO_PLAY_AD = "didFailToPlayAd";

    public static final String ACTIVITY_CREATED = "activityCreated";
    public static final String ACTIVITY_STARTED = "activityStarted";
    public static final String ACTIVITY_RESTARTED = "activityRestarted";
    public static final String ACTIVITY_RESUMED = "activityResumed";
    public static final String ACTIVITY_PAUSED = "activityPaused";
    public static final String ACTIVITY_STOPPED = "activityStopped";
    public static final String ACTIVITY_DESTROYED = "activityDestroyed";
    public static final String ACTIVITY_SAVE_INSTANCE_STATE = "activitySaveInstanceState";
}
