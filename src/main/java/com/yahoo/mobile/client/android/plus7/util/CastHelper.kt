/*
 * Manages a single Google Cast session: it tracks connection changes, resolves the current episode
 * to a Brightcove video, builds the receiver's MediaInfo and ad tag, and reports progress as
 * CastStateEvent posts on the default EventBus. Control normally runs init, then prepareVideo
 * (which fills video and adTagURL asynchronously), then loadRemoteMedia, which calls
 * buildMediaInfo and requestAd. The episode, show, video and adTagURL fields are shared state read
 * by the listener callbacks and by the media and ad helpers. init must run before isConnected,
 * isReady, isCasting or prepareVideo's callback, because they read the lateinit castContext.
 */
package com.yahoo.mobile.client.android.plus7.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.brightcove.player.edge.Catalog
import com.brightcove.player.edge.VideoListener
import com.brightcove.player.event.EventEmitterImpl
import com.brightcove.player.media.DeliveryType
import com.brightcove.player.model.Video
import com.google.android.gms.cast.AdBreakInfo
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.yahoo.mobile.client.android.plus7.Config
import com.yahoo.mobile.client.android.plus7.database.Episode
import com.yahoo.mobile.client.android.plus7.database.Show
import com.yahoo.mobile.client.android.plus7.event.CastStateEvent
import com.yahoo.mobile.client.android.plus7.model.LiveStream
import com.yahoo.mobile.client.android.plus7.ui.activity.CastExpandedControllerActivity
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy
import org.greenrobot.eventbus.EventBus

/**
 * Being an object, every caller shares one copy of the session, episode and video state below.
 */
object CastHelper {

    private var eventBus: EventBus = EventBus.getDefault()

    /**
     * Null until a session exists; onApplicationConnected replaces it on each start or resume, so
     * later calls act on the newest session.
     */
    internal var castSession: CastSession? = null
    internal lateinit var castContext: CastContext
    internal var show: Show? = null
    internal var context: Context? = null
    internal val imaChannel = IMAChannel()
    /**
     * Starts with an empty id, which onApplicationConnected treats as unknown and fills from the
     * receiver's asset_id.
     */
    internal var episode = Episode("")
    /**
     * Null while no Brightcove lookup has completed; cleared at the start of prepareVideo and by
     * resetVideo, so isReady and buildMediaInfo see it as not ready.
     */
    internal var video: Video? = null

    internal var adTagURL: String? = null

    internal lateinit var sessionManagerListener: SessionManagerListener<CastSession>

    private val eventEmitter = EventEmitterImpl()

    /**
     * The null check on context makes only the first call take effect. The listener has to be
     * created before it is registered on the session manager, and currentAssetId reads the
     * existing session so an episode already on the receiver is picked up.
     */
    fun init(context: Context) {
        if (CastHelper.context == null) {
            CastHelper.context = context
            setupCastListener()
            castContext = CastContext.getSharedInstance(context)
            castSession = castContext.sessionManager.currentCastSession
            setupRemoteMediaClient()
            castContext.sessionManager.addSessionManagerListener(sessionManagerListener, CastSession::class.java)

            currentAssetId?.let {
                episode = Episode(it)
            }
        }
    }

    /**
     * True only after a video lookup has finished and a device is connected.
     */
    val isReady: Boolean
        get() = video != null && isConnected


    /**
     * Needs both a device on the session and a CONNECTED cast state, so a session object alone is
     * not enough.
     */
    val isConnected: Boolean
        get() = castSession?.castDevice != null && castContext.castState == CastState.CONNECTED

    /**
     * Further requires that the receiver holds a media session, i.e. something has been loaded.
     */
    fun isCasting(): Boolean {
        return isConnected && castSession?.remoteMediaClient?.hasMediaSession() == true
    }

    /**
     * Copies the LiveStream fields into a throwaway Episode and Show, then prepares with autoPlay
     * true, expand false and isLive true, so the stream loads as soon as the video resolves
     * without opening the controller.
     */
    fun castLive(stream: LiveStream) {
        val episode = Episode(stream.thread_id)
        val show = Show()

        episode.bcid = stream.brightcove_account_id
        show.hotlistpath = stream.hotlistpath
        show.image = stream.thumbnails.large.url
        episode.showName = stream.title
        episode.episodeNo = stream.detail
        episode.url = stream.streaming_url

        prepareVideo(episode, show, true, false, true)
    }

