/*
 * Checks in the background whether a newer app version exists and, when it does, announces it with
 * an in-process broadcast. onCreate injects oauthApiService, and that must happen before
 * onHandleIntent runs. onHandleIntent takes the asset id from the intent and requests update data.
 * It then compares the installed versionName with the current and critical versions in the
 * response and stores the result in updateType. The Update goes out under action_broadcast only
 * when that result is nonzero. Failed requests and errors thrown while handling a response are
 * swallowed, so nothing reaches the caller.
 */
package com.yahoo.mobile.client.android.y7updatecheck

import android.app.IntentService
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import com.yahoo.mobile.client.android.plus7.App
import com.yahoo.mobile.client.android.plus7.api.OAuthApiService
import com.yahoo.mobile.client.android.plus7.api.UpdateResponse
import com.yahoo.mobile.client.android.plus7.di.component.ActivityComponent
import com.yahoo.mobile.client.android.plus7.di.component.DaggerActivityComponent

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class UpdateCheckerService: IntentService("UpdateChecker") {

    companion object {
        /**
         * Key of the Update parcelable in the broadcast; UpdateReminder reads it through this
         * constant.
         */
        val extra_update = "EXTRA_UPDATE"
        val extra_asset_id = "EXTRA_ASSET_ID"

        /**
         * Sent only through LocalBroadcastManager, so only receivers registered in this process
         * get it.
         */
        val action_broadcast = "com.yahoo.mobile.client.android.y7updatecheck.BROADCAST"
    }

    private lateinit var component: ActivityComponent

    @Inject
    lateinit var oauthApiService: OAuthApiService

    override fun onCreate() {
        super.onCreate()
        component = DaggerActivityComponent.builder()
                .appComponent(app.appComponent)
                .build()
        component.inject(this)
    }

    private val app: App
        get() = applicationContext as App

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        // An intent without an asset id ends here without any request.
        val assetId = intent.getStringExtra(extra_asset_id) ?: return

        try {
            oauthApiService.updateCheck(assetId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(Consumer<UpdateResponse> { res ->
                    val update = res.query.results.assets.asset
                    // Looks up this app's own versionName, which is compared with the server's
                    // version strings below.
                    val packageInfo = packageManager.getPackageInfo(packageName, 0)
                    val installedVersion = packageInfo.versionName
                    val currentVersion = update.current_version
                    val criticalVersion = update.critical_version

                    update.updateType = checkVersion(installedVersion, currentVersion, criticalVersion)

                    // 0 means no update is needed
                    if (update.updateType != 0) {
                        val i = Intent(action_broadcast).putExtra(extra_update, update)
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i)
                    }
                }, Consumer<Throwable> {

                }, Action {

                })
        } catch (e: Throwable) {
        }
    }

    // Returns 0 for no update, 1 for a normal update, 2 for a forced update
    private fun checkVersion(installedVersion: String, currentVersion: String, criticalVersion: String) : Int {
        // The installed version is compared with the critical one first, then with the current
        // one. Installed "1.2.0", current "1.3.0" and critical "1.1.0" give 1. Installed "1.0.5"
        // with critical "1.1.0" gives 2, whatever the current version.
        val my_versions = installedVersion.split("\\.".toRegex())

        // The critical check comes first, so a version below both thresholds gives 2, not 1. A
        // part that is not an integer, such as "2-beta", makes toInt throw. Inside the subscriber
        // that exception goes to the empty error consumer, so no broadcast is sent.
        return if (isBelow(my_versions, criticalVersion)) 2 else if (isBelow(my_versions, currentVersion)) 1 else 0
    }

    // Compares part by part from the left; the first differing part decides. A missing part
    // counts as 0, so "1.0" equals "1.0.0".
    private fun isBelow(my_versions: List<String>, version: String) : Boolean {
        val versions = version.split("\\.".toRegex())

        // Iterates up to the longer of the two lists. Installed "1.2" against "1.2.1" compares 0
        // with 1 at index 2 and returns true.
        for (i in 0 until maxOf(versions.size, my_versions.size)) {
            val this_version = my_versions.getOrElse(i) { "0" }.toInt()
            val other_version = versions.getOrElse(i) { "0" }.toInt()

            if (this_version != other_version) {
                return this_version < other_version
            }
        }

        // Equal versions return false, so an installed version equal to critical_version is not
        // forced.
        return false
    }

}
