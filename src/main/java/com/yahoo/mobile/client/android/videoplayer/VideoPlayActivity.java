/*
 * Plays one Brightcove video, or cycles through an array of asset ids, with IMA ads, WeltaZo
 * measurement, several analytics sinks, resume points and an end-of-video recommendations sheet.
 * onCreate reads the intent extras. When the resume point is past 5 s it asks first through
 * ResumeDialog; either way checkConnectivity then leads to loadVideo, which looks the video up in
 * the Catalog and starts it. After that, listeners on the player's EventEmitter drive the state:
 * ad events set playingAd and a freeze watchdog, PROGRESS records the playhead and saves resume
 * points, and COMPLETED picks an error dialog, the next multiplay video, the recommendations sheet
 * or finish. One Handler runs the buffering, countdown and ad-freeze runnables, and the pause and
 * stop callbacks cancel them.
 */
package com.yahoo.mobile.client.android.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.weltazo.oztamservice.WeltaZoService;

import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventLogger;
import com.brightcove.player.event.EventType;
import com.brightcove.player.media.VideoFields;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.mediacontroller.BrightcoveSeekBar;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.StringUtil;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ixdenor.analytics.mobile.yau.IMAMoatPlugin;
import com.ixdenor.analytics.mobile.yau.IMATrackerManager;
import com.ixdenor.analytics.mobile.yau.MoatFactory;
import com.squareup.picasso.Picasso;
import com.yahoo.mobile.client.android.plus7.App;
import com.yahoo.mobile.client.android.plus7.Config;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.api.ApiService;
import com.yahoo.mobile.client.android.plus7.controller.DataController;
import com.yahoo.mobile.client.android.plus7.database.Episode;
import com.yahoo.mobile.client.android.plus7.database.Show;
import com.yahoo.mobile.client.android.plus7.di.component.DaggerActivityComponent;
import com.yahoo.mobile.client.android.plus7.event.RecommendationsEvent;
import com.yahoo.mobile.client.android.plus7.model.Recommendation;
import com.yahoo.mobile.client.android.plus7.util.AdtagUrlBuilder;
import com.yahoo.mobile.client.android.plus7.util.ContinueWatchHelper;
import com.yahoo.mobile.client.android.plus7.util.Y7AnalyticsHelper;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;
import com.yahoo.mobile.client.android.videoplayer.dialogs.LostWifiDialog;
import com.yahoo.mobile.client.android.videoplayer.dialogs.NoWifiDialog;
import com.yahoo.mobile.client.android.videoplayer.dialogs.ResumeDialog;
import com.yahoo.mobile.client.android.videoplayer.dialogs.VideoErrorDialog;
import com.yahoo.mobile.client.android.videoplayer.util.RecommendationViewHolder;
import com.yahoo.mobile.client.android.videoplayer.util.VideoPlayer;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.zalnelia.brightcoveplugin.ZalneliaAnalytics;

/**
 * Implements the wifi, no-wifi and resume dialog listeners so each dialog's buttons route back
 * into this activity. As a WeltaZo callback it reports the media position through
 * getMediaPosition.
 */