    /**
     * The Catalog lookup is asynchronous; the LOADING event posted at the end goes out only when
     * connected, and the callback later posts READY or LOADED and optionally loads the media.
     */
    fun prepareVideo(episode: Episode, show: Show?, autoPlay: Boolean = false, expand: Boolean = true, isLive: Boolean = false) {
        video = null
        this.episode = episode
        this.show = show

        // The Brightcove account, and so its policy key and cmsId, is picked by the episode's
        // bcid.
        val account = Config.BrightCoveAccount.getAccount(episode.bcid)
        val catalog = Catalog(eventEmitter, episode.bcid, account.policyKey)
        // The episode id serves as the Brightcove reference id here, and the same id is later
        // written to asset_id.
        catalog.findVideoByReferenceID(episode.id, object : VideoListener() {
            override fun onVideo(video: Video) {
                this@CastHelper.video = video

                // The ad tag is built from the account's cmsId, the show's hotlistpath and the
                // video id; the native-app parameter is added only when the config sets one, and
                // live() only for live streams.
                val b = AdtagUrlBuilder().apply {
                    cmsId(account.cmsId)
                    dfpPath(show?.hotlistpath)
                    vidId(video.id)
                    adRule(true)
                    if (Config.CHROMECAST_ADTAG_PARAM != null) {
                        nativeApp(Config.CHROMECAST_ADTAG_PARAM)
                    }
                    if (isLive){
                        live()
                    }
                }
                adTagURL = b.build()

                // READY means a device can play it now; LOADED means the video is known but no
                // device is connected.
                if (castContext.castState == CastState.CONNECTED) {
                    eventBus.post(CastStateEvent(CastStateEvent.State.READY))
                } else {
                    eventBus.post(CastStateEvent(CastStateEvent.State.LOADED))
                }

                // Autoplay always starts at position 0 seconds.
                if (autoPlay) {
                    loadRemoteMedia(0, true, expand, isLive)
                }
            }
        })

        if (isConnected) {
            eventBus.post(CastStateEvent(CastStateEvent.State.LOADING))
        }
    }

    fun resetVideo() {
        video = null
    }

    val deviceName: String?
        get() = castSession?.castDevice?.friendlyName


    /**
     * Reads back the asset_id that buildMediaInfo writes, identifying which episode the receiver
     * is playing; null without a session or media.
     */
    val currentAssetId: String?
        get() {
            val mediaInfo = castSession?.remoteMediaClient?.mediaInfo
            return mediaInfo?.metadata?.getString("asset_id")
        }

