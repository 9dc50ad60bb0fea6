/*
 * Builds a version label from the installed package's versionName, with optional suffixes chosen
 * by fixed string comparisons.
 */
package com.yahoo.mobile.client.android.plus7.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * Utility methods for getting app version
 */
object VersionHelper {

    fun getVersion(context: Context): String {
        var version = ""
        try {
            // If this lookup throws NameNotFoundException, the method returns the string built so
            // far, here still empty.
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            version += pInfo.versionName
            if ("release" == "debug") {
                version += " debug"
            } else if ("release" == "dogfood") {
                version += " build_" + pInfo.versionCode
            } else if (("PRODUCTION".contentEquals("BETA"))) {
                version += " beta"
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return version
    }
}
