package com.yahoo.mobile.client.android.plus7.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.yahoo.mobile.client.android.plus7.App
import com.yahoo.mobile.client.android.plus7.Config
import com.yahoo.mobile.client.android.plus7.R
import com.yahoo.mobile.client.android.plus7.di.component.DaggerActivityComponent
import com.yahoo.mobile.client.android.plus7.event.LocationEvent
import com.yahoo.mobile.client.android.plus7.model.TimeshiftViewingRegion
import com.yahoo.mobile.client.android.plus7.notification.NotificationSettings
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy
import java.util.Date
import java.util.TimeZone
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

/**
 * Process-wide singleton that tracks the user's postcode and region, and posts LocationEvent when
 * either changes.
 */
class LocationHelper private constructor(activity: Activity) {

    val TAG = LocationHelper::class.java.simpleName

    @Inject
    lateinit var eventBus: EventBus
    @Inject
    lateinit var settings: NotificationSettings
    var activity: Activity

    /**
     * Fallback postcode used while isDefault is true.
     */
    var postcode = "6000"

    private var _isDefault = true
    /**
     * Each assignment posts an event: null while on the default location, otherwise the current
     * postcode.
     */
    var isDefault: Boolean
        get() = _isDefault
        set(value) {
            _isDefault = value
            if (value) {
                eventBus.post(LocationEvent(null))
            } else {
                eventBus.post(LocationEvent(postcode))
            }
        }
    private var manualPostcode: String? = null

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Writes _isDefault directly, so building the instance posts no LocationEvent.
     */
    init {
        this.activity = activity

        DaggerActivityComponent.builder().appComponent((activity.application as App).appComponent).build().inject(this)

        manualPostcode = Plus7SharedPreferences.getString(activity, "LIVESTREAM_MANUAL_REGION")
        if (manualPostcode != null) {
            postcode = manualPostcode!!
            _isDefault = false
        } else {
            _isDefault = true
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(this.activity)
    }

    /**
     * postcode must be set before isDefault, because the setter posts the current postcode. The
     * no-argument Handler binds to the calling thread's looper, so this needs a looper thread.
     */
    fun setManualPostcode(manualPostcode: String) {
        this.postcode = manualPostcode
        this.isDefault = false
        Plus7SharedPreferences.set(activity, "LIVESTREAM_MANUAL_REGION", manualPostcode)

        // Launch a geocoding request
        PLUS7RegionLookupIntentService.performGeocode(this.activity, GeocoderLookupResultReceiver(Handler()), manualPostcode)
        trackLocationAcquisition("Manual")
    }

    /**
     * Always returns false while ACCESS_FINE_LOCATION is missing, even when a request is launched.
     * The grant result arrives later in MainActivity, under MY_PERMISSIONS_REQUEST_ACCESS_LOCATION.
     */
    fun hasPermission(requestIfNot: Boolean): Boolean {
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //location permission is not granted
            if (requestIfNot) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    //show a dialog explaining WHY we need location permission

                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle("Location")
                    builder.setMessage(R.string.explanation_location_permission)
                    builder.setCancelable(false)
                    builder.setPositiveButton("OK", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, id: Int) {
                            ActivityCompat.requestPermissions(activity,
                                    arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION),
                                    MainActivity.MY_PERMISSIONS_REQUEST_ACCESS_LOCATION)
                        }
                    })
                    builder.show()

                } else {
                    //request permission
                    ActivityCompat.requestPermissions(activity, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION), MainActivity.MY_PERMISSIONS_REQUEST_ACCESS_LOCATION)
                }

                return false
            } else {
                return false
            }
        }
        return true
    }

    // Uses the last known network location, or requests a single update when none is known
    fun asyncGetLocation() {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val isNetworkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        var bestProvider: String = "network"

        Log.e("TAG", "has providers: " + isNetworkLocationEnabled)
        if (!isNetworkLocationEnabled || TextUtils.isEmpty(bestProvider)) {
            isDefault = true
            trackLocationAcquisition("No Location Service")
            return
        }

        // Define a listener that responds to location updates
        val locationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                onLocationDetected(location)
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            }

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {}
        }

        var location = locationManager.getLastKnownLocation(bestProvider)

        Log.e(TAG, "Best provider:$bestProvider")
        Log.e(TAG, "location $location")

        if (location != null) {
            onLocationDetected(location)
        } else {
            // Switches to the default until the single update arrives. A null looper delivers the
            // update on the calling thread's looper.
            isDefault = true
            // Register the listener with the Location Manager to receive a location update
            locationManager.requestSingleUpdate(bestProvider, locationListener, null)
        }
    }

    private fun onLocationDetected(location: Location) {
        // Launch a geocoding request
        PLUS7RegionLookupIntentService.performGeocode(this.activity, GeocoderLookupResultReceiver(Handler()), location)
        trackLocationAcquisition("Detected")
    }

    /**
     * Logs how the location was acquired
     */
    private fun trackLocationAcquisition(source: String) {
        val data = HashMap<String, Any>()
        data.put("source", source)
        YSNSnoopy.getInstance().logEvent("Location_Acquisition", true, data, YSNSnoopy.YSNReasonCode.USER_ANALYTICS)
    }

    /**
     * This class is to receive results of asynchronous background geocoding task.
     */
    inner class GeocoderLookupResultReceiver
    /**
     * Create a new GeocoderLookupResultReceiver to receive results.  Call the superclass
     * constructor and pass `handler` so that the it will be called back on the handler's thread.
     *
     * @param handler the handler to receive results on
     */
    (handler: Handler) : ResultReceiver(handler) {

        /**
         * Receive a call with geocoding lookup results and handle them.
         */
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            // Only resultCode 0 changes the region. Any other code is ignored.
            if (resultCode == 0) {
                val regionCode = resultData.getString("com.yahoo.mobile.client.android.plus7.util.result.REGION_CODE")


                Config.CURRENT_REGION = TimeshiftViewingRegion.fromRegionCode(regionCode)
                val postcodeResult = resultData.getString("com.yahoo.mobile.client.android.plus7.util.result.POSTCODE")
                // A missing postcode keeps the current one and leaves isDefault as it is.
                if (postcodeResult != null) {
                    postcode = postcodeResult
                    isDefault = false
                }
                firebaseAnalytics.setUserProperty("location", regionCode)
                // Existing notification registrations are replaced so they follow the new region.
                if (settings.isRegistered) {
                    settings.unregisterAllNotifications()
                    settings.registerNotification()
                }
            }
        }
    }

    companion object {
        private var instance: LocationHelper? = null

        /**
         * Creates the instance on the first call. Later calls return that same instance, now bound
         * to the Activity they pass.
         */
        @JvmStatic
        fun getInstance(activity: Activity): LocationHelper {
            if (instance == null) {
                instance = LocationHelper(activity)
            } else {
                instance!!.activity = activity
            }
            return instance!!
        }

        /**
         * Returns the time difference in seconds between the user's timezone and the server timezone
         */
        @JvmStatic
        fun getTimezoneDifference(): Long {
            val now = Date().time
            val plus7ServerTimezone = TimeZone.getTimeZone("Australia/Sydney")
            val userTimezone = TimeZone.getDefault()
            return ((userTimezone.getOffset(now) - plus7ServerTimezone.getOffset(now)) / 1000).toLong()
        }
    }
}