    /**
     * Started and resumed sessions both count as connected; ended, start-failed and resume-failed
     * sessions all count as disconnected.
     */
    private fun setupCastListener() {
        sessionManagerListener = object : SessionManagerListener<CastSession> {

            override fun onSessionEnded(session: CastSession, error: Int) {
                onApplicationDisconnected()
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                onApplicationConnected(session)
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                onApplicationDisconnected()
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                onApplicationConnected(session)
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                onApplicationDisconnected()
            }

            override fun onSessionStarting(session: CastSession) {
                eventBus.post(CastStateEvent(CastStateEvent.State.CONNECTING))
            }

            // The resume position is saved in whole seconds: an approximateStreamPosition of 95500
            // ms becomes 95.
            override fun onSessionEnding(session: CastSession) {
                eventBus.post(CastStateEvent(CastStateEvent.State.DISCONNECTING))

                session.remoteMediaClient?.let {
                    val position = it.approximateStreamPosition
                    ContinueWatchHelper.getInstance(context).saveResumePosForEpisode(episode.id, (position / 1000).toInt())
                }
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {

            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {

            }


            // The session is stored first, so setupRemoteMediaClient and currentAssetId below work
            // on this new session.
            private fun onApplicationConnected(castSession: CastSession) {
                this@CastHelper.castSession = castSession

                setupRemoteMediaClient()

                if (episode.id.isEmpty()) {
                    currentAssetId?.let {
                        episode.id = it
                    }
                }

                // Routes messages in the IMA channel's namespace to imaChannel; requestAd sends on
                // the same namespace.
                this@CastHelper.castSession?.setMessageReceivedCallbacks(imaChannel.namespace, imaChannel)


                // READY when a video was prepared before connecting, otherwise just CONNECTED.
                if (video != null) {
                    eventBus.post(CastStateEvent(CastStateEvent.State.READY))
                } else {
                    eventBus.post(CastStateEvent(CastStateEvent.State.CONNECTED))
                }

                YSNSnoopy.getInstance().logEvent("Cast_Connect", true, null, YSNSnoopy.YSNReasonCode.USER_ANALYTICS)
            }

            private fun onApplicationDisconnected() {
                eventBus.post(CastStateEvent(CastStateEvent.State.DISCONNECTED))

                YSNSnoopy.getInstance().logEvent("Cast_Disconnect", true, null, YSNSnoopy.YSNReasonCode.USER_ANALYTICS)
            }
        }
    }

    /**
     * Runs at init and on every connect; each call installs a new callback object, so its ad-break
     * cache starts empty for each session.
     */
    private fun setupRemoteMediaClient() {
        castSession?.remoteMediaClient?.apply {
            setParseAdsInfoCallback(object : RemoteMediaClient.ParseAdsInfoCallback {

                // Cache of the parsed breaks and the content id they belong to.
                val adBreaks = mutableListOf<AdBreakInfo>()
                var adBreaksContentId: String? = null

                override fun parseAdBreaksFromMediaStatus(mediaStatus: MediaStatus?): List<AdBreakInfo> {
                    // Cue points are parsed only while the cache is empty; the cache is emptied when
                    // the loaded content changes, otherwise later statuses return the cached result.
                    val contentId = mediaStatus?.mediaInfo?.contentId
                    if (contentId != null && contentId != adBreaksContentId) {
                        adBreaks.clear()
                        adBreaksContentId = contentId
                    }
                    if (adBreaks.size == 0 && mediaStatus?.customData != null) {
                        Log.d("ParseAdsInfoCallback", "parseAdBreaksFromMediaStatus " + mediaStatus.customData.toString())

                        // Cue points arrive in seconds and are stored in milliseconds: a cuepoints
                        // array of [0, 600] gives breaks at 0 and 600000 ms.
                        val cps = mediaStatus.customData?.getJSONArray("cuepoints")

                        //convert JSON array to list
                        cps?.let { jsonArray ->
                            val breaks = (0 until jsonArray.length()).map { jsonArray.getLong(it) * 1000 }

                            //build AdBreakInfo
                            for (it in breaks) {
                                adBreaks.add(AdBreakInfo.Builder(it).build())
                            }
                        }
                    }
                    // The same list instance is returned each time, so later clears and adds show
                    // through to earlier results.
                    return adBreaks
                }

                // Reports an ad as playing only when the custom data carries an ad_break flag set
                // to true; no custom data or no flag means false.
                override fun parseIsPlayingAdFromMediaStatus(mediaStatus: MediaStatus?): Boolean {
                    if (mediaStatus?.customData != null) {
                        val customData = mediaStatus.customData

                        Log.d("ParseAdsInfoCallback", "parseIsPlayingAdFromMediaStatus " + mediaStatus.customData.toString())

                        if (customData!!.has("ad_break")) {
                            return customData.getBoolean("ad_break")
                        }
                    }
                    return false
                }
            })
        }
    }

    /**
     * Only stops when the receiver holds a media session.
     */
    fun stop() {
        castSession?.remoteMediaClient?.apply {
            if (hasMediaSession()) {
                stop()
            }
        }
    }

    /**
     * position is in seconds and is converted to milliseconds as a Long, so 30 becomes 30000
     * without Int overflow. When the receiver already plays the same asset_id, nothing is loaded
     * and no ad is requested, though the controller may still open.
     */
    fun loadRemoteMedia(position: Int, autoPlay: Boolean, expand: Boolean, isLive: Boolean = false) {
        castSession?.remoteMediaClient?.apply {
            if (hasMediaSession()) {
                val mediaInfo = mediaInfo

                val assetId = mediaInfo?.metadata?.getString("asset_id")
                if (assetId == null || !episode.id.contentEquals(assetId)) {
                    load(buildMediaInfo(isLive), autoPlay, position * 1000.toLong())
                    // The ad request goes out after load with the same position in seconds.
                    requestAd(position)
                }
            } else {
                load(buildMediaInfo(isLive), autoPlay, position * 1000.toLong())
                requestAd(position)
            }

            if (expand) {
                showExpandedController()
            }
        }
    }

    /**
     * The message is comma separated: requestAd, then the ad tag URL, then the position. It is
     * skipped when there is no session or the config disables ads.
     */
    fun requestAd(position: Int) {
        if (castSession != null && !Config.CHROMECAST_DISABLE_ADS) {
            castSession?.sendMessage(imaChannel.namespace, "requestAd," + adTagURL + "," + position)
        }
    }

    /**
     * Sources are chosen in the order DASH, then MP4, then HLS, taking the first source of that
     * collection. Returns null when no video, no properties or none of these types are present,
     * and loadRemoteMedia then passes that null to load.
     */
    fun buildMediaInfo(isLive: Boolean): MediaInfo? {

        val v = video ?: return null
        val properties = v.properties ?: return null
        val sourceCollections = v.sourceCollections

        val type: DeliveryType
        val url: String?
        var licenseUrl: String? = null

        if (sourceCollections.containsKey(DeliveryType.DASH)) {
            val dashCollection = sourceCollections[DeliveryType.DASH]

            type = DeliveryType.DASH

            val source = dashCollection!!.sources.iterator().next()


            val dashUrl = source.url
            // A license URL is looked up only for DASH URLs containing fastly_token, via
            // key_systems, then com.widevine.alpha, then license_url; any missing level leaves it
            // null.
            if (dashUrl != null && dashUrl.contains("fastly_token")) {
                val keySystems = source.properties?.get("key_systems") as HashMap<String, Any>?
                val widevine = keySystems?.get("com.widevine.alpha") as HashMap<String, String>?
                licenseUrl = widevine?.get("license_url")
            }

            url = dashUrl
        } else if (sourceCollections.containsKey(DeliveryType.MP4)) {
            type = DeliveryType.MP4
            val mp4Collection = sourceCollections[DeliveryType.MP4]
            url = mp4Collection?.sources?.iterator()?.next()?.url
        } else if (sourceCollections.containsKey(DeliveryType.HLS)) {
            type = DeliveryType.HLS
            val hlsCollection = sourceCollections[DeliveryType.HLS]
            url = hlsCollection?.sources?.iterator()?.next()?.url
        } else return null

        // Live streams get a fixed title and a subtitle naming the connected device instead of the
        // episode's show name and number.
        val title = if (isLive) "Live Stream" else episode.showName
        val description = if (isLive) "Casting to " + deviceName else episode.episodeNo
        val thumbnailUrl = properties["thumbnail"] as? String
        val imageUrl = show?.image

        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC)
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, description)
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title)
        movieMetadata.putString(MediaMetadata.KEY_STUDIO, "PLUS7")

