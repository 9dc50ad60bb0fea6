/*
 * Runs each network request for feeds, recommendations, the show list, live streams and account
 * list changes on the RxJava io scheduler, and reports the outcome by posting events on the shared
 * EventBus instead of returning values. Feed and show-list responses are written to the injected
 * DataModel before their event is posted, so listeners can read the stored data. Account changes
 * are built as YQL statements from escaped values and sent through the OAuth service. Callers must
 * construct the class with an AppComponent, whose injection fills every field.
 */
package com.yahoo.mobile.client.android.plus7.controller

import android.content.Context

import com.yahoo.mobile.client.android.plus7.api.ApiService
import com.yahoo.mobile.client.android.plus7.api.OAuthApiService
import com.yahoo.mobile.client.android.plus7.database.DataModel
import com.yahoo.mobile.client.android.plus7.database.Episode
import com.yahoo.mobile.client.android.plus7.database.Show
import com.yahoo.mobile.client.android.plus7.di.component.AppComponent
import com.yahoo.mobile.client.android.plus7.event.AddedToWatchlistEvent
import com.yahoo.mobile.client.android.plus7.event.FeedUpdatedEvent
import com.yahoo.mobile.client.android.plus7.event.LiveStreamsFetchedEvent
import com.yahoo.mobile.client.android.plus7.event.RecommendationsEvent
import com.yahoo.mobile.client.android.plus7.event.RemovedFromWatchlistEvent
import com.yahoo.mobile.client.android.plus7.event.ShowSnackbarEvent
import com.yahoo.mobile.client.android.plus7.event.ShowlistUpdatedEvent
import com.yahoo.mobile.client.android.plus7.model.LiveStream
import com.yahoo.mobile.client.android.plus7.model.Recommendation
import com.yahoo.mobile.client.android.plus7.util.ContinueWatchHelper

import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

class DataController(appComponent: AppComponent) {
    // Dagger injected fields
    @Inject lateinit var dataModel: DataModel
    @Inject lateinit var apiService: ApiService
    @Inject lateinit var oauthApiService: OAuthApiService
    @Inject lateinit var eventBus: EventBus
    @Inject lateinit var appContext: Context

    /**
     * Injection runs in the constructor, so every lateinit field is set before any method can use
     * it; without it the first access would throw.
     */
    init {
        appComponent.inject(this)
    }

    // Escapes backslashes and double quotes so a value stays inside a quoted YQL literal
    private fun escapeYql(value: String): String = value.replace("\\", "\\\\").replace("\"", "\\\"")

    fun fetchFeed(showKey: String, cookie: String, path: String) {
        // Both subscribeOn and observeOn use the io scheduler, so the callbacks, database writes
        // and event posts all run on a background thread, not the main thread.
        apiService.plus7(path, showKey, cookie).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({
                    // Only the first result entry is read, and its episodes and show may each be
                    // null on their own.
                    val episodes: List<Episode>? = it.plus7.result[0].episodes
                    val show: Show? = it.plus7.result[0].show
                    // Here a show is stored only when it carries a key, unlike the offset variant
                    // below, which stores any non-null show.
                    if (show != null && show.key != null) {
                        dataModel.saveShow(show)
                    }
                    if (episodes != null) {
                        dataModel.saveFeed(episodes)
                    }
                    eventBus.post(FeedUpdatedEvent(showKey, episodes, show))
                }, {
                    // On failure the same event type is posted with null episodes and show, so
                    // listeners tell failure apart only by the nulls.
                    eventBus.post(FeedUpdatedEvent(showKey, null, null))
                }, { })
    }

    fun fetchFeed(category: String, offset: Long, cookie: String, path: String) {
        apiService.plus7WithOffset(path, category, offset, cookie).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({
                    val episodes: List<Episode>? = it.plus7.result[0].episodes
                    val show: Show? = it.plus7.result[0].show
                    if (show != null) {
                        dataModel.saveShow(show)
                    }
                    if (episodes != null) {
                        // Each episode is stamped with the category before saving, so the stored
                        // rows carry the category they were fetched under.
                        for (ep: Episode in episodes) {
                            ep.category = category
                        }
                        dataModel.saveFeed(episodes, category)
                    }
                    // The category fills the key slot, and the show is always null here even when
                    // one was saved.
                    eventBus.post(FeedUpdatedEvent(category, episodes, null))
                }, {
                    eventBus.post(FeedUpdatedEvent(category, null, null))
                }, { })
    }

