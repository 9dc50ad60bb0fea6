/*
 * Base activity for detail screens: it locks orientation by device class, finishes with its exit
 * transition on Up, and starts episode playback with analytics. playVideo builds a player from the
 * episode and an optional show, then takes the resume position from the episode's CDP attributes
 * or the local continue-watch store. It starts playback, then logs a Video_Play event and passes a
 * video_play bundle to trackFirebaseEvent. Any exception on this path, including a missing
 * Brightcove id, is caught and shown as a short toast.
 */
package com.yahoo.mobile.client.android.plus7.ui.activity

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.Toast

import com.google.firebase.appindexing.Action
import com.yahoo.mobile.client.android.plus7.Config
import com.yahoo.mobile.client.android.plus7.database.Episode
import com.yahoo.mobile.client.android.plus7.database.Show
import com.yahoo.mobile.client.android.plus7.util.ContinueWatchHelper
import com.yahoo.mobile.client.android.plus7.util.LocationHelper
import com.yahoo.mobile.client.android.plus7.util.UserInterfaceUtil
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy
import com.yahoo.mobile.client.android.videoplayer.util.VideoPlayer

open class BaseDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tablets are held to sensor-driven landscape and phones to sensor-driven portrait, so
        // each can still turn 180 degrees.
        if (UserInterfaceUtil.isTablet(applicationContext)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        }
    }

    public override fun onStop() {
        super.onStop()
    }

    // the home button finishes the activity with its exit transition
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            supportFinishAfterTransition()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Defaults to null; subclasses can override it to supply an app-indexing Action for the
     * screen.
     */
    open val action: Action?
        get() = null

    /**
     * Does nothing when episode is null; show is optional and only adds the hotlist path, the
     * WeltaZo parameters and the genre and key fields.
     */
    protected fun playVideo(episode: Episode?, show: Show?) {
        if (episode != null) {
            try {
                // an episode without a Brightcove id can't be played
                if (episode.bcid == null) {
                    // This bare Exception is caught by the outer handler, so the user gets the
                    // failure toast instead of a crash.
                    throw Exception()
                }
                // Collects the Video_Play analytics fields; values are Any? because some, such as
                // showName, may be null.
                val `params` = HashMap<String, Any?>()
                val showTrackingData = Bundle()
                showTrackingData.putString("com.yahoo.mobile.client.android.plus7.constants.showname", episode.showName)
                showTrackingData.putString("com.yahoo.mobile.client.android.plus7.constants.episode", episode.episodeNo)
                var hotlistPath = ""
                var weltazoParams: HashMap<String, String?>? = null
                // Without a show, the hotlist path stays empty and null WeltaZo parameters are
                // passed.
                if (show != null) {
                    hotlistPath = show.hotlistpath
                    weltazoParams = HashMap()
                    weltazoParams.put("channel", show.channel)
                    weltazoParams.put("classification", show.classification.classificationString)
                    // These !! calls throw if the episode id, number or show name is null, and the
                    // outer catch turns that into the toast before play() is reached.
                    weltazoParams.put("episodeId", episode.id!!)
                    weltazoParams.put("episodeName", episode.episodeNo!!)
                    weltazoParams.put("seriesName", episode.showName!!)
                    weltazoParams.put("postCode", LocationHelper.getInstance(this@BaseDetailActivity).postcode)
                }

                val vp = VideoPlayer(this@BaseDetailActivity)
                        .setExtras(showTrackingData)
                        .episode(episode)
                        .show(show)
                        .setWeltazoParameters(weltazoParams)

                val cdpState = episode.cdpState
                val attributes = cdpState?.attributes
                // A position from the CDP attributes is used only when it is positive; null, zero
                // or a negative value falls back to the locally stored position for the episode
                // id, e.g. lastPosition 0 with a stored 42 resumes at 42.
                var resumePos: Float? = if (cdpState != null && attributes != null)
                    attributes.lastPosition
                else
                    null

                if (resumePos == null || 0 >= resumePos) {
                    resumePos = ContinueWatchHelper.getInstance(this@BaseDetailActivity).loadResumePosForEpisode(episode.id).toFloat()
                }

                // The resume point is set only when it is positive, and only then is Continue
                // added to the analytics as true.
                if (resumePos > 0) {
                    vp.setResumePoint(resumePos!!)
                    params.put("Continue", resumePos > 0)
                }

                Config.APP_REFERRER?.let {
                    vp.setReferrer(it)
                }
                // This one Brightcove id always gets the fixed previews hotlist path; every other
                // episode uses the show's path, which is empty when show was null.
                if ("2376984109001" == episode.bcid) {
                    vp.hotlistPath("/tv/plus7/previews")
                } else {
                    vp.hotlistPath(hotlistPath)
                }

                vp.play()
                // The inner catch swallows failures here, such as a null episode id, so Video_Play
                // is still logged with whatever fields were added before the failure.
                try {
                    params.put("LoginUser", false)
                    params.put("Show", episode.showName)
                    // The Episode field reads as show name, a space, then episode number, e.g.
                    // "Show 12".
                    params.put("Episode", episode.showName + ' '.toString() + episode.episodeNo)
                    params.put("Asset", episode.id!!)

                    // Device is formatted as release(sdk) | device, e.g. "9(28) | generic".
                    val device = Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ") | " + Build.DEVICE
                    params.put("Device", device)

                    params.put("Region", Config.CURRENT_REGION.regionCode)
                    Config.APP_REFERRER?.let {
                        params.put("Referrer", it)
                    }
                } catch (e: Exception) {
                }

                YSNSnoopy.getInstance().logEvent("Video_Play", true, params, YSNSnoopy.YSNReasonCode.USER_ANALYTICS)

                val firebaseBundle = Bundle()
                firebaseBundle.putString("asset_id", episode.id)
                firebaseBundle.putString("show_title", episode.showName)
                // genre and key_number are null when no show was passed.
                firebaseBundle.putString("genre", show?.genre)
                firebaseBundle.putString("key_number", show?.key)
                trackFirebaseEvent("video_play", firebaseBundle)

            } catch (e: Exception) {
                // Any exception that escapes the steps above is logged under the Plus7 tag and
                // shown to the user as a short toast.
                Log.e("Plus7", e.toString())
                Toast.makeText(this, "Unable to play video. Please try again later.", Toast.LENGTH_SHORT).show()
            }

        }
    }
}
