/*
 * Shows one episode of a show: its thumbnail, its texts and a list of the show's other episodes,
 * either in one list or in one tab per season. The ids come from intent extras or from a deep
 * link, which handleIntent either reads or forwards to MainActivity. loadData looks in the local
 * database on a background thread and then asks for the feed. The feed comes back as a
 * FeedUpdatedEvent on the main thread, as do cast state and watchlist results, so the activity
 * listens to the event bus only between onStart and onStop. The play button casts the episode when
 * a cast session is ready and plays it locally otherwise.
 */
package com.yahoo.mobile.client.android.plus7.ui.activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.media.MediaRouteSelector
import android.support.v7.media.MediaRouter
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.firebase.appindexing.Action
import com.google.firebase.appindexing.builders.Actions
import com.google.firebase.perf.metrics.AppStartTrace
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.yahoo.mobile.client.android.plus7.Config
import com.yahoo.mobile.client.android.plus7.R
import com.yahoo.mobile.client.android.plus7.adapter.EpisodeAdapter
import com.yahoo.mobile.client.android.plus7.api.ApiService
import com.yahoo.mobile.client.android.plus7.database.DataModel
import com.yahoo.mobile.client.android.plus7.database.Episode
import com.yahoo.mobile.client.android.plus7.database.Show
import com.yahoo.mobile.client.android.plus7.event.AddedToWatchlistEvent
import com.yahoo.mobile.client.android.plus7.event.CastStateEvent
import com.yahoo.mobile.client.android.plus7.event.FeedUpdatedEvent
import com.yahoo.mobile.client.android.plus7.event.RemovedFromWatchlistEvent
import com.yahoo.mobile.client.android.plus7.ui.view.EpisodeView
import com.yahoo.mobile.client.android.plus7.ui.view.PlayView
import com.yahoo.mobile.client.android.plus7.util.CastHelper
import com.yahoo.mobile.client.android.plus7.util.ContinueWatchHelper
import com.yahoo.mobile.client.android.plus7.util.UserInterfaceUtil
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fields below are shared by the lifecycle methods, the deep-link handlers and the bus
 * callbacks, which all run on the main thread except loadData's background step.
 */
class EpisodeDetailActivity : BaseDetailActivity() {

    /**
     * These three are filled by component.inject in onCreate and must not be read before that
     * call.
     */
    @Inject lateinit var eventBus: EventBus
    @Inject lateinit var dataModel: DataModel
    @Inject lateinit var apiService: ApiService

    lateinit var mMediaRouter: MediaRouter
    lateinit var mMediaRouteSelector: MediaRouteSelector

    /**
     * Ids from the intent extras or the deep link. The show id decides which feed events are for
     * the single list, and onStart closes the screen when it is still null.
     */
    private var episodeId: String? = null
    private var showId: String? = null

    /**
     * Can be replaced from the intent, from the database in loadDataFromCache, or from the feed in
     * getLatestEpisode and onEpisodesLoaded.
     */
    private var episode: Episode? = null
    private var show: Show? = null
    lateinit var adapter : EpisodeAdapter

    /**
     * Flags that keep one-time work to a single run per instance: the page-open analytics, the
     * watchlist add asked for by a push, and the thumbnail load, which is retried until it
     * succeeds once.
     */
    var isAnalyticsSent = false
    var isWatchlistAddSent = false
    var isImageLoaded = false
    /**
     * Set by loadVideo so that CastHelper.prepareVideo runs once, however many times the data
     * turns ready.
     */
    private var isVideoRequested = false

    lateinit var episodeThumb: ImageView
    lateinit var playView: PlayView
    lateinit var progressBar: ProgressBar
    lateinit var episodeView: EpisodeView
    lateinit var toobarLayout: CollapsingToolbarLayout
    lateinit var recycler: RecyclerView
    /**
     * The show's other episodes, without the current one, used when the show has no seasons.
     */
    val episodes = ArrayList<Episode>()
    lateinit var fab: FloatingActionButton

