/*
 * Keeps one shared flag that says whether events get a location, and supplies the last fix the
 * passive provider already holds while it is set.
 */
package com.yahoo.uda.yi13n;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives events the last location the device knows, while location tracking is on.
 */
public class LocationTracker {

    private static final LocationTracker instance = new LocationTracker();

    /**
     * Volatile, so a change made on one thread is seen by the thread that asks for the location.
     */
    private volatile boolean tracking = false;

    public static LocationTracker getInstance() {
        return instance;
    }

    public void setLocationTrackingFlag(boolean flag) {
        tracking = flag;
    }

    /**
     * Sets the same flag as setLocationTrackingFlag.
     */
    public void enableLocationTracking(boolean enable) {
        tracking = enable;
    }

    public LocationContext getLastLocation() {
        Context context = YI13N.getInstance().appContext;
        // Null until YI13N holds an app context, and whenever tracking is off.
        if (!tracking || context == null) {
            return null;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The passive provider requests no new fix; it returns only one that some provider
            // already has, or null.
            Location location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            return location == null ? null : new LocationContext(location);
        } catch (SecurityException e) {
            // no location permission
            return null;
        }
    }
}