        // The show image is added before the Brightcove thumbnail, so it comes first in the image
        // list.
        if (imageUrl != null) {
            movieMetadata.addImage(WebImage(Uri.parse(imageUrl)))
        }

        if (thumbnailUrl != null) {
            movieMetadata.addImage(WebImage(Uri.parse(thumbnailUrl)))
        }

        if (properties.containsKey("customFields")) {
            val customeFields = properties["customFields"] as HashMap<String, Any?>

            if (customeFields.containsKey("key_number")) {
                movieMetadata.putString("key_number", customeFields["key_number"] as? String)
            }
        }

        //Custom Params
        movieMetadata.putString("video_id", v.id)
        // loadRemoteMedia and currentAssetId compare against this key to recognize the loaded
        // episode.
        movieMetadata.putString("asset_id", episode.id)
        movieMetadata.putString("episode_url", episode.url)

        if (licenseUrl != null) {
            movieMetadata.putString("license_url", licenseUrl)
        }

        // Live streams are always labelled with the HLS MIME type whatever source was chosen;
        // other content uses the delivery type's string form.
        val builder = MediaInfo.Builder(url)
                .setStreamType(if (isLive) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)

        if (isLive) {
            builder.setContentType("application/x-mpegURL")
        } else {
            builder.setContentType(type.toString())
        }

        return builder.setMetadata(movieMetadata).setStreamDuration(v.duration.toLong()).build()
    }

    /**
     * The stored context is a plain Context, not necessarily an Activity, so the activity is
     * started with FLAG_ACTIVITY_NEW_TASK; nothing happens before init.
     */
    private fun showExpandedController() {
        context?.also {
            val intent = Intent(it, CastExpandedControllerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            it.startActivity(intent)
        }
    }
}