    lateinit var vp: ViewPager
    lateinit var tabs: TabLayout
    /**
     * Season keys in tab order. While this list is empty, feed events are read as the whole show's
     * list; once it has entries, they are read as the data for one season.
     */
    var seasonList: ArrayList<String> = ArrayList()
    /**
     * Episodes per season key. An empty list means the season has not been fetched yet, and
     * SeasonPagerAdapter then asks for its feed.
     */
    var seasonsDataMap: HashMap<String, List<Episode>> = HashMap()
    /**
     * Adapters of the season pages that exist now. SeasonPagerAdapter adds an entry when it builds
     * a page and removes it when it destroys the page.
     */
    var seasonAdapterMap: HashMap<String, EpisodeAdapter> = HashMap()

    /**
     * Builds the layout and the cast route selector only. The ids and the data are read in
     * onStart, so a screen that is restarted reads them again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity")
        super.onCreate(savedInstanceState)

        // Injection must come before anything below reads eventBus, dataModel or apiService.
        component.inject(this)
        val isTablet = UserInterfaceUtil.isTablet(applicationContext)

        // Tablets are locked to landscape and phones to portrait, with the sensor choosing which
        // way round.
        if (isTablet) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }


        // The selector only matches routes for the cast receiver whose id is stored in
        // R.string.application_id.
        this.mMediaRouter = MediaRouter.getInstance(this)
        this.mMediaRouteSelector = MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(resources.getString(R.string.application_id)))
                .build()

        setContentView(R.layout.activity_episode_detail)
        // The shared-element enter transition waits until the thumbnail has loaded or failed. Both
        // of Picasso's callbacks in onEpisodeDataReady start it again.
        supportPostponeEnterTransition()

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)


        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setTitle("")


        toobarLayout = findViewById(R.id.toolbar_layout) as CollapsingToolbarLayout
        episodeThumb = findViewById(R.id.episode_thumb) as ImageView
        playView = findViewById(R.id.episode_play) as PlayView
        progressBar = findViewById(android.R.id.progress) as ProgressBar
        episodeView = findViewById(R.id.episode_texts) as EpisodeView
        recycler = findViewById(R.id.episode_list) as RecyclerView
        fab = findViewById(R.id.fab) as FloatingActionButton
        fab.visibility = View.GONE


        toobarLayout.setTitle("")
        
        
        // This adapter serves the single list and is the source of the click listener that
        // EpisodeView.bind is given.
        adapter = EpisodeAdapter(this)
        adapter.episodeClickListener = EpisodeClickListener()

        // The video prepared by an earlier screen (a live channel, another episode) is dropped,
        // so the button is not ready to cast until this episode's own prepareVideo answers.
        CastHelper.resetVideo()

        // Clicks are ignored while the PlayView reports that it cannot be clicked. Otherwise a
        // ready cast session gets the episode, and without one it plays on the device.
        playView.setOnClickListener {
            if (playView.canClick ) {
                if ( CastHelper.isReady ) {
                    castVideo()
                }
                else {
                    playVideo(episode, show)
                }
            }
        }
        // The spinner stays up until a feed event for this show arrives in onEpisodesLoaded.
        progressBar.visibility = View.VISIBLE
    }

    /**
     * Runs only once both episode and show are known. The flag keeps CastHelper from being asked
     * to prepare the same episode twice when onStart and onDataReady both call this.
     */
    private fun loadVideo() {
        if ( episode != null && show != null && !isVideoRequested) {
            isVideoRequested = true
            episode?.let {
                CastHelper.prepareVideo(it, show)
            }
        }
    }

    /**
     * Returns true and shows the device name when a session already exists. onStart sets
     * DISCONNECTED itself when this returns false.
     */
    private fun checkReadyToCast(): Boolean {
            // Cast sdk already connected.
            if (CastHelper.isReady) {
                playView.setState(PlayView.State.CONNECTED, CastHelper.deviceName)
                return true
            }

            return false
    }

