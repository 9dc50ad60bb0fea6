/*
 * Shows a list of live streams fetched for the user's postcode and plays the chosen one, either in
 * a Brightcove video view with IMA pre-roll ads or on a cast device. Data flows from loadData
 * through DataController.fetchLive to a LiveStreamsFetchedEvent on the EventBus.
 * onLiveStreamsFetchedEvent then builds the adapter, picks a stream and schedules the next reload.
 * A row tap or preselection calls a click handler, which sets currentStream and calls playVideo.
 * playVideo checks the network, the mobile-data prompt and the cast state before either casting or
 * looking the video up in the catalog, and startVideo then builds the ad tag and starts playback.
 * Player listeners are attached to eventEmitter once per view creation, and the emitter and bus
 * are switched on in onStart and off in onStop, so fetch and player events are only handled
 * between those two calls.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import au.com.weltalin.imageresizer.ImageResizer

import com.brightcove.ima.GoogleIMAComponent
import com.brightcove.player.edge.Catalog
import com.brightcove.player.edge.VideoListener
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventListener
import com.brightcove.player.event.EventType
import com.brightcove.player.media.VideoFields
import com.brightcove.player.mediacontroller.BrightcoveMediaController
import com.brightcove.player.model.CuePoint
import com.brightcove.player.model.Video
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.squareup.picasso.Picasso
import com.yahoo.mobile.client.android.plus7.BuildConfig
import com.yahoo.mobile.client.android.plus7.Config
import com.yahoo.mobile.client.android.plus7.R
import com.yahoo.mobile.client.android.plus7.adapter.LiveStreamAdapter
import com.yahoo.mobile.client.android.plus7.controller.DataController
import com.yahoo.mobile.client.android.plus7.event.CastStateEvent
import com.yahoo.mobile.client.android.plus7.event.FullScreenEvent
import com.yahoo.mobile.client.android.plus7.event.LiveStreamsFetchedEvent
import com.yahoo.mobile.client.android.plus7.event.LocationEvent
import com.yahoo.mobile.client.android.plus7.event.ShowSnackbarEvent
import com.yahoo.mobile.client.android.plus7.event.UseMobileDataEvent
import com.yahoo.mobile.client.android.plus7.model.LiveStream
import com.yahoo.mobile.client.android.plus7.model.Playable
import com.yahoo.mobile.client.android.plus7.ui.dialogs.MobileDataDialog
import com.yahoo.mobile.client.android.plus7.ui.view.CustomFontTextView
import com.yahoo.mobile.client.android.plus7.ui.view.ReusableBrightcoveVideoView
import com.yahoo.mobile.client.android.plus7.util.AdtagUrlBuilder
import com.yahoo.mobile.client.android.plus7.util.CastHelper
import com.yahoo.mobile.client.android.plus7.util.LiveAdsHelper
import com.yahoo.mobile.client.android.plus7.util.LiveTrackingHelper
import com.yahoo.mobile.client.android.plus7.util.LocationHelper
import com.yahoo.mobile.client.android.plus7.util.NielsenHelper
import com.yahoo.mobile.client.android.plus7.util.WeltazoTracker
import com.yahoo.mobile.client.android.plus7.util.UserInterfaceUtil
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Row taps from LiveStreamAdapter arrive through the three click callbacks below. The lateinit
 * views and helpers are bound in onViewCreated and must not be read before it runs.
 */
class LiveVideoFragment : Plus7BaseFragment(), LiveStreamAdapter.LiveStreamClickListener {

    /**
     * Delay for the next retry after an empty fetch. It starts at RETRY_MS, is doubled by backOff
     * and goes back to RETRY_MS after a non-empty fetch.
     */
    private var backOffMs = RETRY_MS
    /**
     * Last playhead position seen by the PROGRESS listener. -1 means no baseline yet, and
     * stopVideo sets it back to that.
     */
    private var lastProgress = -1L
    /**
     * Built in onViewCreated from the IMA component's ad player and the video view, then attached
     * to every ads request.
     */
    lateinit var adDisplayContainer: AdDisplayContainer
    /**
     * Rebuilt by setupAdUrl before each start and read by the ADS_REQUEST_FOR_VIDEO listener, so a
     * request before the first startVideo would find it uninitialised.
     */
    lateinit var adTagURL: String
    /**
     * Created on the first non-empty fetch while currentStream is null. switchChannel and
     * onCastStateEvent test isInitialized before using it.
     */
    lateinit var adapter: LiveStreamAdapter
    lateinit var currentChannelView: RelativeLayout
    lateinit var dataLoading: ProgressBar
    /**
     * The video view's own emitter, which carries every player listener. onStart enables it,
     * onStop disables it and onDetach removes all its listeners with off().
     */
    lateinit var eventEmitter: EventEmitter
    lateinit var googleIMAComponent: GoogleIMAComponent
    lateinit var liveChannelListView: RecyclerView
    lateinit var mediaController: BrightcoveMediaController
    lateinit var overlayImage: ImageView
    /**
     * Calls loadData. It is posted on handler for both periodic reloads and backed-off retries.
     */
    lateinit var reloadRunnable: Runnable
    lateinit var streamDetail: CustomFontTextView
    lateinit var streamName: CustomFontTextView
    lateinit var videoContainer: ViewGroup
    lateinit var videoLoading: ProgressBar
    lateinit var videoView: ReusableBrightcoveVideoView

    @Inject
    lateinit var dataController: DataController

    @Inject
    lateinit var eventBus: EventBus

    /**
     * Captured when the cast Observable in onCreate is subscribed. castVideo pushes streams into
     * it, and it stays null until that subscription.
     */
    private var castEmitter: ObservableEmitter<LiveStream>? = null
    /**
     * Token of the DID_STOP listener added by castVideo, or -1 when none is registered.
     */
    private var castStopToken = -1
    /**
     * Stream held while MobileDataDialog is open, so onUseMobileDataEvent can replay it if the
     * user agrees.
     */
    private var pendingStream: Playable? = null

