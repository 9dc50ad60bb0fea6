/*
 * Sends fire-and-forget analytics calls for ad events and video start and end through an injected
 * ApiService. Every request carries a player string built from the app version and a uid taken
 * from the signed-in Firebase user, and all of them share one callback. The constructor builds a
 * Dagger component from the App's appComponent and injects apiService, so every track method can
 * run right after construction.
 */
package com.yahoo.mobile.client.android.plus7.util

import android.content.Context
import android.util.Log

import com.google.firebase.auth.FirebaseAuth
import com.yahoo.mobile.client.android.plus7.App
import com.yahoo.mobile.client.android.plus7.api.ApiService
import com.yahoo.mobile.client.android.plus7.api.UselessResponse
import com.yahoo.mobile.client.android.plus7.database.Episode
import com.yahoo.mobile.client.android.plus7.database.Show
import com.yahoo.mobile.client.android.plus7.di.component.DaggerActivityComponent

import javax.inject.Inject

import org.apache.commons.codec.digest.DigestUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Y7AnalyticsHelper(val context: Context) {
    /**
     * Set by component.inject in init; reading it before injection would throw
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiService: ApiService

    // Analytics responses are ignored
    private val callback = object : Callback<UselessResponse> {
        override fun onResponse(call: Call<UselessResponse>, response: Response<UselessResponse>) {
        }

        override fun onFailure(call: Call<UselessResponse>, t: Throwable) {
        }
    }

    /**
     * Recomputed on every read, so each request uses the version reported at that moment.
     */
    internal val player: String
        get() = "android_" + VersionHelper.getVersion(context.applicationContext)

    internal val uid: String
        get() {
            // Stays "NA" when no Firebase user is signed in, so requests still go out without an
            // identity.
            var ret = "NA"
            val user = FirebaseAuth.getInstance().currentUser
            if (user != null) {
                // DigestUtils.shaHex gives the SHA-1 hex of the Firebase uid, so the raw uid is
                // never put into a request.
                ret = DigestUtils.shaHex(user.uid)
            }

            Log.d("Y7AnalyticsHelper", ret)
            return ret
        }

    /**
     * The application context must be App; any other Application subclass makes the cast throw
     * ClassCastException during construction.
     */
    init {
        val component = DaggerActivityComponent.builder()
                .appComponent((context.applicationContext as App).appComponent)
                .build()
        component.inject(this)
    }

    fun trackAdStart(param: Map<String, String>) {
        apiService.analytics_ad_start(player, uid, param).enqueue(callback)
    }

    fun trackAdComplete(param: Map<String, String>) {
        apiService.analytics_ad_complete(player, uid, param).enqueue(callback)
    }

    fun trackAdFreeze(assetId: String, adId: String) {
        // A freeze is reported through the generic ad error endpoint with the fixed type "freeze";
        // adId is passed before assetId.
        apiService.analytics_ad_error(player, uid, adId, assetId, "freeze").enqueue(callback)
    }

    fun trackAdError(error: String, param: Map<String, String>) {
        apiService.analytics_ad_error_detail(player, uid, error, param).enqueue(callback)
    }

    /**
     * position has a default but episode and show do not, so callers must use named arguments to
     * leave position out. Episode keys and the genre key are added only when their object is
     * non-null. For example, showName "News" and episodeNo 5 give episode "News 5".
     */
    fun trackVideoStart(assetId: String, position: Int = 0, episode: Episode?, show: Show?) {
        val payload = HashMap<String, String>()
        payload["assetId"] = assetId
        payload["position"] = position.toString()
        if (episode != null) {
            payload["show"] = episode.showName
            payload["episode"] = "${episode.showName} ${episode.episodeNo}"
            payload["showKey"] = episode.showId
        }
        if (show != null) {
            payload["genre"] = show.genre
        }
        apiService.analytics_event(player, uid, "video_start", payload).enqueue(callback)
    }

    /**
     * Builds the same payload as trackVideoStart and sends it under the event name "video_end".
     */
    fun trackVideoEnd(assetId: String, position: Int = 0, episode: Episode?, show: Show?) {
        val payload = HashMap<String, String>()
        payload["assetId"] = assetId
        payload["position"] = position.toString()
        if (episode != null) {
            payload["show"] = episode.showName
            payload["episode"] = "${episode.showName} ${episode.episodeNo}"
            payload["showKey"] = episode.showId
        }
        if (show != null) {
            payload["genre"] = show.genre
        }
        apiService.analytics_event(player, uid, "video_end", payload).enqueue(callback)
    }
}