    /**
     * Casting starts at the saved resume position, and the play is logged to two analytics sinks.
     */
    private fun castVideo() {
        playView.setState(PlayView.State.LOADING)

        // The resume position is looked up by episode id. A value above 0 means the user watched
        // part of it before.
        val continueWatchHelper: ContinueWatchHelper = ContinueWatchHelper.getInstance(this)
        val currentPos = continueWatchHelper.loadResumePosForEpisode(episode?.id)

        CastHelper.loadRemoteMedia(currentPos, true, true)
        val eventMap: HashMap<String, Any> = HashMap()

        // The Continue key is only written when there is a position to resume from, so a fresh
        // play logs no Continue key.
        if (currentPos > 0) {
            eventMap.put("Continue", currentPos > 0)
        }
        // An exception while filling the map is swallowed, and the event is still logged with the
        // keys added before it. Device is written like "13(33) | devicename".
        try {
            eventMap.put("LoginUser", false)
            eventMap.put("Show", "${episode?.showName}")
            eventMap.put("Episode", "${episode?.showName} ${episode?.episodeNo}")
            eventMap.put("Asset", episode?.id!!)
            var deviceInfo = Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ") | " + Build.DEVICE
            eventMap.put("Device", deviceInfo)
            eventMap.put("Region", Config.CURRENT_REGION.regionCode)

            if (Config.APP_REFERRER != null) {
                eventMap.put("Referrer", Config.APP_REFERRER.toString())
            }
        }
        catch (e:Exception) {
        }
        // This logging runs for every cast, whether or not the map was filled without error.
        YSNSnoopy.getInstance().logEvent("Cast_Play", true, eventMap, YSNSnoopy.YSNReasonCode.USER_ANALYTICS)

        // The same play goes to Firebase under cast_play, with a parallel set of keys.
        val bundle: Bundle = Bundle()
        bundle.putString("asset_id", episode?.id)
        bundle.putString("show_title", episode?.showName)
        bundle.putString("genre", show?.genre)
        bundle.putString("key_number", show?.key ?: null)

        trackFirebaseEvent("cast_play", bundle)
    }

    /**
     * Adds the cast route button to the toolbar menu. onCastStateEvent calls invalidateOptionsMenu
     * so this runs again when the session changes.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.expanded_controller, menu)
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true
    }

    /**
     * Reads the ids each time the screen starts, then fills in whatever the screen can show at
     * once and asks for the rest.
     */
    override fun onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity")
        super.onStart()

        // Registering here and unregistering in onStop means feed, cast and watchlist events are
        // only handled while the screen is started.
        eventBus.register(this);
        if (intent != null) {
            episodeId = intent.getStringExtra(EXTRA_EPISODE_ID)
            showId = intent.getStringExtra(EXTRA_SHOW_ID)
            episode = intent.getParcelableExtra(EXTRA_EPISODE)
            show = intent.getParcelableExtra(EXTRA_SHOW)

            // When an id is missing, it is taken from the matching parcelable, for example the
            // show key when only EXTRA_SHOW was passed.
            if (showId == null && show != null) {
                showId = show?.key
            }
            if (episodeId == null && episode != null) {
                episodeId = episode?.id
            }
        }
        // handleIntent runs after the extras are read, so ids from a deep link replace the ids
        // from the extras. It may also forward the link and finish the screen.
        handleIntent(intent)

        // Without a show id no feed can be fetched, so the screen closes. The isFinishing check
        // then also covers a screen that forwardIntent already finished.
        if (showId == null) {
            finish()
        }
        if (isFinishing) {
            return
        }
        // An episode passed in the intent is drawn at once, before any lookup.
        if (episode != null) {
            onEpisodeDataReady()
        }
        // The video is prepared at once when the intent carried both parcelables; data is loaded
        // in every case. loadData tries the local cache first and then the network.
        if (episode != null && show != null) {
            loadVideo()
        }
        loadData()