    /**
     * Stream currently selected for playback. The click handlers compare against it by identity,
     * and setting it to null makes the next fetch choose and start a stream again.
     */
    var currentStream: LiveStream? = null

    /**
     * Bound to the looper of the thread that constructs the fragment. It runs reloadRunnable.
     */
    internal val handler = Handler()
    /**
     * shouldShowAd gates ad paths and cue points, and the AD_COMPLETED listener reports back
     * through adCompleted.
     */
    internal val liveAdsHelper = LiveAdsHelper()
    /**
     * Seconds value from getNextReloadTime, refreshed on every non-empty fetch.
     */
    internal var nextReloadTime: Long = 0
    internal var weltazoTracker = WeltazoTracker()
    /**
     * Set on the first answer to the mobile-data dialog. Because the instance is retained, the
     * dialog is not shown again while it lives.
     */
    internal var wifiNagged = false

    /**
     * The root view takes focus so that its key listener sees Back. Because && binds tighter than
     * ||, Back is consumed when either the device is a tablet with the list hidden or the activity
     * is locked to landscape, which are the two full-screen states set by ENTER_FULL_SCREEN. In
     * those cases it emits EXIT_FULL_SCREEN. Returning false otherwise lets the activity handle
     * Back normally.
     */
    private fun setupBackKeyBehaviour(view: View) {
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener({ _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK && (UserInterfaceUtil.isTablet(activity) && liveChannelListView.visibility == View.GONE || activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
                eventEmitter.emit(EventType.EXIT_FULL_SCREEN)
                true
            } else {
                false
            }
        })
    }

