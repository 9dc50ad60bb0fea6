/*
 * Reads the device advertising ID and limit-ad-tracking flag off the main thread and stores them
 * in static companion fields; until that finishes, aaid stays null and isLAT false.
 */
package com.yahoo.mobile.client.android.plus7.util

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AdIdHelper {

    companion object {
        val TAG = AdIdHelper::class.java.simpleName

        @JvmStatic
        var aaid: String? = null

        @JvmStatic
        var isLAT = false

        @JvmStatic
        fun updateAdInfo(context: Context) {
            Single.create<Boolean> { e ->
                try {
                    // This lookup blocks, so subscribeOn runs it on the io scheduler.
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                    AdIdHelper.aaid = adInfo.id
                    AdIdHelper.isLAT = adInfo.isLimitAdTrackingEnabled
                    e.onSuccess(true)
                } catch (ex: Exception) {
                    // A failed lookup leaves both fields unchanged and reports false.
                    e.onSuccess(false)
                }
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { t -> Log.d(TAG, "updateAdInfo result=$t") }
        }
    }
}