        // Sets the button for the case where no session exists yet. Later changes come through
        // onCastStateEvent.
        if ( !checkReadyToCast() ) {
            playView.setState(PlayView.State.DISCONNECTED)
        }
    }

    /**
     * Stopping the bus here means events sent while the screen is hidden are not delivered to it.
     */
    override fun onStop() {
        super.onStop()
        this.eventBus.unregister(this)
    }

    /**
     * setIntent makes the new intent the one that later reads of intent see, such as the
     * watchlist-action check in onDataReady and the extras read in onStart.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Cancels the notification with id 0, then routes a VIEW or add-to-watchlist intent that has a
     * URI by its scheme: http and https go to handleHTTPScheme, the app's own scheme to
     * handlePLUS7Scheme, and any other scheme is ignored.
     */
    private fun handleIntent(intent: Intent?) {
        var nm : NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel(0)
        // The push's Watchlist action carries the same link as its Watch action.
        if ( intent?.action != null && (intent.action.equals(Intent.ACTION_VIEW) || intent.action.equals(MainActivity.ACTION_ADD_TO_WATCHLIST)) && intent.data != null) {
            // A URI with no scheme goes to handleEmptyScheme, which does nothing.
            val uri = intent.data
            val scheme = uri.scheme

            if (scheme == null) {
                handleEmptyScheme()
            }
            else if ( scheme.startsWith("https") || scheme.startsWith("http") ) {
                handleHTTPScheme(uri)
            }
            else if ( scheme.startsWith("com.yahoo.plus7")) {
                handlePLUS7Scheme(uri)
            }
        }
    }

    /**
     * In the app's own scheme, the host is the show id and the first path segment, if present, is
     * the episode id. A host without the channel prefix finishes the screen, and an empty host is
     * forwarded to MainActivity.
     */
    private fun handlePLUS7Scheme(uri: Uri?) {

        val yahooPLUS7ChannelPrefix = "autv-plus7-"
        // The ref query parameter is stored in Config.APP_REFERRER for the whole app, so later
        // cast and page-open events report it too.
        Config.APP_REFERRER = uri?.getQueryParameter("ref")
        val eventMap : HashMap<String, Any?> = HashMap<String, Any?>()
        if (Config.APP_REFERRER != null) {
            eventMap.put("referrer", Config.APP_REFERRER)
        }
        eventMap.put("scheme", uri?.scheme)
        eventMap.put("uri", uri.toString())

        // The path segments are read before the host is checked, which needs a URI that is not
        // null.
        val paths: List<String> = uri?.pathSegments!!
        if (uri.host != null && !uri.host.isEmpty()) {
            if (uri.host.startsWith(yahooPLUS7ChannelPrefix)) {
                // For example, a link with host autv-plus7-abc and path /ep1 gives showId
                // "autv-plus7-abc" and episodeId "ep1". The same host with no path sets the show
                // only.
                if (paths.size == 0) {
                    showId = uri.host
                    eventMap.put("show", uri.host)
                } else if (paths.size > 0) {
                    showId = uri.host
                    episodeId = paths[0]

                    eventMap.put("show", uri.host)
                    eventMap.put("episode", paths[0])
                } else {
                    finish()
                }
            }
            else {
                finish()
            }
        } else {
            // A URI with an empty host is handed to MainActivity, and this screen closes.
            forwardIntent(uri)
        }

        trackEvent("Deep_Link", eventMap)
    }

    /**
     * Web links are matched on their path segments. Links with one segment, with two that name a
     * section, or with none are forwarded to MainActivity, and every other path is turned into
     * show and episode ids here.
     */
    private fun handleHTTPScheme(uri: Uri) {
        val yahooPLUS7ChannelPrefix = "autv-plus7-"

        Config.APP_REFERRER = uri.getQueryParameter("ref")
        var eventMap : HashMap<String, Any?> = HashMap<String, Any?>()
        if (Config.APP_REFERRER != null) {
            eventMap.put("referrer", Config.APP_REFERRER)
        }
        eventMap.put("scheme", uri.scheme)
        eventMap.put("uri", uri.toString())

        // pathSegments leaves out empty segments, so "/a/b/" counts as two segments.
        val lastPath = uri.lastPathSegment
        val paths: List<String> = uri.pathSegments

        // No segments: forwarded with no Deep_Link event logged.
        if (paths.size < 1) {
            forwardIntent(uri)
        } else if (paths.size == 1) {
            trackEvent("Deep_Link", eventMap)
            forwardIntent(uri)
        } else if (paths.size == 2) {
            // With two segments, a second segment that names a known section, or is "plus7", is
            // logged and forwarded. Any other second segment is read as a show: "/x/my-show" gives
            // showId "autv-plus7-my-show".
            when (lastPath) {
                "live" -> {
                    eventMap.put("section", lastPath)
                    trackEvent("Deep_Link", eventMap)
                    forwardIntent(uri)
                    return
                }
                "browse" -> {
                    eventMap.put("section", lastPath)
                    trackEvent("Deep_Link", eventMap)
                    forwardIntent(uri)
                    return
                }
                "all-shows" -> {
                    eventMap.put("section", lastPath)
                    trackEvent("Deep_Link", eventMap)
                    forwardIntent(uri)
                    return
                }
                "most-viewed" -> {
                    eventMap.put("section", lastPath)
                    trackEvent("Deep_Link", eventMap)
                    forwardIntent(uri)
                    return
                }
                "expiring-soon" -> {
                    eventMap.put("section", lastPath)
                    trackEvent("Deep_Link", eventMap)
                    forwardIntent(uri)
                    return
                }
                "latest" -> {
                    eventMap.put("section", lastPath)
                    trackEvent("Deep_Link", eventMap)
                    forwardIntent(uri)
                    return
                }
                "plus7" -> {
                    trackEvent("Deep_Link", eventMap)
                    forwardIntent(uri)
                    return
                }
            }
            // Reached only when the second segment was not one of the cases in the when.
            showId = yahooPLUS7ChannelPrefix + paths[1]
            eventMap.put("show", paths[1])

            trackEvent("Deep_Link", eventMap)
        } else {
            // From three segments up, there are two layouts. "/x/androiddeeplink/my-show/ep9"
            // gives the show from segment 2 and the episode from segment 3. "/x/my-show/a/b/ep9"
            // gives the show from segment 1 and the episode from segment 4.
            if (paths[1] == "androiddeeplink") {
                if (paths.size == 3) {
                    showId = yahooPLUS7ChannelPrefix + paths[2]
                    eventMap.put("show", paths[2])
                } else if (paths.size == 4) {
                    episodeId = paths[3]
                    showId = yahooPLUS7ChannelPrefix + paths[2]
                    eventMap.put("show", paths[2])
                    eventMap.put("episode", paths[3])
                }
            } else {
                // A path of three or four segments without "androiddeeplink" cannot be read, so
                // the screen finishes, while the event is still logged.
                if (paths.size > 4) {
                    episodeId = paths[4]
                    showId = yahooPLUS7ChannelPrefix + paths[1]
                    eventMap.put("show", paths[1])
                    eventMap.put("episode", paths[4])
                } else {
                    finish()
                }
            }
            trackEvent("Deep_Link", eventMap)
        }
    }

    /**
     * Hands the link to MainActivity under a FORWARD action and closes this screen. onStart then
     * sees isFinishing and stops.
     */
    private fun forwardIntent(uri: Uri) {
        val intent = Intent(this, MainActivity::class.java)
        intent.data = uri
        intent.action = "com.yahoo.mobile.client.android.plus7.FORWARD"
        startActivity(intent)
        finish()
    }

    /**
     * Left empty: a URI with no scheme changes no ids, and the extras decide what is shown.
     */
    private fun handleEmptyScheme() {
    }

    /**
     * App-indexing view action built from the show name, the episode number and the episode URL.
     * It is null until both the episode and the show are known.
     */
    override val action: Action? get() {
        val episode = episode
        val show = show
        if (show != null && episode != null) {
            var text = "${episode.showName} ${episode.episodeNo}"
            var url = "${episode.url}"
            return Actions.newView(text, url)
        }
        return null
    }

    /**
     * Runs the database lookup and the feed request on the io thread. A Single delivers only its
     * first success, so onDataReady runs once on the main thread here. The feed itself arrives
     * later in onEpisodesLoaded.
     */
    private fun loadData() {
        Single.create( SingleOnSubscribe<Boolean>( {
            if (loadDataFromCache()) {
                it.onSuccess(true)
            }
            loadDataFromNetwork()
            it.onSuccess(false)
        })).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(  object:SingleObserver<Boolean> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(t: Boolean) {
                        onDataReady()
                    }

                    override fun onError(e: Throwable) {
                    }
                })
    }

    /**
     * The feed is requested when there is no episode yet, when the episode has no cdpState, or
     * when the main list is still empty. showId is not null here, because onStart finishes the
     * screen otherwise.
     */
    private fun loadDataFromNetwork() {
        if (episode == null || episode?.cdpState == null || adapter.data.size == 0) {
            dataController.fetchFeed(showId!!, "", endpointPath)
        }
    }

    /**
     * Handles feeds for the whole show and for single seasons. The key of the event says which one
     * it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEpisodesLoaded(data: FeedUpdatedEvent) {
        if (isFinishing) {
            return
        }
        // With no seasons known, only the feed for this show's key is used. It picks the current
        // episode, fills the main list, takes the show from the feed and refreshes the screen.
        if (seasonList.isEmpty() && showId!! == data.key) {
            if (data.episodes != null) {
                var episodeList = getLatestEpisode(data.episodes)
                episodes.clear()
                episodes.addAll(episodeList)
                adapter.setData(episodeList)
                adapter.notifyDataSetChanged()

                if ( data.show != null ) {
                    show = data.show
                }

                onDataReady()
            }

            progressBar.visibility = View.GONE
        }
        else if (!seasonList.isEmpty() && !isFinishing&& seasonList.contains(data.key)) {

            // For a season feed the data is kept even when its page is not built, so a page built
            // later reads it from seasonsDataMap instead of fetching again.
            if ( data?.episodes != null && data != null ) {

                var episodeList = getLatestEpisode(data.episodes)
                seasonsDataMap.put(data.key, episodeList)

                seasonAdapterMap.get(data.key)?.setData(episodeList)

                seasonAdapterMap.get(data.key)?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Both fields are replaced by what the database returns for the current ids. It returns true
     * only when both are found.
     */
    private fun loadDataFromCache(): Boolean {
        episode = dataModel.queryEpisodeById(episodeId)
        show = dataModel.queryShowByKey(showId)
        if (show != null && episode != null) {
            return true
        }
        return false
    }

    /**
     * Called after the cache lookup and after each feed for this show. It prepares casting once,
     * redraws the show and the episode, and sends the page-open analytics and any watchlist add
     * that a push asked for.
     */
    private fun onDataReady() {
        loadVideo()

        onShowDataReady()
        onEpisodeDataReady()

        adapter.notifyDataSetChanged()

        // Both one-time actions wait until episode and show are known, and each is sent once per
        // instance because of its flag.
        if (episode != null && show != null) {
            if (!isAnalyticsSent) {
                var eventMap: HashMap<String, Any> = HashMap()
                episode?.let {
                    eventMap.put("Episode", it.showName)
                    eventMap.put("Asset", it.id)
                    YSNSnoopy.getInstance().logEvent("Episode", true, eventMap, YSNSnoopy.YSNReasonCode.USER_ANALYTICS)
                    val bundle: Bundle = Bundle()
                    bundle.putString("show_title", show!!.title)
                    bundle.putString("key_number", show!!.key)
                    bundle.putString("genre", show!!.genre)
                    if (Config.APP_REFERRER != null) {
                        bundle.putString("Referrer", Config.APP_REFERRER.toString())
                    }
                    trackFirebaseEvent("showpage_open", bundle)
                    isAnalyticsSent = true
                }
            }
            // Opened by the push's Watchlist action: its episode is added once it is known.
            if (MainActivity.ACTION_ADD_TO_WATCHLIST == intent.action && !isWatchlistAddSent) {
                isWatchlistAddSent = true
                dataController.addToWatchlist(episode!!.id, "")
            }
        }
    }
    /**
     * Sets the title, loads the thumbnail, sets the watchlist button's icon and enabled state, and
     * binds the texts. The bind that also takes the show is used when the show is already known.
     */
    private fun onEpisodeDataReady() {
        if (episode != null) {
            val epi = episode as Episode

            toobarLayout.setTitle(epi.showName)

            // isImageLoaded is set only on success, so a failed load is tried again the next time
            // this runs.
            if (!isImageLoaded) {
                Picasso.with(this).load(epi.image).noFade().into(episodeThumb, object: Callback {
                    override fun onSuccess() {
                        isImageLoaded = true
                        supportStartPostponedEnterTransition()
                    }

                    override fun onError() {
                        supportStartPostponedEnterTransition()

                    }
                });
            }

            // The button can only be used for episodes where isCDPEpisode is true. Its icon shows
            // whether the episode is already on the watchlist.
            fab.isEnabled = epi.isCDPEpisode()
            if (epi.isOnWatchlist()) {
                fab.setImageResource(R.drawable.ic_done_white_24dp)
            } else {
                fab.setImageResource(R.drawable.ic_playlist_add_white_24dp)
            }

            // The bind that takes a show is used once it is known. Otherwise the episode alone is
            // shown.
            if (show != null) {
                episodeView.bind(episode, show, adapter.episodeClickListener, null, false)
            }
            else {
                episodeView.bind(episode, adapter.episodeClickListener, false)
            }
        }
    }

    /**
     * A show with seasons gets one tab per season in the ViewPager, and the single list is hidden.
     * Otherwise the single list is shown with the main adapter.
     */
    private fun onShowDataReady() {
        if ( show?.seasons != null && !show?.seasons!!.isEmpty() ) {
            if ( show != null && show?.seasons != null ) {
                show?.seasons?.forEach {
                    // Each season is a map whose first key is the feed key of that season. Its
                    // first value is the label that getPageTitle shortens.
                    var key: String = it?.keys?.first().toString()
                    seasonsDataMap.put(key, java.util.ArrayList())
                    seasonList.add(key)
                }
                // The tabs and pager are looked up only here, because vp and tabs are only used
                // when the show has seasons.
                recycler.visibility = View.GONE
                tabs = findViewById(R.id.tabs) as TabLayout
                vp = findViewById(R.id.viewpager) as ViewPager
                vp.offscreenPageLimit = 1
                vp.adapter = SeasonPagerAdapter()
                tabs.setupWithViewPager(vp)
            }
        }
        else {
            // The list sits inside a scrolling parent, so its own nested scrolling is turned off
            // and it sizes itself to its content.
            recycler.setHasFixedSize(true);
            recycler.setNestedScrollingEnabled(false);
            recycler.getLayoutManager().setAutoMeasureEnabled(true);
            recycler.adapter = adapter
        }
    }

    // Takes the current episode out of the list (or the first one if none is set) and returns the rest.
    private fun getLatestEpisode(episodes: List<Episode>): java.util.ArrayList<Episode> {
        // For example, with ids [a, b, c] and episodeId b, episode becomes b and [a, c] is
        // returned. When episodeId is null and episode is already set, the list comes back
        // unchanged.
        var episodeList: ArrayList<Episode> = java.util.ArrayList<Episode>()
        episodeList.addAll(episodes)
        // The loop stops at the first match, because removing while iterating would break the
        // iteration.
        if (episodeId != null) {
            for (ep in episodeList) {
                if (ep.id.equals(episodeId)) {
                    episode = ep
                    episodeList.remove(ep)
                    break
                }
            }
        }
        // When no id matched and no episode was set earlier, the first entry (if the list has one)
        // becomes the current episode and is dropped from the returned list.
        if (episode == null && !episodeList.isEmpty()) {
            episode = episodeList.get(0)
            episodeList.removeAt(0)
        }
        return episodeList
    }


    /**
     * Keeps the play button in step with the cast session. READY and CONNECTED both show the
     * device name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCastStateEvent(event: CastStateEvent) {
        when (event.state) {
            CastStateEvent.State.READY -> {
                // invalidateOptionsMenu rebuilds the menu, and with it the cast route button, when
                // a session starts or ends.
                invalidateOptionsMenu()
                playView.setState(PlayView.State.CONNECTED, CastHelper.deviceName)
            }
            CastStateEvent.State.CONNECTING -> {
                playView.setState(PlayView.State.CONNECTING);
            }
            CastStateEvent.State.CONNECTED -> {
                invalidateOptionsMenu()
                playView.setState(PlayView.State.CONNECTED, CastHelper.deviceName)
            }
            CastStateEvent.State.DISCONNECTING -> {
                playView.setState(PlayView.State.DISCONNECTING);
            }
            CastStateEvent.State.DISCONNECTED -> {
                playView.setState(PlayView.State.DISCONNECTED)
                invalidateOptionsMenu()
            }
            CastStateEvent.State.CASTING -> {
                playView.setState(PlayView.State.CASTING, CastHelper.deviceName)
            }
            CastStateEvent.State.LOADING -> {
                playView.setState(PlayView.State.LOADING)
            }
            else -> {
            }

        }
    }

    /**
     * When the server has accepted the add, the local episode is changed and saved, and the button
     * shows the "done" icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddedToWatchlistEvent(data: AddedToWatchlistEvent) {
        if (isFinishing) {
            return
        }
        if (data.success) {
            episode?.addToWatchlist()
            episode?.save()
            if (episode?.isOnWatchlist()!!) {
                fab.setImageResource(R.drawable.ic_done_white_24dp);
            }
        }
    }

    /**
     * The mirror of the add handler: on success the episode is taken off the watchlist, saved, and
     * the icon goes back to "add".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemovedWatchlistEvent(data: RemovedFromWatchlistEvent) {
        if (isFinishing) {
            return
        }
        if (data.success) {
            episode?.removeFromWatchList()
            episode?.save()
            if (!episode?.isOnWatchlist()!!) {
                fab.setImageResource(R.drawable.ic_playlist_add_white_24dp);
            }
        }
    }

    /**
     * Only records the resume time for the app-start trace before the normal resume.
     */
    override fun onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity")
        super.onResume()
    }

    /**
     * Shared by the main adapter, each season's adapter and EpisodeView.bind.
     */
    inner class EpisodeClickListener : EpisodeView.EpisodeClickListener {
        override fun onEpisodeClick(episode: Episode?, show: Show?, tv: EpisodeView?) {
                // A click opens another copy of this screen for the clicked episode. The show is
                // not passed, so the new screen finds it through showId.
                val intent = Intent(this@EpisodeDetailActivity, EpisodeDetailActivity::class.java)
                if (episode != null) {
                    intent.putExtra(EXTRA_EPISODE_ID, episode.id)
                    intent.putExtra(EXTRA_SHOW_ID, episode.showId)
                    intent.putExtra(EXTRA_EPISODE, episode as Parcelable)
                }
                startActivity(intent)

        }

        /**
         * Starts the icon animation before the request. The result comes back as a
         * RemovedFromWatchlistEvent.
         */
        private fun removeFromWatchList(episode: Episode, view : EpisodeView?) {
            view?.toggleWatchlistIconAnimation()
            dataController.removeFromWatchlist(episode.id, "")
        }

        /**
         * Starts the icon animation before the request. The result comes back as an
         * AddedToWatchlistEvent.
         */
        private fun addToWatchlist(episode: Episode, view : EpisodeView?) {
            view?.toggleWatchlistIconAnimation()
            dataController.addToWatchlist(episode.id, "")
        }
    }

    /**
     * One page per entry in seasonList. Each page gets its own EpisodeAdapter, which
     * onEpisodesLoaded finds through seasonAdapterMap.
     */
    inner class SeasonPagerAdapter() : PagerAdapter() {

        override fun getCount(): Int {
            return seasonList.size
        }

        override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
            return `object` === view
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The title runs from the first case-insensitive "season" to the end of the first
            // value, or is the whole value when it has no "season". For example, "Show Name
            // Season 2" becomes "Season 2" and "Specials" stays "Specials".
            val start = show?.seasons?.get(position)?.values?.toList()?.first().toString().indexOf("season", 0, true).coerceAtLeast(0)
            val end = show?.seasons?.get(position)?.values?.toList()?.first().toString().length
            return show?.seasons?.get(position)?.values?.toList()?.first().toString().substring(start, end)
        }

        /**
         * Builds the page's list and registers its adapter under the season key. The feed is
         * fetched when no data has been stored for the season, and cached data is used otherwise.
         */
        override fun instantiateItem(container: ViewGroup?, position: Int): Any {
            val itemView = getLayoutInflater().inflate(R.layout.pager_item, container, false);
            val recyclerView = itemView?.findViewById(R.id.episode_list) as RecyclerView
            var showKey = seasonList[position]
            var epAdapter = EpisodeAdapter(this@EpisodeDetailActivity)
            epAdapter.episodeClickListener = EpisodeClickListener()
            // The adapter is registered before the fetch, so the feed event, which arrives later
            // on the main thread, finds it.
            seasonAdapterMap.put(seasonList[position], epAdapter)
            // An empty list means the season was never loaded, because onShowDataReady puts an
            // empty list in for every season.
            if (seasonsDataMap.get(showKey)?.size == 0) {
                dataController.fetchFeed(showKey, "", endpointPath)
            } else {
                epAdapter.setData(seasonsDataMap.get(showKey) ?: throw NullPointerException())
            }
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(true);
            recyclerView.getLayoutManager().setAutoMeasureEnabled(true);
            recyclerView.adapter = epAdapter
            container?.addView(itemView)

            return itemView
        }

        /**
         * Removes the adapter of a destroyed page, so later season feeds only update
         * seasonsDataMap. With an offscreen limit of 1, pages two or more away from the current
         * tab are destroyed.
         */
        override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
            container?.removeView((`object` as View))
            seasonAdapterMap.remove(seasonList[position])
        }
    }

    /**
     * Keys for the intent extras. The ids are strings, and EXTRA_EPISODE and EXTRA_SHOW hold
     * parcelables that onStart reads to draw at once.
     */
    companion object {

        const val EXTRA_EPISODE_ID = "EPISODE_ID"
        const val EXTRA_SHOW_ID = "SHOW_ID"
        const val EXTRA_EPISODE = "EPISODE"
        const val EXTRA_SHOW = "SHOW"
    }
}