public class VideoPlayActivity extends Activity implements
        LostWifiDialog.LostWifiDialogListener,
        NoWifiDialog.NoWifiDialogListener,
        ResumeDialog.ResumeDialogListener,
        WeltaZoService.WeltaZoCallback {
    private static final String TAG = "Y7VideoPlayer";
    /**
     * Passed when wireless settings are opened for a result; onActivityResult rechecks
     * connectivity only for this code.
     */
    public static final int START_WIRELESS_SETTINGS_REQUEST_CODE = 1337;
    /**
     * Bundle keys for the playhead in milliseconds and the playing flag, written in
     * onSaveInstanceState and read back in restoreInstanceState.
     */
    private static final String POSITION = "position";
    private static final String WASPLAYING = "wasplaying";
    /**
     * Milliseconds between two ad-freeze checks; an ad whose playhead has not moved over one such
     * interval counts as frozen.
     */
    private static final int AD_FREEZE_TIMEOUT = 3000;

    /**
     * Milliseconds of loading after which the buffering dialog is offered, when showLoadingSpinner
     * arms the timer.
     */
    private static final int MESSAGE_BUFFERING_DELAY = 30000;

    /**
     * Intent extra keys. EPISODE and SHOW carry parcelables, and ASSET_ID holds either one id or a
     * string array for multiplay.
     */
    public static final String EPISODE = "EPISODE";
    public static final String SHOW = "SHOW";
    public static final String ASSET_ID = "ASSET_ID";
    public static final String BRIGHTCOVE_ACCOUNT_ID = "BRIGHTCOVE_ACCOUNT_ID";
    /**
     * Read as float seconds and turned into milliseconds on the way in; written back as whole
     * seconds, with PERCENTAGE, in the result intent.
     */
    public static final String RESUME_POINT = "RESUME_POINT";
    public static final String REFERRER = "REFERRER";
    public static final String PERCENTAGE = "PERCENTAGE";
    public static final String HOTLIST_PATH = "HOTLIST_PATH";
    public static final String WELTAZO_PARAMS = "WELTAZO_PARAMS";
    public static final String TRACKING_PARAMS = "TRACKING_PARAMS";

    private static final String WELTAZO_PUBLISHER_ID = "YOUR_WELTAZO_PUBLISHER_ID";
    private static final String moatPartnerCode = "YOUR_MOAT_PARTNER_CODE";

    /**
     * Keys in this activity's private preferences; a true value suppresses the lost-wifi or
     * no-wifi dialog, and a missing key reads as false.
     */
    public static final String PREFERENCE_DONTSHOWLOSTWIRELESSDIALOG = "dontshowlostwireless";
    public static final String PREFERENCE_DONTSHOWNOWIRELESSDIALOG = "dontshownowireless";
    
    @Inject
    DataController dataController;

    @Inject
    EventBus eventBus;


    @Inject ApiService apiService;

    private EventEmitter mEventEmitter;

    /**
     * Either an episode from the intent or, without one, a bare asset id and account id; the show
     * is optional and only feeds analytics and ad parameters.
     */
    private Episode episode;
    private Show show;
    /**
     * An empty asset id is the signal loadVideo uses to pick the next multiplay id, which is why
     * resetVideoPlayer clears it to "".
     */
    private String assetId = "";
    private String accountId = "";

    private BrightcoveExoPlayerVideoView mVideoView;
    private BrightcoveMediaController controller;
    private boolean useWeltazo = false;
    private String referrer = "";
    /**
     * Maps hotlist path fragments to ad path fragments. It is filled in onCreate and read only by
     * setupAdUrl.
     */
    private Hashtable<String, String> hotlistPrefixTranslation = new Hashtable<>();

    /**
     * Created with the activity, so it runs its runnables on the main thread. Every delayed task
     * here shares it, and removeCallbacks on it is what cancels them.
     */
    private Handler handler = new Handler();
    /**
     * Multiplay state: the ids to cycle through, the next index to use and how many lookups in a
     * row have failed.
     */
    private String[] assetIds;
    private boolean multiplayEnabled = false;
    private int multiplayIndex = 0;
    private int multiplayFailures = 0;

    /**
     * Playhead in milliseconds to seek to when a video loads or the activity restarts; -1 or 0
     * means no seek. It is captured in onStop.
     */
    private int position = -1;
    AlertDialog sourceNotPlayableDialog;
    AlertDialog bufferingAlertDialog;
    AlertDialog brokenVersionDialog;
    private boolean adWasPlaying = false;
    private boolean wasPlaying = false;

    /**
     * Resume point from the intent in milliseconds. Without the extra it is -1000, so every check
     * of the form greater than 0 or at least 0 treats it as absent.
     */
    private int resumePos = -1;
    /**
     * Last known playhead in milliseconds, updated on every PROGRESS and on seeks. It is set to -1
     * after a finished video so onPause saves nothing more.
     */
    private int lastProgress = 0;

    /**
     * Last playhead written to ContinueWatchHelper, in milliseconds; saveProgress compares against
     * it to limit writes.
     */
    private int lastSavedProgress = 0;

    /**
     * True while the spinner is up. It blocks the touch toggle of the controller and tells the
     * buffering runnable that loading is still going on.
     */
    private boolean isLoading = true;
    private HashMap<String,String> weltazoParams;

    protected boolean drmError = false;

    private long mStartTimeStamp;

    private ProgressBar progressBar;
    private ViewGroup peekView;

    private ViewGroup recommendations;
    private RecommendationsAdapter recommendationsAdapter;
    private Recommendation upNext;
    private View upNextCard;

    /**
     * Seconds left before the up-next recommendation autoplays; it starts at 10 and is reset to 10
     * whenever the countdown is interrupted.
     */
    private int autoPlayCountDownSecs;
    private TextView countDown;
    private Runnable countDownRunnable;
    /**
     * Both flags must be true, together with the initialised recommendations view, before
     * attemptShowRecommendations expands the sheet.
     */
    private boolean isRecommendationsReady = false;
    private boolean isCreditCuePointHit = false;

    /**
     * Ad-freeze watchdog, first posted by the first adProgress event of an ad. Each run compares
     * the newest ad playhead with the one seen on the previous run. For example, if both are 4000
     * ms three seconds apart, it logs a freeze to three sinks and stops checking. Otherwise it
     * stores the current playhead and runs again after AD_FREEZE_TIMEOUT.
     */
    private Runnable adProgressCheckerRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing first keeps a single pending copy, since adProgress and adResumed can both
            // post this runnable.
            handler.removeCallbacks(adProgressCheckerRunnable);
            long progressTime = adProgress - lastAdProgress;
            // lastAdProgress is 0 on the first run, so that run only records a baseline instead of
            // reporting a freeze.
            if (progressTime == 0 && lastAdProgress != 0 && currentAd != null) {
                handler.removeCallbacks(adProgressCheckerRunnable);
                FirebaseAnalytics.getInstance(VideoPlayActivity.this).logEvent("ad_freeze", firebaseAdEventBundle());
                YSNSnoopy.getInstance().logEvent("Ad_Freeze", false, snoopyAdEventBundle(), YSNSnoopy.YSNReasonCode.USER_ANALYTICS);
                y7analytics.trackAdFreeze(assetId, extractAdId());
            } else {
                lastAdProgress = adProgress;
                handler.postDelayed(adProgressCheckerRunnable, AD_FREEZE_TIMEOUT);
            }
        }
    };

    /**
     * True from the start of an ad break until a content PROGRESS event or the end or failure of
     * an ad; while set, touches do not toggle the controller.
     */
    protected boolean playingAd = false;
    private String adTagUrl;
    private Config.BrightCoveAccount accountInfo;

    /**
     * Pod index passed to the ad tag builder. Null leaves it unset; it is set in the ad request
     * handler when a resume point exists.
     */
    private String skipPod = null;
    private AdsManager adsManager;
    private Ad currentAd;
    /**
     * Ad playheads used by the freeze watchdog. Resetting adProgress to 0 at each ad start lets
     * the next adProgress event post the watchdog again.
     */
    long lastAdProgress = 0;
    long adProgress = 0;
    private IMATrackerManager tracker;
    private GoogleIMAComponent gimac;
    private AdsRenderingSettings adsRenderingSettings;
    private ZalneliaAnalytics zalneliaAnalytics;

    private FirebaseAuth mAuth;

    @Inject
    Y7AnalyticsHelper y7analytics;

    /**
     * Runnable that is run after MESSAGE_BUFFERING_DELAY milliseconds. Shows the buffering warning
     * if the video is still loading.
     */
    private Runnable bufferingMessageRunnable = new Runnable() {
        public void run() {
            // The dialog only opens when loading is still going on and neither it nor the
            // not-playable dialog is already showing, so a slow start never stacks two dialogs.
            if (isLoading && !bufferingAlertDialog.isShowing() && !sourceNotPlayableDialog.isShowing()) {
                bufferingAlertDialog.show();
            }
        }
    };

    /**
     * BroadcastReceiver that listens for connectivity changes. If playback continues on a mobile
     * network, playback is paused and the lost wifi dialog is shown unless the user disabled it.
     */
    private BroadcastReceiver connectionChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            // Only acts while content plays and some network is active; a change to no network at
            // all is left to the player.
            if(mVideoView.isPlaying() && getActiveNetwork(context) != null){
                NetworkInfo activeNetwork = getActiveNetwork(context);

                // Moving onto mobile data pauses playback and offers the dialog. Its positive
                // button restarts playback through onLostWifiDialogPositiveClick, and its negative
                // button closes the activity.
                if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
                    SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
                    boolean dontShowWirelessDialog = prefs.getBoolean(PREFERENCE_DONTSHOWLOSTWIRELESSDIALOG, false);

                    if (!dontShowWirelessDialog) {
                        mVideoView.pause();
                        LostWifiDialog lostWifiDialog = new LostWifiDialog();
                        lostWifiDialog.show(getFragmentManager(), "Y7VideoLostWifiDialog");
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.yahoo.mobile.client.android.videoplayer.VideoPlayActivity");
        super.onCreate(savedInstanceState);

        // Injection must run before anything reads dataController, eventBus, apiService or
        // y7analytics.
        DaggerActivityComponent.builder()
                .appComponent(((App) getApplicationContext()).getAppComponent())
                .build()
                .inject(this);

        // Set up the View
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Hides the status and navigation bars. IMMERSIVE_STICKY only exists from API 19, so older
        // devices get the plain flags.
        int uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= 19) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiFlags);

        // Hotlist path prefixes mapped to ad (DFP) path prefixes
        hotlistPrefixTranslation.put("/intl/aunz/test", "/app_testing");
        // Keys are matched with contains and the longest match wins in setupAdUrl, so
        // "/intl/aunz/" only applies when none of the more specific keys match.
        hotlistPrefixTranslation.put("/intl/aunz/wireless/interactive/base/wap/tv/au/plus7/", "/mobile/plus7/");
        hotlistPrefixTranslation.put("/intl/aunz/wireless/interactive/base/wap/news/au/", "/mobile/news/");
        hotlistPrefixTranslation.put("/intl/aunz/", "/");

        setContentView(R.layout.activity_video_play);

        mVideoView = (BrightcoveExoPlayerVideoView) findViewById(R.id.video_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // bottom sheet
        peekView = (ViewGroup) findViewById(R.id.peek_view);

        // Listeners are registered before the controller and before any video loads, so no player
        // event is emitted without a handler.
        mEventEmitter = mVideoView.getEventEmitter();
        setupEventListeners();

        controller = new BrightcoveMediaController(mVideoView);
        // The rewind and full-screen buttons are looked up once and hidden here, and hidden again
        // on every PLAY event because the controller can show them again.
        rewind = controller.getBrightcoveControlBar().findViewById(com.brightcove.ima.R.id.rewind);
        fullScreen = controller.getBrightcoveControlBar().findViewById(com.brightcove.ima.R.id.full_screen);
        hideMediaControls();
        mVideoView.setMediaController(controller);

        Map<String, Object> properties = new HashMap<String, Object>();
        // The restored values are read here, and the same bundle is forwarded with
        // ACTIVITY_CREATED so the player components can restore their own state.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
            properties.put("instanceState", savedInstanceState);
        }

        mEventEmitter.emit(EventType.ACTIVITY_CREATED, properties);

        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Always consumes the touch; only a down press outside ads and loading toggles the
                // controller.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !playingAd && !isLoading) {
                    showController();
                }
                return true;
            }
        });

        // Set up feed information
        Intent intent = getIntent();
        episode = intent.getParcelableExtra(EPISODE);
        show = intent.getParcelableExtra(SHOW);

        // An episode supplies both ids. Otherwise the ids come from plain extras, and in that case
        // the episode stays null for analytics.
        if (episode != null) {
            assetId = episode.id;
            accountId = episode.bcid;
        } else {
            assetId = intent.getStringExtra(ASSET_ID);
            /**
             * Check to see if we have a single asset id or an array of ids for multiplay.
             */
            if (assetId == null) {
                // getStringExtra gives null when ASSET_ID holds a string array, which is how the
                // multiplay case is detected. The first id is chosen at once so the later lookups
                // have a value.
                multiplayEnabled = true;
                Log.i(TAG, "Using multiplay");
                assetIds = intent.getStringArrayExtra(ASSET_ID);
                selectNextMultiPlayVideo();
            }
            accountId = intent.getStringExtra(BRIGHTCOVE_ACCOUNT_ID);
        }

        // Set up WeltaZo
        resumePos = (int) (intent.getFloatExtra(RESUME_POINT, -1f) * 1000);
        referrer = intent.getStringExtra(REFERRER);
        weltazoParams = (HashMap<String,String>) intent.getSerializableExtra(WELTAZO_PARAMS);
        // WeltaZo is used only when its parameter map was passed; every WeltaZo helper returns
        // early when this is false.
        useWeltazo = weltazoParams !=null;

        if (episode != null) {
            episode.id=assetId;
            episode.setBrightcoveAccountId(accountId);
        }

        // The account's ids and policy key feed the Catalog lookup, and its CMS id feeds the ad
        // tag URL.
        accountInfo = Config.BrightCoveAccount.getAccount(accountId);

        // Dialogs
        createDialogs();

        Log.e(TAG, "found resume position of: " + resumePos + " for assetid: " + assetId);

        // Only a resume point beyond 5 s asks the user first. The spinner shows without the
        // buffering timer while the dialog waits, and each dialog button leads to
        // checkConnectivity or to finishing.
        if (resumePos > 5000) {
            showLoadingSpinner(false);
            ResumeDialog resumeDialog = new ResumeDialog();
            resumeDialog.setResumePosition(resumePos);
            resumeDialog.show(getFragmentManager(), "Y7VideoResumeDialog");
        } else {
            checkConnectivity();
        }


        mAuth = FirebaseAuth.getInstance();

        // Until recommendations arrive the sheet cannot be dragged open; onRecommendationsLoaded
        // later replaces this callback with one that lets the user drag it.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(peekView);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // block the user's attempt to drag
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    BottomSheetBehavior.from(peekView).setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Called on every DID_CHANGE_LIST but does its work only once, while the seek bar field is
     * still null.
     */
    private void setupSeekBar() {
        if (seekBar == null) {
            seekBar = controller.getBrightcoveSeekBar();

            seekBar.setMarkerColor(getResources().getColor(com.brightcove.ima.R.color.bmc_seekbar_marker));
            seekBar.setMarkerWidth(5);

            controller.setCuePointMarkersEnabled(true);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                private float newPosition;

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Treats the progress as thousandths of the duration. For example, progress
                    // 250 with a 600000 ms video gives 150000 ms.
                    newPosition = seekBar.getProgress() * ((float)mVideoView.getDuration()) / 1000;
                    lastProgress = (int)newPosition;
                    // WeltaZo is told the seek ended and progress resumed before the player seeks;
                    // onStartTrackingTouch reported the seek start.
                    seekCompleteWeltazo();
                    controller.hide();
                    mVideoView.seekTo(lastProgress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    controller.show();
                    seekBeginWeltazo();
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        Log.e(TAG, "Duration: " + mVideoView.getDuration());
                        Log.e(TAG, "Progress: " + progress);
                        // Computed only for the log lines below; the seek position is recalculated
                        // on release in onStopTrackingTouch.
                        newPosition = progress * (mVideoView.getDuration() / 1000L);
                        Log.e(TAG, "NEWPOSITION: " + newPosition);
                    }
                }
            });
        }
    }

    /**
     * Null until the first DID_CHANGE_LIST event, which is the guard setupSeekBar relies on.
     */
    private BrightcoveSeekBar seekBar;

    private void createDialogs(){
        // Built once per activity and reused with show and hide. Each error dialog's button ends
        // the activity with RESULT_CANCELED and the launch intent.
        sourceNotPlayableDialog = new AlertDialog.Builder(this)
                .setTitle("Unable to play video")
                .setMessage("There was a problem when trying to playback the video. Please try again later.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_CANCELED, getIntent());
                        finish();
                    }
                }).create();

        bufferingAlertDialog = new AlertDialog.Builder(this)
                .setTitle("Connection problems")
                .setMessage("Your video is taking a long time to load. For the best experience, please ensure you have a fast and stable internet connection. Do you wish to keep loading?")
                .setPositiveButton("Keep loading", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showLoadingSpinner();
                    }
                })
                .setNegativeButton("Try again later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_CANCELED, getIntent());
                        finish();
                    }
                }).create();

        drmErrorDialog = new AlertDialog.Builder(this)
                .setTitle("Error while playing DRM protected content")
                .setMessage("The player was unable to acquire the DRM rights to play this video.\n\n" +
                        "If you have installed a custom ROM - you will be unable to watch our DRM protected videos.\n\n" +
                        "If you have not - please try restarting your phone.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_CANCELED, getIntent());
                        finish();
                    }
                }).create();

        brokenVersionDialog = new AlertDialog.Builder(this)
                .setTitle("Unable to play video")
                .setMessage("Due to a bug in the Android OS, this video can not be played. Please contact your device manufaturer and ask them to update your version of android.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_CANCELED, getIntent());
                        finish();
                    }
                }).create();

    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        // position and wasPlaying come back as saved; onRestart and onResume then use them to seek
        // and restart.
        position = savedInstanceState.getInt(POSITION);
        wasPlaying = savedInstanceState.getBoolean(WASPLAYING);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // position holds the playhead captured in the latest onStop, not a fresh reading.
        Log.v(TAG, "onSaveInstanceState: position = " + position + ", wasPlaying = " + wasPlaying);
        outState.putInt(POSITION, position);
        outState.putBoolean(WASPLAYING, wasPlaying);

        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("instanceState", outState);
        mEventEmitter.emit(EventType.ACTIVITY_SAVE_INSTANCE_STATE, properties);
    }

    @Override
    public void onBackPressed() {
        /**
         * collapse the recommendations if they are expanded, otherwise go back
         */
        if (BottomSheetBehavior.from(peekView).getState() == BottomSheetBehavior.STATE_EXPANDED) {
            BottomSheetBehavior.from(peekView).setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.yahoo.mobile.client.android.videoplayer.VideoPlayActivity");
        Log.v(TAG, "onResume: position = " + position + ", wasPlaying = " + wasPlaying);
        super.onResume();

        // wasPlaying was set in onPause, so only a video that was playing when paused starts
        // again.
        if(wasPlaying) {
            mVideoView.start();
        }

        resumeWeltazo();

        mEventEmitter.emit(EventType.ACTIVITY_RESUMED);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // position was captured in onStop just before stopPlayback, so this returns to where the
        // user left off.
        if(position > 0) {
            mVideoView.seekTo(position);
        }

        mEventEmitter.emit(EventType.ACTIVITY_RESTARTED);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.yahoo.mobile.client.android.videoplayer.VideoPlayActivity");
        Log.e(TAG, "onStart: position = " + position + ", wasplaying = " + wasPlaying);
        super.onStart();

        // Registration here pairs with unregistration in onStop, so recommendation events are only
        // delivered while the activity is visible.
        eventBus.register(this);

        mAuth.signInAnonymously();

        mStartTimeStamp = System.currentTimeMillis();

        // Listen for connectivity changes
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onStop; connectivity changes are only watched while
        // started.
        registerReceiver(connectionChangeBroadcastReceiver, filter);
        mEventEmitter.emit(EventType.ACTIVITY_STARTED);
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause: position = " + position + ", wasplaying = " + wasPlaying);
        super.onPause();

        // stop the pending countdown and ad freeze checks
        handler.removeCallbacks(countDownRunnable);
        handler.removeCallbacks(adProgressCheckerRunnable);

        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            wasPlaying = true;
        } else {
            wasPlaying = false;
        }

        // Zero means nothing played yet and -1 means the video finished, so neither overwrites a
        // stored resume point.
        if (lastProgress > 0) {
            saveProgress();
        }

        pauseWeltazo();

        mEventEmitter.emit(EventType.ACTIVITY_PAUSED);
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "onStop");
        super.onStop();

        eventBus.unregister(this);

        mAuth.getCurrentUser();

        long endTimeStamp = System.currentTimeMillis();
        long duration = endTimeStamp - mStartTimeStamp;

        unregisterReceiver(connectionChangeBroadcastReceiver);

        // Read before stopPlayback so the saved state and onRestart keep the playhead in
        // milliseconds; the same value goes to trackVideoEnd.
        position = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();

        handler.removeCallbacks(bufferingMessageRunnable);

        y7analytics.trackVideoEnd(assetId, position, episode, show);

        mEventEmitter.emit(EventType.ACTIVITY_STOPPED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEventEmitter.emit(EventType.ACTIVITY_DESTROYED);
        // Removes all listeners after the last lifecycle event has been emitted, so no player
        // callback reaches the destroyed activity.
        mEventEmitter.off();
        stopWeltazo();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }



    /**
     * Round-robin over assetIds. For example, with three ids and index 2 it picks assetIds[2], and
     * the index wraps to 0. Without an array it leaves assetId alone.
     */
    private void selectNextMultiPlayVideo() {
        if (assetIds != null) {
            assetId = assetIds[multiplayIndex];
            multiplayIndex = ++multiplayIndex % assetIds.length;
            Log.e(TAG, "Selected assetid: " + assetId + "multiplay index now: " + multiplayIndex);
        }
    }

    /**
     * Clears per-video state before the next multiplay lookup. The empty assetId makes loadVideo
     * pick the next id; the multiplay index and failure count are kept.
     */
    private void resetVideoPlayer() {
        Log.e(TAG, "resetting video player");
        assetId = "";
        position = -1;
        wasPlaying = false;
        resumePos = -1;
        lastProgress = 0;
        drmError = false;
    }

    private void saveProgress() {
        // Writes only when the playhead has moved more than 10 s either way since the last write.
        // For example, 30000 then 41000 ms stores 41 s, while 38000 stores nothing.
        if (Math.abs(lastProgress - lastSavedProgress) > 10 * 1000) {
            lastSavedProgress = lastProgress;
            ContinueWatchHelper.getInstance(this).saveResumePosForEpisode(assetId, lastSavedProgress / 1000);
            updateResumePointIntentResult();
        }
    }

    private void updateResumePointIntentResult() {
        // Only a launch that carried a resume point gets one back. A missing extra gave -1000,
        // which fails this check.
        if (resumePos >= 0) {
            Intent intent = getIntent();
            intent.putExtra(RESUME_POINT, (lastSavedProgress / 1000));
            float duration = mVideoView.getDuration();
            if (duration != 0) {
                // Percentage of the duration, rounded: 41000 ms saved of a 600000 ms video gives
                // 6.83, reported as 7. A zero duration skips it to avoid dividing by zero.
                intent.putExtra(PERCENTAGE, Math.round(((float) lastSavedProgress / duration) * 100f));
            }
            setIntent(intent);
            setResult(Activity.RESULT_OK, getIntent());
        }
    }

    private void checkConnectivity(){
        // No network shows the error dialog. Mobile data offers NoWifiDialog unless the user
        // turned it off, and anything else loads at once.
        SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
        boolean dontShowWirelessDialog = prefs.getBoolean(PREFERENCE_DONTSHOWNOWIRELESSDIALOG, false);

        NetworkInfo activeNetwork = getActiveNetwork(this);
        if(activeNetwork == null){
            showErrorDialog();
        } else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE && !dontShowWirelessDialog) {
            NoWifiDialog nowifiDialog = new NoWifiDialog();
            nowifiDialog.show(getFragmentManager(), "Y7VideoErrorDialog");
        } else {
            loadVideo();
        }
    }

    public EventEmitter getEventEmitter() {
        return mEventEmitter;
    }

    public BrightcoveExoPlayerVideoView getVideoView() {
        return mVideoView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case START_WIRELESS_SETTINGS_REQUEST_CODE:
                checkConnectivity();

                break;
        }
    }

    /**
     * Skipped while finishing, since showing a dialog fragment then would fail.
     */
    protected void showErrorDialog(){
        if(!isFinishing()){
            VideoErrorDialog errorDialog = new VideoErrorDialog();
            errorDialog.show(getFragmentManager(), "VideoErrorDialog");
        }

    }

    protected void loadVideo() {
        // After resetVideoPlayer the asset id is empty, so a multiplay run advances to the next id
        // here.
        if (assetId.isEmpty() && multiplayEnabled) {
            selectNextMultiPlayVideo();
        }

        // One settings object, held by the one IMA component, is updated for each video.
        if (adsRenderingSettings == null) {
            adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings();
        }
        // skipAds feature
        if (Config.SKIP_ADS_WHEN_CONTINUE_PLAY) {
            // Takes seconds, so resumePos in milliseconds is divided by 1000; ads scheduled before
            // that time are skipped.
            adsRenderingSettings.setPlayAdsAfterTime(resumePos / 1000);
        }

        adsRenderingSettings.setBitrateKbps(1024);
        adsRenderingSettings.setMimeTypes(Arrays.asList("video/mp4",
                "application/x-mpegURL",
                "application/dash+xml"));
        // Only the first call's settings take effect, because the IMA component that receives them
        // is built only once.
        ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
        imaSdkSettings.setMaxRedirects((int) Config.IMA_MAX_REDIRECTS);
        if (gimac == null) {
            gimac = new GoogleIMAComponent(mVideoView, mEventEmitter, true, imaSdkSettings, adsRenderingSettings);
        }

        // Creates a fresh WeltaZo service for every load, since completing or stopping the
        // previous one drops it.
        setupWeltazo();

        Map<String, String> linkParams = new HashMap<>();
        // Requests the default fields minus the still-image URL.
        List<String> list = new ArrayList<>(Arrays.asList(VideoFields.DEFAULT_FIELDS));
        list.remove("videoStillURL");
        linkParams.put("video_fields", StringUtil.join(list, ","));

        Catalog catalog = new Catalog(mEventEmitter, accountInfo.getAccountId(), accountInfo.getPolicyKey());
        // The asset id is looked up as a reference id, not as the Brightcove video id. The answer
        // arrives in one of the two callbacks below.
        catalog.findVideoByReferenceID(assetId, linkParams, new VideoListener() {
            @Override
            public void onVideo(final Video video) {
                mVideoView.add(video);
                // A found video resets the count of lookups that failed in a row.
                multiplayFailures = 0;

                // The WeltaZo session starts before playback, and beginPlayback follows only after
                // the player has been started.
                startWeltazoSession(video);

                // A positive position comes from an accepted resume dialog or a restored state,
                // and is applied before start.
                if (position > 0) {
                    mVideoView.seekTo(position);
                }
                mVideoView.start();
                beginWeltazo(video);
                y7analytics.trackVideoStart(assetId, position, episode, show);
            }

            @Override
            public void onError(String error) {
                // In multiplay a failed lookup is skipped: the same reset-and-load path as
                // completion moves to the next asset id. A single video, or a multiplay where
                // every asset id has failed in a row, shows the error dialog instead.
                if (multiplayEnabled && ++multiplayFailures < assetIds.length) {
                    mVideoView.clear();
                    resetVideoPlayer();
                    loadVideo();
                } else {
                    logError("Couldn't play video: " + error);
                    showErrorDialog();
                }
            }
        });
        // Initialize the zalnelia plugin.
        if (zalneliaAnalytics == null) {
            zalneliaAnalytics = new ZalneliaAnalytics(this, mVideoView, "YOUR_ZALNELIA_PARTNER_ID", "YOUR_ZALNELIA_ANALYTICS_ID", false);
        }
    }

    /**
     * Toggles rather than shows, so a second tap hides the controls.
     */
    private void showController() {
        if (controller.isShowing()) {
            controller.hide();
        } else {
            controller.show();
        }
    }

    private void hideController() {
        controller.hide();
    }

    private void setupEventListeners() {

        // Used for debug purposes:
        mEventEmitter.on(EventType.ANY, new EventListener() {
            public void processEvent(Event event) {
                if (!Objects.equals(event.getType(), EventType.PROGRESS) &&
                        !Objects.equals(event.getType(), EventType.AD_PROGRESS)) {
                    Log.i(TAG, "processEvent ANY: type=" + event.getType() + " " + event.toString());
                }
            }
        });

        mEventEmitter.on(EventType.DID_CHANGE_LIST, new EventListener() {
            @Override
            public void processEvent(Event event) {
                setupSeekBar();
            }
        });

        // The first play starts the recommendations setup; loadRecommendations ignores later calls
        // once its view is found.
        mEventEmitter.on(EventType.DID_PLAY, new EventListener() {
            @Override
            public void processEvent(Event event) {
                loadRecommendations();
            }
        });

        mEventEmitter.on(EventType.PLAY, new EventListener() {
            @Override
            public void processEvent(Event event) {
                hideMediaControls();
            }
        });

        // The IMA component asks for its ad request through this event. The handler creates the
        // tracker, binds the ad container to the video view and answers the same event with the
        // request list.
        mEventEmitter.on("adsRequestForVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                ImaSdkFactory ima = ImaSdkFactory.getInstance();
                MoatFactory factory = MoatFactory.create();
                tracker = factory.createCustomTracker(new IMAMoatPlugin(moatPartnerCode));

                AdDisplayContainer container = ima.createAdDisplayContainer();
                container.setPlayer(gimac.getVideoAdPlayer());
                container.setAdContainer(mVideoView);

                // With a resume point, skipPod starts at "0", and the last cue point before the
                // resume point sets it to its sorted index plus 2. For example, cue points at 0,
                // 600000 and 1200000 ms with a resume at 900000 give index 1, so "3".
                if (resumePos > 0) {
                    skipPod = "0";
                    // get list of cuepoints
                    List<CuePoint> cuePoints = mVideoView.getCurrentVideo().getCuePoints();
                    // sort cuePoint
                    Collections.sort(cuePoints);
                    // look for the last cue point before the resume position
                    for (int i = cuePoints.size() - 1; i >= 0; i--) {
                        CuePoint cuepoint = cuePoints.get(i);
                        if (cuepoint.getPosition() >= 0 && cuepoint.getPosition() < resumePos) {
                            skipPod = Integer.toString(i + 2);
                            break;
                        }
                    }
                }

                // Builds adTagUrl from the hotlist path, the account and skipPod, so it must run
                // after skipPod is chosen.
                setupAdUrl();

                AdsRequest adsRequest = ImaSdkFactory.getInstance().createAdsRequest();
                adsRequest.setAdTagUrl(adTagUrl);
                adsRequest.setAdDisplayContainer(container);

                ArrayList<AdsRequest> responseData = new ArrayList<AdsRequest>(1);
                responseData.add(adsRequest);
                event.properties.put("adsRequests", responseData);

                // Responding hands the request back to the emitter that asked, which continues the
                // ad flow with it.
                mEventEmitter.respond(event);
            }
        });
        // Delivers the IMA ads manager. It is handed to the tracker made in the ad request
        // handler, which must have run first.
        mEventEmitter.on("adsManagerLoaded", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (event == null
                        || event.properties == null
                        || !event.properties.containsKey("adsManager")) {
                    return;
                }

                adsManager = (AdsManager) event.properties.get("adsManager");
                if (adsManager != null) {
                    tracker.onNewAdsManager(adsManager, mVideoView);

                    adsManager.addAdEventListener(new AdEvent.AdEventListener() {
                        @Override
                        public void onAdEvent(AdEvent adEvent) {
                            // Every ad event replaces currentAd, so the extract helpers and
                            // bundles describe the ad of the latest event.
                            currentAd = adEvent.getAd();
                            if (adEvent.getType() == AdEvent.AdEventType.LOG) {
                                // Log events of bumper ads are not reported.
                                if (currentAd != null && currentAd.getAdPodInfo() != null && currentAd.getAdPodInfo().isBumper()) {
                                    // is Bumper ad, ignore this
                                    return;
                                }

                                // The ad event's own data is copied and merged with the current
                                // ad's fields; the Firebase bundle is built from the same map.
                                Map<String, String> data = y7analyticsAdEventBundle(adEvent.getAdData(), adEvent);
                                y7analytics.trackAdError("adload", y7analyticsAdEventBundle(adEvent.getAdData(), adEvent));

                                // firebase
                                Bundle bundle = new Bundle();
                                for (Map.Entry<String, String> entry : data.entrySet()) {
                                    bundle.putString(entry.getKey(), entry.getValue());
                                }
                                FirebaseAnalytics.getInstance(VideoPlayActivity.this).logEvent("ad_log", bundle);
                            }
                        }
                    });
                }
            }
        });

        mEventEmitter.on("adBreakStarted", new EventListener() {
            @Override
            public void processEvent(Event e) {
                // An ad break pauses content reporting: WeltaZo is told, touches are blocked, the
                // controls hide and the spinner shows without the buffering timer.
                adBeginWeltazo();
                playingAd = true;
                showLoadingSpinner(false);
                hideController();
            }
        });

        mEventEmitter.on("adStarted", new EventListener() {
            @Override
            public void processEvent(Event e) {
                // Any watchdog left from a previous ad is dropped, and both playheads reset so
                // this ad's first adProgress posts a new one.
                handler.removeCallbacks(adProgressCheckerRunnable);
                hideLoadingSpinner();

                AdEvent adEvent = extractAdEvent(e);
                currentAd = extractAd(e);

                if (adEvent != null && currentAd != null) {
                    FirebaseAnalytics.getInstance(VideoPlayActivity.this).logEvent("ad_start", firebaseAdEventBundle());
                    YSNSnoopy.getInstance().logEvent("Ad_Start", false, snoopyAdEventBundle(), YSNSnoopy.YSNReasonCode.USER_ANALYTICS);
                    y7analytics.trackAdStart(y7analyticsAdEventBundle(extractAdEvent(e)));
                }
                playingAd = true;
                lastAdProgress = 0;
                adProgress = 0;
            }
        });

        mEventEmitter.on("adProgress", new EventListener() {
            @Override
            public void processEvent(Event e) {
                long position = e.getIntegerProperty("playheadPosition");

                // adProgress is 0 only before the first progress of an ad, so the watchdog is
                // posted once per ad.
                if (adProgress == 0) {                                      // for first run
                    handler.post(adProgressCheckerRunnable);
                }
                adProgress = position;
            }
        });

        mEventEmitter.on("adPaused", new EventListener() {
            @Override
            public void processEvent(Event e) {
                // A paused ad is not a frozen one, so checks stop until adResumed posts the
                // watchdog again.
                handler.removeCallbacks(adProgressCheckerRunnable);
                showLoadingSpinner(false);
            }
        });

        mEventEmitter.on("adResumed", new EventListener() {
            @Override
            public void processEvent(Event e) {
                handler.removeCallbacks(adProgressCheckerRunnable);
                handler.post(adProgressCheckerRunnable);
            }
        });

        mEventEmitter.on("didFailToPlayAd", new EventListener() {
            @Override
            public void processEvent(Event e) {
                // Failure and load error are handled alike: reported only when an ad was known,
                // then the ad state is cleared so content can continue.
                handler.removeCallbacks(adProgressCheckerRunnable);
                // the ad could not be played
                if (currentAd != null) {
                    FirebaseAnalytics.getInstance(VideoPlayActivity.this).logEvent("ad_failure", firebaseAdEventBundle());
                    YSNSnoopy.getInstance().logEvent("Ad_Failure", false, snoopyAdEventBundle(), YSNSnoopy.YSNReasonCode.USER_ANALYTICS);

                    AdEvent adEvent = extractAdEvent(e);
                    if (adEvent != null) {
                        y7analytics.trackAdError("other", y7analyticsAdEventBundle(adEvent));
                    }
                }

                hideLoadingSpinner();
                playingAd = false;
                currentAd = null;
                lastAdProgress = 0;
                adProgress = 0;
            }
        });

        mEventEmitter.on("adError", new EventListener() {
            @Override
            public void processEvent(Event e) {
                handler.removeCallbacks(adProgressCheckerRunnable);
                // the ad could not be loaded
                if (currentAd != null) {
                    FirebaseAnalytics.getInstance(VideoPlayActivity.this).logEvent("ad_failure", firebaseAdEventBundle());
                    YSNSnoopy.getInstance().logEvent("Ad_Failure", false, snoopyAdEventBundle(), YSNSnoopy.YSNReasonCode.USER_ANALYTICS);

                    AdEvent adEvent = extractAdEvent(e);
                    if (adEvent != null) {
                        y7analytics.trackAdError("other", y7analyticsAdEventBundle(adEvent));
                    }
                }

                hideLoadingSpinner();
                playingAd = false;
                currentAd = null;
                lastAdProgress = 0;
                adProgress = 0;
            }
        });

        /**
         * Used to hide the spinner after the ad completes
         */
        mEventEmitter.on("adBreakCompleted", new EventListener() {
            @Override
            public void processEvent(Event e) {
                // Ends the break: WeltaZo gets adComplete and resumes progress, and playingAd
                // clears so touches reach the controller again.
                handler.removeCallbacks(adProgressCheckerRunnable);
                adCompleteWeltazo();
                hideLoadingSpinner();
                playingAd = false;
                lastAdProgress = 0;
                adProgress = 0;
            }
        });


        mEventEmitter.on("adCompleted", new EventListener() {
            @Override
            public void processEvent(Event e) {
                handler.removeCallbacks(adProgressCheckerRunnable);
                hideLoadingSpinner();

                AdEvent adEvent = extractAdEvent(e);

                // Reported only when both the event and the current ad are known, then currentAd
                // clears for the next ad.
                if (adEvent != null && currentAd != null) {
                    FirebaseAnalytics.getInstance(VideoPlayActivity.this).logEvent("ad_complete", firebaseAdEventBundle());
                    YSNSnoopy.getInstance().logEvent("Ad_Complete", false, snoopyAdEventBundle(), YSNSnoopy.YSNReasonCode.USER_ANALYTICS);
                    y7analytics.trackAdComplete(y7analyticsAdEventBundle(adEvent));
                }

                playingAd = false;
                lastAdProgress = 0;
                adProgress = 0;
                currentAd = null;
            }
        });

        mEventEmitter.on(EventType.COMPLETED, new EventListener() {
            @Override
            public void processEvent(Event e) {
                // drmError takes precedence over sourceNotPlayable. Only a clean completion
                // reports to WeltaZo and moves on.
                if (drmError) {
                    drmErrorDialog.show();
                } else if (sourceNotPlayable) {
                    sourceNotPlayableDialog.show();
                } else {
                    completeWeltazo();
                    if (multiplayEnabled) {
                        mVideoView.clear();
                        resetVideoPlayer();
                        loadVideo();
                    } else {
                        // when advanced to next, we want to reset this last progress
                        lastProgress = -1;
                        // With an up-next item the credit flag is forced on so the sheet opens;
                        // without one the activity finishes with RESULT_OK.
                        if (upNext != null) {
                            isCreditCuePointHit = true;
                            attemptShowRecommendations();
                        } else {
                            setResult(Activity.RESULT_OK, getIntent());
                            finish();
                        }
                    }
                }
            }
        });

        mEventEmitter.on("setCuePoints", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Adds to the list the event carries, so the added cue points become part of what
                // the player uses.
                List<CuePoint> cuePoints = (List<CuePoint>) event.properties.get("cue_points");
                List<CuePoint> cps = mVideoView.getCurrentVideo().getCuePoints();

                // add custom 'credit' cue point
                boolean isCodeCuePointFound = false;
                // Each CODE cue point of the video is copied in. When the playhead is already past
                // one, the credit handling runs at once, since that point will not be crossed
                // again.
                for (CuePoint cp : cps) {
                    if (cp.getType().equalsIgnoreCase("CODE")) {
                        Log.d(TAG, "processEvent: cue point=" + cp.toString());
                        cuePoints.add(cp);
                        isCodeCuePointFound = true;

                        // if position just skipped...
                        if (mVideoView.getCurrentPosition() > cp.getPosition()) {
                            onCreditCuePoint();
                        }
                    }
                }

                if (!isCodeCuePointFound) {
                    int duration = mVideoView.getCurrentVideo().getDuration();

                    // Without a CODE cue point a synthetic one is placed 15 s before the end. For
                    // example, a 600000 ms video gets one at 585000 ms, unless the playhead is
                    // already past it or the video is 15 s or shorter.
                    if (duration > 15 * 1000 && mVideoView.getCurrentPosition() < duration - 15 * 1000) {
                        // here adding CuePoint to move to last 15 seconds
                        CuePoint cp = new CuePoint(duration - 15 * 1000, "CODE", new HashMap<String, Object>());
                        cuePoints.add(cp);
                    }

                }

                // sort the cue points
                Collections.sort(cuePoints);

                Log.d(TAG, "SET_CUE_POINTS: " + event);
            }
        });

        mEventEmitter.on("cuePoint", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // A CODE cue point behind the playhead opens the credits handling once per event;
                // other cue point types are ignored.
                List<CuePoint> cps = (List<CuePoint>) event.properties.get("cue_points");
                for (CuePoint cp : cps) {
                    if (cp.getType().equalsIgnoreCase("CODE") && cp.getPosition() < mVideoView.getCurrentPosition()) {
                        Log.d(TAG, "CUE_POINT: " + cp);

                        onCreditCuePoint();
                        break;
                    }
                }
            }
        });

        /**
         * Error events are recorded as crash breadcrumbs.
         */
        mEventEmitter.on("error", new EventListener() {
            public void processEvent(Event event) {
                logError(event.toString());
            }
        });

        mEventEmitter.on(EventType.SOURCE_NOT_PLAYABLE, new EventListener() {
            public void processEvent(Event event) {
                sourceNotPlayable = true;
            }
        });

        // Keep track of the playhead position in video.
        mEventEmitter.on(EventType.PROGRESS, new EventListener() {
            public void processEvent(Event event) {
                // Content progress also clears playingAd, so a break that ended without a
                // completion event no longer blocks touches.
                playingAd = false;
                lastProgress = mVideoView.getCurrentPosition();
                saveProgress();
                // The first content progress proves loading is over and also cancels the buffering
                // timer.
                if (isLoading) {
                    hideLoadingSpinner();
                }
            }
        });

        // Creating the logger attaches it to the emitter; the local variable itself is not used
        // again.
        EventLogger eventLogger = new EventLogger(mEventEmitter, true, "VideoPlayActivity");
    }

    /**
     * Overload without a source map; the result then holds only the current ad's, episode's and
     * show's fields.
     */
    private Map<String, String> y7analyticsAdEventBundle(AdEvent event) {
        return y7analyticsAdEventBundle(null, event);
    }

    private Map<String, String> y7analyticsAdEventBundle(Map<String, String> source, AdEvent event) {
        HashMap<String, String> params;

        // if source is not null, use it. Otherwise, create new
        if (source != null) {
            // The source is copied so the ad event's own data map is not changed.
            params = new HashMap<>(source);
        } else {
            params = new HashMap<>();
        }

        if (currentAd != null) {
            Ad ad = currentAd;
            params.put("asset_id", assetId);
            params.put("title", ad.getTitle());
            params.put("duration", String.valueOf(ad.getDuration()));
            params.put("adSystem", ad.getAdSystem());

            if (ad.getAdPodInfo() != null) {
                AdPodInfo podInfo = ad.getAdPodInfo();
                params.put("adPosition", String.valueOf(podInfo.getAdPosition()));
                params.put("totalAds", String.valueOf(podInfo.getTotalAds()));
                params.put("isBumper", String.valueOf(podInfo.isBumper()));
                params.put("podIndex", String.valueOf(podInfo.getPodIndex()));
            }
        }

        if (episode != null) {
            params.put("showKey", episode.showId);
        }

        if (show != null) {
            params.put("hotlistPath", show.hotlistpath);
        }

        // The extract helpers return "NA" when no ad is known; that value and empty ids are left
        // out of the map.
        String adId = extractAdId();
        if (!adId.isEmpty() && !adId.equals("NA")) {
            params.put("adId", adId);
        }

        String creativeId = extractCreativeId();
        if (!creativeId.isEmpty() && !creativeId.equals("NA")) {
            params.put("creativeId", creativeId);
        }

        String adWrapperSystem = extractAdWrapperSystem();
        if (!adWrapperSystem.isEmpty() && !adWrapperSystem.equals("NA")) {
            params.put("adWrapperSystem", adWrapperSystem);
        }

        return params;
    }

    /**
     * Returns null when the event has no properties or no adEvent entry; callers check for null.
     */
    private AdEvent extractAdEvent(Event event) {
        AdEvent adEvent = null;
        if (event.properties != null && event.properties.get("adEvent") != null) {
            adEvent = (AdEvent) event.properties.get("adEvent");
        }
        return adEvent;
    }

    private Ad extractAd(Event event) {
        Ad ad = null;
        AdEvent adEvent = extractAdEvent(event);
        if (adEvent != null && adEvent.getAd() != null) {
            ad = adEvent.getAd();
        }
        return ad;
    }

    /**
     * Prefers the last wrapper id over the ad's own id. For example, wrapper ids {"w1","w2"} give
     * "w2".
     */
    private String extractAdId() {
        String value = "NA";
        if (currentAd != null) {
            value = currentAd.getAdId();
            if (currentAd.getAdWrapperIds() != null && currentAd.getAdWrapperIds().length > 0) {
                value = currentAd.getAdWrapperIds()[currentAd.getAdWrapperIds().length - 1];
            }
        }
        return value;
    }

    /**
     * The last wrapper system, or "NA" when there is no ad or no wrapper.
     */
    private String extractAdWrapperSystem() {
        String value = "NA";
        if (currentAd != null && currentAd.getAdWrapperSystems() != null && currentAd.getAdWrapperSystems().length > 0) {
            value = currentAd.getAdWrapperSystems()[currentAd.getAdWrapperSystems().length - 1];
        }
        return value;
    }

    /**
     * Same choice as extractAdId, using creative ids: the last wrapper creative id wins over the
     * ad's own.
     */
    private String extractCreativeId() {
        String value = "NA";
        if (currentAd != null) {
            value = currentAd.getCreativeAdId();
            if (currentAd.getAdWrapperCreativeIds() != null && currentAd.getAdWrapperCreativeIds().length > 0) {
                value = currentAd.getAdWrapperCreativeIds()[currentAd.getAdWrapperCreativeIds().length - 1];
            }
        }
        return value;
    }

    /**
     * An empty bundle when no ad is known. AdId is written twice, and the last wrapper id replaces
     * the ad's own when present.
     */
    private Bundle firebaseAdEventBundle() {
        Bundle params = new Bundle();

        if (currentAd != null) {
            Ad ad = currentAd;
            params.putString("asset_id", assetId);
            params.putString("AdId", ad.getAdId());
            params.putString("Title", ad.getTitle());
            params.putDouble("Duration", ad.getDuration());

            if (ad.getAdWrapperIds() != null && ad.getAdWrapperIds().length > 0) {
                params.putString("AdId", ad.getAdWrapperIds()[ad.getAdWrapperIds().length - 1]);
            }

            if (ad.getAdPodInfo() != null) {
                AdPodInfo podInfo = ad.getAdPodInfo();
                params.putInt("adPosition", podInfo.getAdPosition());
                params.putInt("totalAds", podInfo.getTotalAds());
            }
        }

        return params;
    }

    /**
     * The same fields as the Firebase bundle, with values as objects for YSNSnoopy.
     */
    private Map<String, Object> snoopyAdEventBundle() {
        Map<String, Object> params = new HashMap<>();

        if (currentAd != null) {
            Ad ad = currentAd;
            params.put("asset_id", assetId);
            params.put("AdId", ad.getAdId());
            params.put("Title", ad.getTitle());
            params.put("Duration", ad.getDuration());

            if (ad.getAdWrapperIds() != null && ad.getAdWrapperIds().length > 0) {
                params.put("AdId", ad.getAdWrapperIds()[ad.getAdWrapperIds().length - 1]);
            }

            if (ad.getAdPodInfo() != null) {
                AdPodInfo podInfo = ad.getAdPodInfo();
                params.put("adPosition", podInfo.getAdPosition());
                params.put("totalAds", podInfo.getTotalAds());
            }
        }

        return params;
    }

    /**
     * The first call, from the first DID_PLAY, wires the views, the countdown and the list, then
     * asks the data controller; the answer arrives as a RecommendationsEvent.
     */
    private void loadRecommendations() {
        if (recommendations == null) {
            recommendations = (ViewGroup) findViewById(R.id.recommendations);
            countDown = (TextView) findViewById(R.id.countdown);
            upNextCard = findViewById(R.id.up_next);

            autoPlayCountDownSecs = 10;

            // handler to update countdown
            countDownRunnable = new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(countDownRunnable);
                    // A collapsed sheet stops the ticker and resets it to 10, so reopening starts
                    // a full countdown.
                    if (BottomSheetBehavior.from(peekView).getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        countDown.setText("");
                        // when it's hidden, reset the timer as it's likely to be hidden by user manually
                        autoPlayCountDownSecs = 10;
                        return;
                    }

                    autoPlayCountDownSecs--;
                    if (autoPlayCountDownSecs < 0) {
                        countDown.setText("");

                        // autoplay next
                        YSNSnoopy.getInstance().logEvent("recommendation_selected", false, new HashMap<String, Object>() {{
                            put("position", "0");
                            put("assetId", upNext.id);
                            put("method", "autoplay");
                        }}, YSNSnoopy.YSNReasonCode.USER_ANALYTICS);

                        // play the up next recommendation
                        onRecommendationSelected(upNext, true);
                    } else {
                        String countDownText = "in $n seconds";
                        countDown.setText(countDownText.replace("$n", String.valueOf(autoPlayCountDownSecs)));
                        handler.postDelayed(countDownRunnable, 1000);
                    }
                }
            };

            recommendationsAdapter = new RecommendationsAdapter();
            RecyclerView recommendationsRecyclerView = (RecyclerView) findViewById(R.id.episode_list);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recommendationsRecyclerView.setLayoutManager(layoutManager);
            recommendationsRecyclerView.setHasFixedSize(true);
            recommendationsRecyclerView.setAdapter(recommendationsAdapter);
            recommendationsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Dragging the list stops the countdown. When scrolling stops with the sheet
                    // open after the credits point, it restarts 3 s later with a full 10 s.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        handler.removeCallbacks(countDownRunnable);
                        countDown.setText("");
                        // reset the countdown
                        autoPlayCountDownSecs = 10;
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                            BottomSheetBehavior.from(peekView).getState() == BottomSheetBehavior.STATE_EXPANDED &&
                            isCreditCuePointHit) {
                        // start countdown when scrolling stopped
                        handler.postDelayed(countDownRunnable, 3000);
                    }
                }
            });

            dataController.fetchRecommendations(assetId);
        }
    }

    /**
     * Cancels the countdown, saves a resume point for the current asset, completes WeltaZo and
     * finishes with RESULT_OK before launching the chosen item in a new player.
     */
    private void onRecommendationSelected(Recommendation item, boolean skipPreroll) {
        handler.removeCallbacks(countDownRunnable);
        // update resume point
        if (lastProgress > 0) {
            saveProgress();
        }
        // Writes lastSavedProgress, in seconds, whether or not saveProgress above wrote anything.
        ContinueWatchHelper.getInstance(this).saveResumePosForEpisode(assetId, lastSavedProgress/1000);

        // stop weltazo
        completeWeltazo();

        setResult(Activity.RESULT_OK, getIntent());
        finish();

        // play new one
        try {
            VideoPlayer vp = new VideoPlayer(this);
            vp.episode(item.toEpisode())
                    .show(item.toShow())
                    .setWeltazoParameters(weltazoParams);

            if (skipPreroll) {
                vp.setResumePoint(1);   // 1 secs
            }
            vp.play();

        } catch (Exception ee) {
        }
    }

    /**
     * EventBus calls this on the main thread, which the view updates below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendationsLoaded(RecommendationsEvent event) {
        Log.d(TAG, "onRecommendationsLoaded: ");
        isRecommendationsReady = true;
        upNext = event.getUpNext();
        List<Recommendation> alsoLike = event.getAlsoLike();

        // The up-next card plays its item at once, skipping the preroll like the autoplay path.
        upNextCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // log analytics
                YSNSnoopy.getInstance().logEvent("recommendation_selected", false, new HashMap<String, Object>() {{
                    put("position", "0");
                    put("assetId", upNext.id);
                    put("method", "manual");
                }}, YSNSnoopy.YSNReasonCode.USER_ANALYTICS);

                // play the up next recommendation
                onRecommendationSelected(upNext, true);
            }
        });

        Picasso.with(upNextCard.getContext().getApplicationContext())
                .load(upNext.image)
                .into((ImageView) upNextCard.findViewById(R.id.thumb));
        ((TextView) upNextCard.findViewById(android.support.v4.R.id.title))
                .setText(upNext.show_name);
        ((TextView) upNextCard.findViewById(R.id.detail))
                .setText(upNext.info.se_long);

        // fill the also like list
        recommendationsAdapter.setData(alsoLike);
        recommendationsAdapter.notifyDataSetChanged();

        // behaviour of bottom sheet
        BottomSheetBehavior behavior = BottomSheetBehavior.from(peekView);
        // Replaces the callback set in onCreate, so dragging is no longer blocked once
        // recommendations exist.
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // for evaluating how the recommendation bottom sheet opened
            HashMap<String, Object> params = new HashMap<String, Object>() {{
                    put("method", "cuepoint");
            }};
            int previousState = BottomSheetBehavior.STATE_COLLAPSED;

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // evaluate user interaction
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        params.put("method", "manual");
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        // Only a change from collapsed to expanded is reported. The countdown
                        // starts only when the credits point was reached, not when the user opened
                        // the sheet early.
                        if (previousState == BottomSheetBehavior.STATE_COLLAPSED) {
                            // reports analytics
                            YSNSnoopy.getInstance().logEvent("recommendation_shown", false, params, YSNSnoopy.YSNReasonCode.USER_ANALYTICS);
                            params.put("method", "cuepoint");
                            if (isCreditCuePointHit) {
                                handler.post(countDownRunnable);
                            }
                        }
                        previousState = newState;
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        if (previousState == BottomSheetBehavior.STATE_EXPANDED) {
                            params.put("method", "cuepoint");
                            YSNSnoopy.getInstance().logEvent("recommendation_closed", false, null, YSNSnoopy.YSNReasonCode.USER_ANALYTICS);
                        }
                        previousState = newState;
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        /**
         * force show recommendation in case cue point is hit while data not ready
         */
        attemptShowRecommendations();
    }

    /**
     * Marks the credits point; the sheet opens now if recommendations are ready, or later from
     * onRecommendationsLoaded.
     */
    private void onCreditCuePoint() {
        Log.d(TAG, "onCreditCuePoint: ");
        isCreditCuePointHit = true;
        attemptShowRecommendations();
    }
    private void attemptShowRecommendations() {
        /**
         * ensure that the recommendation is ready and the ui is initialized
         **/
        if (isRecommendationsReady && isCreditCuePointHit && recommendations != null) {
            BottomSheetBehavior.from(peekView).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void setupAdUrl() {
        // A missing or empty hotlist path falls back to "/tv/plus7".
        String hotlistPath = getIntent().getStringExtra(HOTLIST_PATH);
        if (hotlistPath == null || hotlistPath.isEmpty()) {
           hotlistPath = "/tv/plus7";
        }

        // At most one entry is applied. A key matches anywhere in the path, not only as a prefix,
        // and the longest matching key wins. The default "/tv/plus7"
        // contains none of the keys and passes through unchanged.
        String bestKey = null;
        for (Map.Entry<String, String> entry : hotlistPrefixTranslation.entrySet()) {
            if (hotlistPath.contains(entry.getKey())
                    && (bestKey == null || entry.getKey().length() > bestKey.length())) {
                bestKey = entry.getKey();
            }
        }
        if (bestKey != null) {
            // For example, "/intl/aunz/wireless/interactive/base/wap/tv/au/plus7/drama" matches
            // the plus7 key and "/intl/aunz/"; the longer key wins and gives
            // "/mobile/plus7/drama".
            hotlistPath = hotlistPath.replace(bestKey,
                    hotlistPrefixTranslation.get(bestKey));
        }
        String dfpPath = hotlistPath;

        // Uses the first video in the view's list, so the ad request must come after onVideo has
        // added it.
        Video vid = mVideoView.get(0);
        AdtagUrlBuilder b = new AdtagUrlBuilder()
                .cmsId(accountInfo.getCmsId())
                .dfpPath(dfpPath)
                .vidId(vid.getId())
                .adRule(true)
                .skipPod(skipPod);
        // The referrer is optional and only added when the intent carried one.
        if(referrer != null) {
            b.referrer(referrer);
        }
        adTagUrl = b.build();
        Log.e(TAG, "Adtag url: " + adTagUrl);

    }

    /**
     * Hide keeps the dialog object for reuse, and cancelling the timer stops a late buffering
     * question.
     */
    private void hideLoadingSpinner() {
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        handler.removeCallbacks(bufferingMessageRunnable);
        bufferingAlertDialog.hide();
    }

    private void showLoadingSpinner() {
        showLoadingSpinner(true);
    }

    /**
     * Any pending timer is cancelled first, so arming it again restarts the full 30 s; false shows
     * only the spinner.
     */
    private void showLoadingSpinner(boolean showBufferingMessage) {
        isLoading = true;

        progressBar.setVisibility(View.VISIBLE);

        handler.removeCallbacks(bufferingMessageRunnable);

        if(showBufferingMessage){
            handler.postDelayed(bufferingMessageRunnable, MESSAGE_BUFFERING_DELAY);
        }
    }

    // Weltazo methods
    private WeltaZoService weltazoService;


    /**
     * Duration is sent in whole seconds: 125400 ms becomes 125.
     */
    private void beginWeltazo(Video video) {
        Log.d(TAG, "beginWeltazo: ");
        if (!useWeltazo || weltazoService == null) {
            return;
        }
        float mediaDuration = Math.round(video.getDuration() / 1000f);

        weltazoService.beginPlayback(WELTAZO_PUBLISHER_ID, getWeltazoMediaId(video), "", mediaDuration, this, weltazoParams, "vod");
    }

    private void stopWeltazo() {
        Log.d(TAG, "stopWeltazo: ");
        if (!useWeltazo || weltazoService == null) {
            return;
        }

        // The service is dropped after stop or complete, so every later WeltaZo call becomes a no-op
        // until setupWeltazo makes a new one.
        weltazoService.stop();
        weltazoService = null;
    }

    private void pauseWeltazo() {
        Log.d(TAG, "pauseWeltazo: ");
        if (!useWeltazo || weltazoService == null) {
            return;
        }

        // Called from onPause; resumeWeltazo in onResume restarts progress.
        weltazoService.haltProgress();
    }

    private void resumeWeltazo() {
        Log.d(TAG, "resumeWeltazo: ");
        if (!useWeltazo || weltazoService == null) {
            return;
        }

        weltazoService.resumeProgress();
    }

    private void completeWeltazo() {
        Log.d(TAG, "completeWeltazo: ");
        if (!useWeltazo || weltazoService == null)  {
            return;
        }

        weltazoService.complete();
        weltazoService = null;
    }

    private void adCompleteWeltazo() {
        Log.d(TAG, "adCompleteWeltazo: ");
        if (!useWeltazo || weltazoService == null) {
            return;
        }

        // Progress is resumed after the ad so content reporting continues.
        weltazoService.adComplete();
        weltazoService.resumeProgress();
    }

    private void adBeginWeltazo() {
        Log.d(TAG, "adBeginWeltazo: ");
        if (!useWeltazo || weltazoService == null) {
            return;
        }

        weltazoService.adBegin();
    }

    private void seekCompleteWeltazo() {
        Log.d(TAG, "seekCompleteWeltazo: ");
        if (!useWeltazo || weltazoService == null) {
            return;
        }

        weltazoService.seekComplete();
        weltazoService.resumeProgress();
    }

    private void seekBeginWeltazo() {
        Log.d(TAG, "seekBeginWeltazo: ");
        if (!useWeltazo || weltazoService == null) {
            return;
        }

        weltazoService.seekBegin();
    }

    /**
     * Skips work when WeltaZo is off. The version string is the fixed prefix plus the app's
     * versionName, or only the prefix if the package lookup fails.
     */
    private void setupWeltazo() {
        Log.d(TAG, "setupWeltazo: ");
        if (!useWeltazo) return;

        String version = "yahoo7_android_";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version += pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        weltazoService = new WeltaZoService(this, WELTAZO_PUBLISHER_ID, version, true, true);
    }


    private void startWeltazoSession(Video video) {
        Log.d(TAG, "startWeltazoSession: ");
        if (!useWeltazo || weltazoService == null) {
            return;
        }

        boolean isLiveVideo = false;

        if (isLiveVideo) {
            weltazoService.startSession(getWeltazoMediaId(video), "", 0f, "live");
        } else {
            // The VOD session gets the duration in seconds.
            int mediaDuration = Math.round(video.getDuration() / 1000);
            weltazoService.startSession(getWeltazoMediaId(video), "", mediaDuration, "vod");
        }
    }

    /**
     * Attempt to return crid from the custom fields. If this fails then revert to using the
     * video id.
     */
    private String getWeltazoMediaId(Video v) {
        // The order of preference is key_number, then episode_crid_id, then the video id; a later
        // match overwrites an earlier one.
        String mediaId = v.getId();

        Map<String, Object>properties = v.getProperties();
        if (properties.containsKey("customFields")) {
            // Prefer episode_crid_id over the video id
            Map<String,String> customFields = (Map<String, String>) properties.get("customFields");
            String episodeCridId = customFields.get("episode_crid_id");
            if (episodeCridId != null) {
                mediaId = episodeCridId;
            }

            // If key_number exists, then use that instead
            String keyNumber = customFields.get("key_number");
            if (keyNumber != null) {
                mediaId = keyNumber;
            }
        }

        return mediaId;
    }

    /**
     * Returns null when no network is active, which checkConnectivity treats as an error.
     */
    private NetworkInfo getActiveNetwork(Context context){
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork;
    }

    @Override
    public void onLostWifiDialogPositiveClick(DialogFragment dialog) {
        // Continues playback after the user accepts mobile data, and tells WeltaZo playback began
        // again.
        mVideoView.start();
        beginWeltazo(mVideoView.getCurrentVideo());
    }

    @Override
    public void onLostWifiDialogNegativeClick(DialogFragment dialog) {
        setResult(Activity.RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    public void onNoWifiDialogPositiveClick(DialogFragment dialog) {
        // Accepting mobile data loads directly without another connectivity check.
        loadVideo();
    }

    @Override
    public void onNoWifiDialogNegativeClick(DialogFragment dialog) {
        setResult(Activity.RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    public void onResumeDialogPositiveClick(DialogFragment dialog) {
        Log.e(TAG, "Resuming from saved position: " + resumePos);
        // Resuming sets position for the seek in onVideo and lastProgress so getMediaPosition
        // reports the resume point.
        position = resumePos;
        lastProgress = resumePos;
        checkConnectivity();
    }

    @Override
    public void onResumeDialogNeutralClick(DialogFragment dialog) {
        // Starting over keeps position at -1, so playback begins at the start.
        checkConnectivity();
    }

    @Override
    public void onResumeDialogNegativeClick(DialogFragment dialog) {
        setResult(Activity.RESULT_CANCELED, getIntent());
        finish();
    }

    private void logError(String error) {
        YCrashManager.getInstance().trackBreadcrumb(error);
    }

    @Override
    public double getMediaPosition() {
        // Seconds as a fraction: 41000 ms gives 41.0. After completion, -1 gives -0.001.
        return lastProgress/1000f;
    }

    protected boolean sourceNotPlayable;

    private View rewind;

    private View fullScreen;
    AlertDialog drmErrorDialog;
    /**
     * Null checks cover controller layouts without these buttons.
     */
    private void hideMediaControls() {
        if (rewind != null) {
            rewind.setVisibility(View.GONE);
        }
        if (fullScreen != null) {
            fullScreen.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the "also like" items; the up-next item lives in its own card outside this list.
     */
    public class RecommendationsAdapter extends RecyclerView.Adapter<RecommendationViewHolder> {
        private List<Recommendation> data = new ArrayList<Recommendation>();

        /**
         * Copies into the adapter's own list; the caller must call notifyDataSetChanged
         * afterwards.
         */
        public void setData(List<Recommendation> recommendations) {
            data.clear();
            data.addAll(recommendations);
        }

        @Override
        public RecommendationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_episode_recommendations,
                            parent, false);

            return new RecommendationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecommendationViewHolder holder, final int position) {
            final Recommendation model = data.get(position);
            holder.title.setText(model.show_name);
            holder.detail.setText(model.info.se_long);
            Picasso.with(holder.thumb.getContext().getApplicationContext())
                    .load(model.image)
                    .into(holder.thumb);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // log analytics
                    YSNSnoopy.getInstance().logEvent("recommendation_selected", false, new HashMap<String, Object>() {{
                        // The logged position is offset by one because position 0 is used for the
                        // up-next card.
                        put("position", position+1);
                        put("assetId", model.id);
                        put("method", "manual");
                    }}, YSNSnoopy.YSNReasonCode.USER_ANALYTICS);

                    // play the selected recommendation
                    onRecommendationSelected(model, false);
                }
            });
        }


        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