    fun fetchRecommendations(assetId: String) {
        val continueWatchHelper = ContinueWatchHelper.getInstance(appContext)
        // The watched-episode string from ContinueWatchHelper is sent along with the asset id in
        // the request.
        val watchedEpisodes: String = continueWatchHelper.getWatchedEpisodes()
        apiService.recommendations(assetId, watchedEpisodes).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({
                    // Errors and empty or null results post nothing, so listeners get no event in
                    // those cases.
                    if (it.episodes.result != null && !it.episodes.result.isEmpty()) {
                        // The first result becomes the up-next item and the rest the also-like
                        // list; with four results, item 0 is up next and items 1 to 3 are the
                        // three suggestions.
                        val upNext: Recommendation = it.episodes.result[0]
                        val alsoLike: List<Recommendation> = it.episodes.result.drop(1)
                        eventBus.post(RecommendationsEvent(assetId, upNext, alsoLike))
                    }
                }, { }, { })
    }

    fun fetchShowlist(cookie: String, path: String) {
        // Stores the whole show list, then posts an event with no payload; a failed request posts
        // nothing.
        apiService.plus7Showlist(path, cookie).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({
                    dataModel.saveShows(it.getShowData())
                    eventBus.post(ShowlistUpdatedEvent())
                }, { }, { })
    }

    fun fetchLive(postcode: String) {
        apiService.live(postcode).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({
                    val streams: List<LiveStream>? = it.channels.result[0].asset
                    val marketId: String? = it.channels.result[0].marketId
                    eventBus.post(LiveStreamsFetchedEvent(streams, marketId))
                }, {
                    // Unlike recommendations, a failed live request still posts an event, with
                    // both the streams and the market id null.
                    eventBus.post(LiveStreamsFetchedEvent(null, null))
                }, { })
    }

    fun storeResumePoint(resumePoint: Int, assetid: String, cookie: String) {
        // The position is sent as a quoted string, so 125 becomes "125", next to a fixed
        // lastViewed of 0, finishedWatching "false" and property "tv".
        val resumePos: String = resumePoint.toString()
        val query: String =
            String.format(
        "insert into cdp.lists (assetId, lastPosition, lastViewed, finishedWatching, property)" +
                "values    (\"%s\", \"%s\", 0, \"false\", \"tv\");",
                    escapeYql(assetid), resumePos)
        // A successful response is ignored; only a failure is reported, as a snackbar message.
        oauthApiService.plus7YQL(query, cookie).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({
                    // Success response from OAuth call
                }, {
                    eventBus.post(ShowSnackbarEvent("Unable to save watched progress to your account."))
                }, { })
    }

    fun addToWatchlist(assetId: String, cookie: String) {
        val query = String.format(
                "insert into cdp.lists (listName, assetId, property)" +
                        "values    (\"watchlist\", \"%s\", \"tv\");",
                escapeYql(assetId))
        oauthApiService.plus7YQL(query, cookie).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({
                    eventBus.post(AddedToWatchlistEvent(true))
                }, {
                    // Failure posts both a false result event and a snackbar message, while
                    // success posts only the true event.
                    eventBus.post(AddedToWatchlistEvent(false))
                    eventBus.post(ShowSnackbarEvent("Oops, something went wrong!\nPlease try again later"))
                }, { })
    }

    fun removeFromWatchlist(assetId: String, cookie: String) {
        // The delete matches property, list name and asset id together, so only the watchlist
        // entry for that one asset is removed.
        val query = String.format(
                "delete from cdp.lists where property=\"tv\" " +
                        "and listName = \"watchlist\" and assetId = \"%s\";",
                escapeYql(assetId))
        oauthApiService.plus7YQL(query, cookie).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({
                    eventBus.post(RemovedFromWatchlistEvent(true))
                }, {
                    eventBus.post(RemovedFromWatchlistEvent(false))
                    eventBus.post(ShowSnackbarEvent("Oops, something went wrong!\nPlease try again later"))
                }, { })
    }
}