    /**
     * Phones only: the stream name gets an arrow and acts as a toggle for the synopsis. On tablets
     * the detail view is left as laid out and is shown again on exiting full screen.
     */
    private fun setupExpandIcon() {
        if (!UserInterfaceUtil.isTablet(activity.applicationContext)) {
            val imgResId = R.drawable.ic_arrow_down
            streamName.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, imgResId), null)
            streamName.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    val visibility = streamDetail.visibility
                    // INVISIBLE counts as collapsed too, so a tap from either hidden state expands
                    // the detail and flips the arrow up.
                    if (visibility == View.GONE || visibility == View.INVISIBLE) {
                        streamDetail.visibility = View.VISIBLE
                        val imgResId = R.drawable.ic_arrow_up
                        streamName.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, imgResId), null)
                    } else {
                        streamDetail.visibility = View.GONE
                        val imgResId = R.drawable.ic_arrow_down
                        streamName.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity, imgResId), null)
                    }
                }
            })
        }
    }

    /**
     * Inflated without a parent and not attached, so the root's layout params are not resolved
     * against the container.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_live_video, null, false)
    }

    /**
     * Views are bound first. The emitter is then taken from the video view before the IMA
     * component and the listeners are set up, because both attach to that same emitter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        currentChannelView = view.findViewById(R.id.live_video_content) as RelativeLayout
        streamName = view.findViewById(R.id.tv_live_now_name) as CustomFontTextView
        streamDetail = view.findViewById(R.id.tv_live_now_detail) as CustomFontTextView
        streamDetail.movementMethod = ScrollingMovementMethod()
        videoContainer = view.findViewById(R.id.live_video_container) as ViewGroup
        liveChannelListView = view.findViewById(R.id.live_stream_list) as RecyclerView
        liveChannelListView.layoutManager = LinearLayoutManager(activity)
        liveChannelListView.addItemDecoration(ChanneltemDecoration(activity, ChanneltemDecoration.VERTICAL_LIST))
        videoView = view.findViewById(R.id.live_video_player) as ReusableBrightcoveVideoView
        mediaController = BrightcoveMediaController(videoView, R.layout.livestream_media_controller)
        videoView.setMediaController(mediaController)
        overlayImage = view.findViewById(R.id.overlay_view) as ImageView
        videoLoading = view.findViewById(R.id.video_loading) as ProgressBar
        dataLoading = view.findViewById(android.R.id.progress) as ProgressBar

        eventEmitter = videoView.eventEmitter
        // Caps the bitrate of ad media that IMA chooses at 512 kbps.
        val settings  = ImaSdkFactory.getInstance().createAdsRenderingSettings().apply {
            bitrateKbps = 512
        }
        googleIMAComponent = GoogleIMAComponent(videoView, eventEmitter, true, settings)
        // Runs once per view creation; onDetach drops every listener added here through
        // eventEmitter.off().
        setupEventHandlers()
        // The container plays ads through the IMA component's player, cast to VideoAdPlayer,
        // inside the video view. The same instance is reused by each ads request.
        adDisplayContainer = ImaSdkFactory.getInstance().createAdDisplayContainer().apply {
            player = googleIMAComponent.videoAdPlayer as VideoAdPlayer
            setAdContainer(videoView)
        }
        setupExpandIcon()
        setupBackKeyBehaviour(view)

        // Created last. onDetach and the fetch handler both read it, so it has to exist before any
        // reload is scheduled or cancelled.
        reloadRunnable = Runnable { loadData() }
    }

    /**
     * Injection must come first because eventBus and dataController are used from onStart onward.
     * retainInstance keeps wifiNagged and the cast pipeline across configuration changes such as
     * the orientation switch in full screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component.inject(this)
        retainInstance = true

        NielsenHelper.getInstance(activity).logStaticMetadata("live")

        // Subscribing runs the create block, which stores the emitter in castEmitter. The 1000 ms
        // debounce casts only the last stream pushed before a full second of quiet. For example,
        // two castVideo calls 300 ms apart cast only the second, one second after it was pushed.
        // Items are delivered on the main thread.
        Observable.create(ObservableOnSubscribe<LiveStream> { castEmitter = it })
                .share()
                .debounce(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<LiveStream> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    // Starts the cast through CastHelper, then logs Cast_Live analytics and the
                    // cast_live Firebase event for the stream.
                    override fun onNext(t: LiveStream) {
                        CastHelper.castLive(t)

                        // A failing put is swallowed, so the map may be partial but the event is
                        // still logged. The "" + title concatenation turns a null title into the
                        // text "null".
                        val storedValue = HashMap<String, Any?>().apply {
                            try {
                                put("Show", "" + t.title)
                                put("Channel", t.plus7_channel)
                                put("Region", Config.CURRENT_REGION.regionCode)
                            } catch (e: Exception) {
                            }
                        }
                        YSNSnoopy.getInstance().logEvent("Cast_Live", true, storedValue, YSNSnoopy.YSNReasonCode.USER_ANALYTICS)

                        // Same pattern for trackFirebaseEvent: a failing putString leaves the
                        // bundle partial rather than skipping the event.
                        val firebase = Bundle().apply {
                            try {
                                putString("show_title", t.title)
                                putString("channel_name", t.plus7_channel)
                            } catch (e: Exception) {
                            }
                        }
                        trackFirebaseEvent("cast_live", firebase)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The window stays awake while the fragment is attached; onDetach clears the flag.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Forgets the stream, cancels any pending reload and removes every emitter listener. The cast
     * stop token is reset because off() has already removed that listener.
     */
    override fun onDetach() {
        super.onDetach()
        currentStream = null
        handler.removeCallbacks(reloadRunnable)
        eventEmitter.off()
        castStopToken = -1
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * After unregistering, fetch, location and cast events are no longer handled. Clearing
     * currentStream makes the first fetch after a restart select and start a stream again.
     */
    override fun onStop() {
        eventBus.unregister(this@LiveVideoFragment)
        currentStream = null
        eventEmitter.disable()
        super.onStop()
    }

    override fun onPause() {
        // Stops ad, content and Weltazo measurement whenever the fragment leaves the foreground.
        stopVideo()
        super.onPause()
    }

    /**
     * Asks for a location if none is known yet. A load happens here only when a non-default
     * location exists. Otherwise the load is triggered by onLocationEvent once a postcode arrives.
     */
    override fun onResume() {
        super.onResume()
        getLocation()
        if (!LocationHelper.getInstance(activity).isDefault) {
            loadData()
        }
    }

    /**
     * The emitter and bus are enabled before the fetch results can arrive. showContent(false)
     * shows the spinner until onLiveStreamsFetchedEvent reveals the content.
     */
    override fun onStart() {
        super.onStart()
        eventEmitter.enable()
        eventBus.register(this@LiveVideoFragment)
        trackView("Live", "963993912")
        showContent(false)
    }

    /**
     * The result comes back asynchronously as a LiveStreamsFetchedEvent.
     */
    private fun loadData() {
        dataController.fetchLive(LocationHelper.getInstance(activity).postcode)
    }

    /**
     * Handles each fetch on the main thread. A missing or empty list schedules a backed-off retry.
     * A usable list refreshes the reload time, selects a stream on the first pass, refreshes the
     * current channel's details, syncs the cast selection and schedules the regular reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLiveStreamsFetchedEvent(event: LiveStreamsFetchedEvent?) {
        if (activity == null || activity.isFinishing) return
        if (event == null || event.streams == null || event.streams.isEmpty()) {
            // Cancelling first keeps at most one reload pending.
            handler.removeCallbacks(reloadRunnable)
            handler.postDelayed(reloadRunnable, backOff().toLong())
            return
        }

        val streams = event.streams
        if (streams.isEmpty()) {
            Log.e(TAG, "onNext: NO STREAM")
            return
        }

        nextReloadTime = getNextReloadTime(streams)

        var preselectStream: LiveStream? = null
        // Selection runs only when nothing is current: on first load, after onStop or after a
        // location change. The first stream is the default, and ARG_PRESELECT_STREAM may override
        // it by matching plus7_channel or thread_id. The first match wins, and with no match the
        // first stream is kept.
        if (currentStream == null) {
            preselectStream = streams[0]
            var preselectStreamName: String? = null

            if (arguments != null) {
                // A missing argument yields "", which counts as empty and skips the search.
                preselectStreamName = arguments!!.getString(ARG_PRESELECT_STREAM, "")
            }
            if (!TextUtils.isEmpty(preselectStreamName)) {
                for (stream in streams) {
                    if (preselectStreamName == stream.plus7_channel || preselectStreamName == stream.thread_id) {
                        preselectStream = stream
                        break
                    }
                }
            }

            // A fresh adapter replaces the list's adapter every time selection runs.
            adapter = LiveStreamAdapter(this@LiveVideoFragment)
            liveChannelListView.adapter = adapter
            liveChannelListView.isSelected = true
            if (CastHelper.isCasting()) {
                // While casting, nothing starts locally; only the spinner is hidden.
                videoLoading.visibility = View.INVISIBLE
                if (CastHelper.show != null) {
                }
            } else {
                // Each click handler sets currentStream and starts playback. A null or unknown
                // type leaves currentStream null, so the next fetch selects again.
                when (preselectStream?.streamType) {
                    LiveStream.Type.Channel -> onLiveChannelClick(preselectStream, null)
                    LiveStream.Type.Program -> onLiveProgramClick(preselectStream, null)
                    LiveStream.Type.Upcoming -> onUpcomingClick(preselectStream, null)
                    else -> {
                    }
                }
            }
        }

        showContent(true)
        // On later fetches preselectStream is null.
        adapter.setData(streams, preselectStream)
        // A fetch returns new objects, so a current channel is swapped for the fresh object with
        // the same thread_id. This keeps its schedule up to date and makes later identity checks
        // in the click handlers compare against the new object. If the current thread_id is null,
        // every item is skipped.
        if (currentStream?.streamType == LiveStream.Type.Channel) {
            for (liveStream in streams) {
                if (currentStream?.thread_id == null) continue
                if (currentStream?.thread_id == liveStream.thread_id) {
                    currentStream = liveStream
                    break
                }
            }
            currentStream?.let { updateLiveChannelDetails(it) }
        }
        if (CastHelper.isCasting()) {
            // Highlights the row matching the cast episode id and scrolls to it. A negative
            // selectedIndex means no row matched.
            adapter.setSelectedLiveChannel(CastHelper.episode.id)
            if (adapter.selectedIndex >= 0) {
                liveChannelListView.scrollToPosition(adapter.selectedIndex)
            }
        }

        // A usable fetch resets the backoff and schedules the next regular reload RELOAD_MS (30 s)
        // later.
        backOffMs = RETRY_MS
        handler.removeCallbacks(reloadRunnable)
        handler.postDelayed(reloadRunnable, RELOAD_MS.toLong())
    }

    /**
     * Doubles before returning and caps at RELOAD_MS. Starting from 1000 ms, successive failures
     * wait 2000, 4000, 8000 and 16000 ms. At 16000, doubling gives 32000, which is above 30000, so
     * 30000 is returned and backOffMs stays 16000; every later failure also waits 30000.
     */
    private fun backOff(): Int {
        return if (backOffMs * 2 > RELOAD_MS) {
            RELOAD_MS
        } else {
            backOffMs *= 2
            backOffMs
        }
    }

    /**
     * The spinner and the content are always shown in opposite states.
     */
    private fun showContent(show: Boolean) {
        animateShowView(dataLoading, !show)
        animateShowView(videoView, show)
        animateShowView(currentChannelView, show)
    }

    /**
     * A null channel is ignored. Once the adapter exists, the adapter selects the channel and, if
     * the selected stream is a LiveStream, it goes through the channel click path.
     */
    fun switchChannel(channel: String?) {
        if (channel != null && !this::adapter.isInitialized) {
            // The streams are not there yet: the channel is preselected when they arrive.
            arguments = (arguments ?: Bundle()).apply { putString(ARG_PRESELECT_STREAM, channel) }
        } else if (channel != null) {
            adapter.switchLiveChannel(channel)
            (adapter.selectedStream as? LiveStream)?.let { onLiveChannelClick(it, null) }
        }
    }

    /**
     * The identity check stops a repeated tap on the playing stream from restarting it. Playback
     * is only stopped when something was current. The blackout overlay and spinner stay up until
     * VIDEO_SIZE_KNOWN or an ad break hides them.
     */
    override fun onLiveChannelClick(liveStream: LiveStream?, liveChannelView: View?) {
        if (liveStream == null || liveStream === currentStream) {
            return
        }
        if (currentStream != null) {
            stopVideo()
        }

        updateLiveChannelDetails(liveStream)
        currentStream = liveStream
        overlayImage.setImageResource(R.drawable.blackout)
        overlayImage.visibility = View.VISIBLE
        videoLoading.visibility = View.VISIBLE
        // Redraws every row after the selection change.
        adapter.notifyDataSetChanged()

        playVideo(liveStream)
    }

    /**
     * Initialises Weltazo from the first schedule entry's episode, properties and the current
     * postcode. A missing or empty schedule is printed and leaves the tracker as it was.
     */
    internal fun setupWeltazo(liveStream: LiveStream) {
        try {
            val schedule = liveStream.tvapiData.schedule[0]
            weltazoTracker.init(activity, liveStream.tvapiData.publisherId, schedule.episodeId)
            weltazoTracker.setWeltazoProperties(schedule.weltazoProperties)
            weltazoTracker.setPostcodeProperty(LocationHelper.getInstance(activity).postcode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Text is cleared first, so a stream without a schedule shows blank fields instead of the
     * previous stream's. The channel tag is set only on success.
     */
    private fun updateLiveChannelDetails(liveStream: LiveStream) {
        streamName.text = ""
        streamDetail.text = ""

        try {
            val schedule = liveStream.tvapiData.schedule[0]

            streamName.text = schedule.title
            streamDetail.text = schedule.epg_synopsis
            currentChannelView.tag = liveStream.plus7_channel
        } catch (e: Exception) {
            Log.d(TAG, "updateLiveChannelDetails: ")
        }

    }

    /**
     * Same flow as a channel tap, but the text comes from headline and detail instead of the
     * schedule, and stopVideo runs unconditionally.
     */
    override fun onLiveProgramClick(liveStream: LiveStream?, view: View?) {
        if (liveStream == null || currentStream === liveStream) {
            return
        }
        stopVideo()

        currentStream = liveStream
        overlayImage.setImageResource(R.drawable.blackout)
        overlayImage.visibility = View.VISIBLE
        videoLoading.visibility = View.VISIBLE

        streamName.text = ""
        streamDetail.text = ""

        try {
            streamName.text = liveStream.headline
            streamDetail.text = liveStream.detail
        } catch (e: Exception) {
        }

        adapter.notifyDataSetChanged()

        playVideo(liveStream)
    }

    /**
     * Upcoming entries show a still image and no spinner. A linked video asset, if present, is
     * played.
     */
    override fun onUpcomingClick(liveStream: LiveStream?, view: View?) {
        if (liveStream == null || currentStream === liveStream) {
            return
        }
        stopVideo()

        currentStream = liveStream

        videoLoading.visibility = View.INVISIBLE
        if (liveStream.thumbnails != null && liveStream.thumbnails.large != null) {
            var imageUrl: String? = liveStream.thumbnails.large.url

            if (imageUrl != null) {
                // Before layout the measured width is 0, so the original URL is used unscaled.
                // Otherwise the image is resized to the overlay's width, keeping its aspect ratio.
                if (overlayImage.measuredWidth != 0) {
                    imageUrl = ImageResizer.getResizeUrlMaintainAspect(
                            imageUrl,
                            overlayImage.measuredWidth,
                            0
                    )
                }
                // Clearing first keeps the previous image from showing while Picasso loads the new
                // one.
                overlayImage.setImageDrawable(null)
                overlayImage.visibility = View.VISIBLE
                Picasso.with(activity).load(imageUrl).into(overlayImage)
            }
        }

        streamName.text = ""
        streamDetail.text = ""

        try {
            streamName.text = liveStream.headline
            streamDetail.text = liveStream.detail
        } catch (e: Exception) {
        }

        // setupAdUrl gives this playable the upcoming-event ad path when the current stream
        // permits pre-rolls, because the video is not a LiveStream.
        val video = currentStream?.linkedVideoAsset
        if (video != null) {
            playVideo(video)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Ends any IMA ad in progress before stopping the content, then stops Weltazo and resets the
     * view for the next stream.
     */
    fun stopVideo() {
        if (googleIMAComponent.videoAdPlayer != null) {
            googleIMAComponent.videoAdPlayer.onCompletion(null)
        }
        videoView.stopPlayback()
        weltazoTracker.stopWeltazo()
        videoView.reset()
        lastProgress = -1L
    }

    /**
     * Chooses one of four routes. With no network it shows a snackbar and nothing plays. On mobile
     * data, before the user has answered, it parks the stream and opens the dialog, and the answer
     * returns as UseMobileDataEvent. With a cast session connected it stops that cast and recasts.
     * Otherwise it plays locally through a catalog lookup.
     */
    fun playVideo(stream: Playable) {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        if (activeNetwork == null) {
            eventBus.post(ShowSnackbarEvent("No internet connection"))
            videoLoading.visibility = View.INVISIBLE
        } else if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE && !wifiNagged && !Build.FINGERPRINT.contains("generic")) {
            pendingStream = stream
            videoLoading.visibility = View.INVISIBLE
            val dialog = MobileDataDialog()
            dialog.show(fragmentManager, "MobileDataDialog")
        } else if (CastHelper.isConnected) {
            CastHelper.stop()
            castVideo(stream)
        } else {
            // Played here: a video another screen prepared for casting is not this stream's.
            CastHelper.resetVideo()
            // Drops any one-shot DID_STOP listener left by castVideo. Without this, the next stop
            // of local playback would disable the emitter and reset the view.
            clearCastStopListener()
            eventEmitter.enable()
            streamName.visibility = View.VISIBLE
            videoContainer.visibility = View.VISIBLE
            mediaController.hide()

            // Local playback needs a Brightcove account on the stream; without one nothing is
            // requested.
            if (stream.brightcove_account_id != null) {
                val options = HashMap<String, String>()

                val fields = VideoFields.DEFAULT_FIELDS

                val fieldsList = ArrayList(fields.toList())
                fieldsList.remove("videoStillURL")
                options["video_fields"] = TextUtils.join(",", fieldsList)

                // The API key only gates the request. The catalog uses the policy key and finds
                // the video whose reference id equals thread_id, and the result goes to a
                // PlayVideoListener for this stream.
                val apiKey = Config.BrightCoveAccount.getApiKey(stream.brightcove_account_id)
                if (!TextUtils.isEmpty(apiKey)) {
                    val catalog = Catalog(eventEmitter, stream.brightcove_account_id, Config.BrightCoveAccount.getPolicyKey(stream.brightcove_account_id))
                    catalog.findVideoByReferenceID(stream.thread_id, PlayVideoListener(this, stream))
                }
            }
        }
    }

    /**
     * Only LiveStreams are cast; other playables are ignored. A one-shot DID_STOP listener is
     * registered before local playback stops, so that stop disables the emitter and resets the
     * view. The player is then hidden and the stream is pushed into the debounced cast pipeline.
     */
    private fun castVideo(stream: Playable) {
        if (stream is LiveStream) {
            // Replacing rather than adding keeps at most one pending stop listener.
            clearCastStopListener()
            castStopToken = eventEmitter.once(EventType.DID_STOP, object : EventListener {
                override fun processEvent(event: Event) {
                    // A once-listener fires a single time, so its token is no longer valid.
                    castStopToken = -1
                    eventEmitter.disable()
                    videoView.reset()
                }
            })
            videoView.stopPlayback()
            videoContainer.visibility = View.GONE
            streamName.visibility = View.GONE

            castEmitter?.onNext(stream)
        }
    }

    /**
     * -1 means nothing is registered, so the off() call is skipped.
     */
    private fun clearCastStopListener() {
        if (castStopToken >= 0) {
            eventEmitter.off(EventType.DID_STOP, castStopToken)
            castStopToken = -1
        }
    }

    /**
     * Live streams get a disabled seek bar, while other playables such as an upcoming entry's
     * linked video can seek. The ad URL must be built before start() because the ads request
     * listener reads adTagURL. A Weltazo session starts only for a LiveStream with at least one
     * schedule entry, using that entry's duration.
     */
    internal fun startVideo(video: Video, stream: Playable) {
        videoView.replace(video)
        videoLoading.visibility = View.VISIBLE
        mediaController.brightcoveSeekBar.isEnabled = stream !is LiveStream

        setupAdUrl(stream, video)
        videoView.start()
        if (stream is LiveStream) {
            LiveTrackingHelper.logFirebaseLiveVideoPlay(stream, activity)
            if (stream.tvapiData != null && stream.tvapiData.schedule != null && stream.tvapiData.schedule.size > 0) {
                weltazoTracker.startWeltazoSession(stream.tvapiData.schedule[0].calculated_duration)
            }
        }
    }

    /**
     * The path stays "invalid-dfp-path" unless the current stream has safe_pre_rolls and
     * liveAdsHelper says an ad is due. In that case it is the stream's hotlistpath, falling back
     * to /tv/plus7/live-tv, or the upcoming-event path for a non-LiveStream playable. The
     * permission check reads currentStream while the path choice reads the playable.
     */
    private fun setupAdUrl(playable: Playable, video: Video) {
        var dfpPath = "invalid-dfp-path"
        if (currentStream != null && currentStream!!.tvapiData != null && currentStream!!.tvapiData.safe_pre_rolls && liveAdsHelper.shouldShowAd()) {
            dfpPath = currentStream!!.hotlistpath ?: "/tv/plus7/live-tv"
            if (playable !is LiveStream) {
                dfpPath = "/tv/plus7/upcoming-event"
            }
        }
        // The CMS id comes from the playable's account and the video id from the resolved catalog
        // video.
        adTagURL = AdtagUrlBuilder()
                .live()
                .cmsId(Config.BrightCoveAccount.getCmsId(playable.brightcove_account_id))
                .dfpPath(dfpPath)
                .vidId(video.id)
                .build()

        Log.d(TAG, "AdTAG URL: $adTagURL")
    }

    /**
     * Applies the same ad gate as setupAdUrl but only for channel streams. It emits one "ad" cue
     * point positioned BEFORE the content, with empty properties, through SET_CUE_POINT.
     */
    private fun setupCuePoints() {
        if (currentStream == null
                || currentStream!!.streamType != LiveStream.Type.Channel
                || currentStream!!.tvapiData == null
                || !currentStream!!.tvapiData.safe_pre_rolls
                || !liveAdsHelper.shouldShowAd()) {
            return
        }

        Log.d("PLUS7 Brightcove", "setupCuePoints:")
        val type = "ad"
        val storedProperties = HashMap<String, Any>()
        val details = HashMap<String, Any>().apply {
            put("cue_point", CuePoint(CuePoint.PositionType.BEFORE, type, storedProperties))
        }
        eventEmitter.emit(EventType.SET_CUE_POINT, details)
    }

    private fun setupEventHandlers() {
        eventEmitter.on(EventType.ANY, wildcardListener)
        // Entering full screen posts FullScreenEvent(true), locks phones to landscape, centres the
        // video and hides the list, name and detail. The back-key handler uses those states to
        // recognise full screen.
        eventEmitter.on(EventType.ENTER_FULL_SCREEN, object : EventListener {
            override fun processEvent(event: Event) {
                eventBus.post(FullScreenEvent(true))
                if (!UserInterfaceUtil.isTablet(activity)) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
                val layoutParams = videoContainer.layoutParams as RelativeLayout.LayoutParams
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                currentChannelView.setBackgroundColor(Color.BLACK)
                liveChannelListView.visibility = View.GONE
                streamName.visibility = View.GONE
                streamDetail.visibility = View.GONE
            }
        })
        // Exiting reverses the list and name. The synopsis returns only on tablets, so on phones
        // it stays collapsed until the arrow is tapped again.
        eventEmitter.on(EventType.EXIT_FULL_SCREEN, object : EventListener {
            override fun processEvent(event: Event) {
                eventBus.post(FullScreenEvent(false))
                if (!UserInterfaceUtil.isTablet(activity)) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                currentChannelView.setBackgroundColor(ContextCompat.getColor(activity, R.color.black))
                liveChannelListView.visibility = View.VISIBLE
                streamName.visibility = View.VISIBLE
                if (UserInterfaceUtil.isTablet(activity.applicationContext)) {
                    streamDetail.visibility = View.VISIBLE
                }
            }
        })
        eventEmitter.on(EventType.DID_PAUSE, didPauseListener())
        // When content ends, the overlay is shown again over the stopped player.
        eventEmitter.on(EventType.COMPLETED, object : EventListener {
            override fun processEvent(event: Event) {
                overlayImage.visibility = View.VISIBLE
                videoView.stopPlayback()
            }
        })
        // Expects the event to carry an IMA AdEvent under "adEvent".
        eventEmitter.on(EventType.AD_STARTED, object : EventListener {
            override fun processEvent(event: Event) {
                val adEvent = event.properties["adEvent"] as AdEvent
                LiveTrackingHelper.logVideoAdStart(adEvent, activity)
            }
        })
        // Hides the overlay and spinner so the ad is visible, and tells Weltazo that an ad break
        // began; AD_BREAK_COMPLETED closes it.
        eventEmitter.on(EventType.AD_BREAK_STARTED, object : EventListener {
            override fun processEvent(event: Event) {
                weltazoTracker.adBeginWeltazo()
                overlayImage.visibility = View.INVISIBLE
                videoLoading.visibility = View.INVISIBLE
            }
        })
        eventEmitter.on(EventType.DID_FAIL_TO_PLAY_AD, didFailToPlayAdListener)
        eventEmitter.on(EventType.AD_BREAK_COMPLETED, object : EventListener {
            override fun processEvent(event: Event) {
                weltazoTracker.adCompleteWeltazo()
            }
        })
        // Reports the finished ad to liveAdsHelper, whose shouldShowAd drives the next ad
        // decision.
        eventEmitter.on(EventType.AD_COMPLETED, object : EventListener {
            override fun processEvent(event: Event) {
                liveAdsHelper.adCompleted()
                val adEvent = event.properties["adEvent"] as AdEvent
                LiveTrackingHelper.logVideoAdFinish(adEvent, activity)
            }
        })
        // Answers the IMA component's request with a single ads request built from the latest
        // adTagURL and the shared display container. respond() hands the modified event back so
        // the component can continue.
        eventEmitter.on(EventType.ADS_REQUEST_FOR_VIDEO, object : EventListener {
            override fun processEvent(event: Event) {
                val request = ImaSdkFactory.getInstance().createAdsRequest().apply {
                    adTagUrl = adTagURL
                    adDisplayContainer = this@LiveVideoFragment.adDisplayContainer
                }

                event.properties.put("adsRequests", arrayListOf(request))
                eventEmitter.respond(event)
            }
        })
        eventEmitter.on(EventType.DID_SET_SOURCE, didSetSourceListener())
        eventEmitter.on(EventType.BUFFERING_STARTED, object : EventListener {
            override fun processEvent(event: Event) {
                videoLoading.visibility = View.VISIBLE
            }
        })
        eventEmitter.on(EventType.BUFFERING_COMPLETED, object : EventListener {
            override fun processEvent(event: Event) {
                videoLoading.visibility = View.INVISIBLE
            }
        })
        // DID_PLAY and DID_STOP bracket the tracking logs and the Weltazo measurement for
        // currentStream.
        eventEmitter.on(EventType.DID_PLAY, object : EventListener {
            override fun processEvent(event: Event) {
                LiveTrackingHelper.logVideoStart(currentStream)
                weltazoTracker.beginWeltazo()
            }
        })
        eventEmitter.on(EventType.DID_STOP, object : EventListener {
            override fun processEvent(event: Event) {
                LiveTrackingHelper.logVideoStop(currentStream)
                weltazoTracker.stopWeltazo()
            }
        })
        // The first known video size means frames are showing, so the overlay and spinner are
        // hidden.
        eventEmitter.on(EventType.VIDEO_SIZE_KNOWN, object : EventListener {
            override fun processEvent(event: Event) {
                overlayImage.visibility = View.INVISIBLE
                videoLoading.visibility = View.INVISIBLE
            }
        })
        // Weltazo only receives forward steps of 1 to 999 ms between progress events. For example,
        // 5000 then 5250 reports 250, while a jump from 5000 to 9000, a seek back, or a stall
        // reports nothing. The first event after stopVideo only records the baseline.
        eventEmitter.on(EventType.PROGRESS, object : EventListener {
            override fun processEvent(event: Event) {
                if (lastProgress >= 0) {
                    val delta = videoView.currentPosition - lastProgress
                    if (delta in 1..999) {
                        weltazoTracker.deltaVideoProgress(delta)
                    }
                }
                lastProgress = videoView.currentPosition.toLong()
            }
        })
        eventEmitter.on(EventType.ERROR, errorListener)
    }

    /**
     * Invoking this builds a new MetadataListenerInstaller bound to this fragment;
     * setupEventHandlers invokes it once per call.
     */
    private val didSetSourceListener = { MetadataListenerInstaller(this) }

    /**
     * Invoking this builds a new ResumeLiveRegistrar bound to this fragment.
     */
    private val didPauseListener = { ResumeLiveRegistrar(this) }

    private val didFailToPlayAdListener: EventListener = object : EventListener {
        override fun processEvent(event: Event) {
            Log.e(TAG, "didFailToPlayAd")
        }
    }

    private val errorListener: EventListener = object : EventListener {
        override fun processEvent(event: Event) {
            Log.e(TAG, "onEvent: ${event.getStringProperty(Event.ERROR_CODE)}, ${event.getStringProperty(Event.ERROR_MESSAGE)}")
        }
    }

    /**
     * Maps a playable to a VideoListener that starts the found video for that playable, or hides
     * the spinner if the lookup fails.
     */
    private val playVideoListener = { stream: Playable ->
        object : VideoListener() {
            override fun onVideo(video: Video) {
                startVideo(video, stream)
            }

            override fun onError(error: String) {
                videoLoading.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * In debug builds only, it logs every emitter event with its properties joined by " | ". A
     * property that throws while being formatted is printed and skipped.
     */
    private val wildcardListener: EventListener = object : EventListener {
        override fun processEvent(event: Event) {
            // log all
            if (BuildConfig.DEBUG) {
                val properties = event.properties
                val sb = StringBuilder()
                for (s in properties.keys) {
                    try {
                        val value = properties[s]
                        sb.append(s + ": " + value.toString())
                        sb.append(" | ")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                Log.d(TAG, "Event ${event.type}: $sb")
            }
        }
    }

    /**
     * Maps each stream through NextReloadTimeMapper and keeps the smallest value below
     * Long.MAX_VALUE, treating values as milliseconds and returning seconds. For example, mapped
     * values of MAX, 120000 and 90000 give 90. If every value is MAX, or the mapping throws, the
     * result is the current time plus 30000 ms, divided by 1000.
     */
    private fun getNextReloadTime(streams: List<LiveStream>): Long {
        var nextReloadTime = Long.MAX_VALUE
        try {
            nextReloadTime = streams.asSequence().map(NextReloadTimeMapper).filter { it < nextReloadTime }.min() ?: nextReloadTime
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (nextReloadTime == Long.MAX_VALUE) {
            // no reload time found, fall back to 30 seconds from now
            nextReloadTime = System.currentTimeMillis() + 30_000
        }
        return nextReloadTime / 1000
    }

    /**
     * Requires currentStream to be non-null and its schedule to have at least two entries. The
     * Weltazo session moves to the next programme only when the episode id differs. The old session
     * is completed first, and a new one starts only if the next entry has Weltazo properties.
     */
    internal fun onNextScheduleStarted() {
        currentStream!!.run {
            val nextSchedule = tvapiData.schedule[1]
            if (nextSchedule != null) {
                if (weltazoTracker.episodeId != nextSchedule.episodeId) {
                    weltazoTracker.completeWeltazo()
                    if (nextSchedule.weltazoProperties != null) {
                        weltazoTracker.init(activity, tvapiData.publisherId, nextSchedule.episodeId)
                        weltazoTracker.setWeltazoProperties(nextSchedule.weltazoProperties)
                        weltazoTracker.setPostcodeProperty(LocationHelper.getInstance(activity).postcode)
                        weltazoTracker.startWeltazoSession(nextSchedule.calculated_duration)
                    }
                }
            }
        }
    }

    /**
     * Requests a location only while the fragment is added, the location is still the default and
     * permission is available. The result arrives as a LocationEvent.
     */
    private fun getLocation() {
        if (isAdded) {
            val locationHelper = LocationHelper.getInstance(activity)
            if (locationHelper.isDefault && locationHelper.hasPermission(true)) {
                locationHelper.asyncGetLocation()
            }
        }
    }

    /**
     * A null postcode opens the postcode screen. Otherwise everything is reset: spinner shown,
     * reload cancelled, playback stopped and currentStream cleared, so the fetch for the new
     * postcode selects and starts a stream again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationEvent(event: LocationEvent) {
        if (!isAdded) return

        if (event.postcode == null) {
            onLocationNotAvailable()
        } else {
            showContent(false)
            handler.removeCallbacks(reloadRunnable)
            videoView.stopPlayback()
            currentStream = null
            loadData()
        }
    }

    /**
     * Replaces main_content with a postcode screen and puts it on the back stack so Back returns
     * here. Committing with state loss allowed lets it run even after the activity's state has
     * been saved.
     */
    private fun onLocationNotAvailable() {
        val ft = fragmentManager.beginTransaction()
        val postcodeFragment = PostcodeFragment.Builder.build(false, false)
        val oldFrag = postcodeFragment.isAdded
        if (oldFrag) {
            ft.remove(postcodeFragment).commitAllowingStateLoss()
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        ft.addToBackStack(null)
        ft.replace(R.id.main_content, postcodeFragment, "postcode")
        ft.commitAllowingStateLoss()
    }

    /**
     * Either answer stops future prompts. Agreeing replays the parked stream through playVideo,
     * which now passes the mobile-data check. Declining only hides the spinner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUseMobileDataEvent(event: UseMobileDataEvent) {
        wifiNagged = true
        if (event.use && pendingStream != null) {
            pendingStream?.let { playVideo(it) }
        } else {
            videoLoading.visibility = View.INVISIBLE
        }
    }

    /**
     * Connect and disconnect both replay the adapter's selected stream through playVideo, which
     * casts when CastHelper.isConnected and plays locally otherwise. Before the first fetch there
     * is no adapter, so only the analytics event is logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCastStateEvent(event: CastStateEvent) {
        when (event.state) {
            CastStateEvent.State.CONNECTED -> {
                val stream = if (this::adapter.isInitialized) adapter.selectedStream else null
                if (stream != null) {
                    playVideo(stream)
                }
                YSNSnoopy.getInstance().logEvent("Cast_Live_Connect", true, null, YSNSnoopy.YSNReasonCode.USER_ANALYTICS)
            }
            CastStateEvent.State.DISCONNECTED -> {
                val stream = if (this::adapter.isInitialized) adapter.selectedStream else null
                if (stream != null) {
                    playVideo(stream)
                }
                YSNSnoopy.getInstance().logEvent("Cast_Live_Disconnect", true, null, YSNSnoopy.YSNReasonCode.USER_ANALYTICS)
            }
            else -> {
            }
        }

    }

    /**
     * Draws the theme's list divider below each child in a vertical list or to the right of it in
     * a horizontal one, and reserves that same space through getItemOffsets.
     */
    private class ChanneltemDecoration(context: Context, orientation: Int) : RecyclerView.ItemDecoration() {

        private val mDivider: Drawable
        private var mOrientation: Int = 0


        init {
            // Reads android:listDivider from the theme once. Index 0 refers to the only entry in
            // ATTRS.
            val a = context.obtainStyledAttributes(ATTRS)
            mDivider = a.getDrawable(0)
            a.recycle()
            setOrientation(orientation)
        }

        /**
         * Only the two LinearLayoutManager orientations are accepted; any other value throws.
         */
        fun setOrientation(orientation: Int) {
            if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
                throw IllegalArgumentException("invalid orientation")
            }
            mOrientation = orientation
        }

        override fun onDraw(c: Canvas?, parent: RecyclerView?) {
            if (mOrientation == VERTICAL_LIST) {
                drawVertical(c, parent)
            } else {
                drawHorizontal(c, parent)
            }
        }

        /**
         * The divider spans the padded width and starts below the child's bottom margin. For
         * example, a child bottom of 200 with an 8 px margin and a 2 px divider gives bounds from
         * 208 to 210.
         */
        fun drawVertical(c: Canvas?, parent: RecyclerView?) {
            if (parent == null) return
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight

            val childCount = parent.childCount
            for (i in 0..childCount - 1) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                val top = child.bottom + params.bottomMargin
                val bottom = top + mDivider.intrinsicHeight

                mDivider.setBounds(left, top, right, bottom)
                mDivider.draw(c)
            }
        }

        /**
         * Mirrors drawVertical: it spans the padded height and starts right of the child's right
         * margin, using the divider's intrinsic width.
         */
        fun drawHorizontal(c: Canvas?, parent: RecyclerView?) {
            if (parent == null) return
            val top = parent.paddingTop
            val bottom = parent.height - parent.paddingBottom

            val childCount = parent.childCount
            for (i in 0..childCount - 1) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                val left = child.right + params.rightMargin
                val right = left + mDivider.intrinsicWidth

                mDivider.setBounds(left, top, right, bottom)
                mDivider.draw(c)
            }
        }

        /**
         * Reserves the divider's height below, or its width to the right of, every item, including
         * the last, which matches where onDraw paints.
         */
        override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView?) {
            if (mOrientation == VERTICAL_LIST) {
                outRect.set(0, 0, 0, mDivider.intrinsicHeight)
            } else {
                outRect.set(0, 0, mDivider.intrinsicWidth, 0)
            }
        }

        companion object {

            private val ATTRS = intArrayOf(android.R.attr.listDivider)

            val HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL
            val VERTICAL_LIST = LinearLayoutManager.VERTICAL
        }
    }


    companion object {
        internal var TAG = "LiveVideoFragment"
        private var ARG_PRESELECT_STREAM = "PRESELECT_STREAM"
        internal val ID3FRAME_TS = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
        /**
         * RELOAD_MS is both the periodic reload interval and the backoff cap. Because backOff
         * doubles before use, the first retry waits twice RETRY_MS.
         */
        private var RELOAD_MS = 30000
        private var RETRY_MS = 1000

        /**
         * With no arguments, the first fetched stream is selected.
         */
        fun newInstance(): LiveVideoFragment {
            return LiveVideoFragment()
        }

        /**
         * The channel is matched against plus7_channel or thread_id on the first fetch.
         */
        fun newInstance(preselectChannel: String): LiveVideoFragment {
            val fragment = LiveVideoFragment()
            val args = Bundle()
            args.putString(ARG_PRESELECT_STREAM, preselectChannel)
            fragment.arguments = args
            return fragment
        }
    }
}
