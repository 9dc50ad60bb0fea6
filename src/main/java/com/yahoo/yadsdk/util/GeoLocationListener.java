package com.yahoo.yadsdk.util;

import android.location.Location;
import android.location.LocationListener;

/**
 * Hands each location fix to the {@link YGeoServiceManager}, which turns it into an address on
 * the next request.
 */
public class GeoLocationListener implements LocationListener {
	private final YGeoServiceManager geoServiceManager;

	public GeoLocationListener(YGeoServiceManager geoServiceManager) {
		this.geoServiceManager = geoServiceManager;
	}

	@Override
	public void onLocationChanged(Location location) {
		geoServiceManager.lastLocation = location;
	}
}
