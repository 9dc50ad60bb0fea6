/*
 * Tracks the device location through Android's LocationManager and turns the newest fix into an
 * Address for callers. The constructors that take a context register locationListener with the
 * chosen provider (network by default), but only when that provider is enabled. getCurrentAddress
 * then runs refreshCurrentAddress, which reverse-geocodes lastLocation with Geocoder, or falls
 * back to a bare latitude/longitude Address, and caches the result in currentAddress. lastLocation
 * is package-visible, so other code in this package can hand it a new fix; each fix is consumed
 * once. stopUpdates unregisters the listener and drops the manager, listener and geocoder.
 */
package com.yahoo.yadsdk.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

import com.yahoo.yadsdk.Constants;

import java.util.List;
import java.util.Locale;

public class YGeoServiceManager {
	private LocationManager locationManager = null;
	private Geocoder geocoder = null;
	private boolean providerEnabled;
	private Address currentAddress = null;
	/**
	 * Read and reset to null by refreshCurrentAddress; a non-null value here is what makes the
	 * next refresh produce a new address.
	 */
	Location lastLocation = null;
	private String provider = LocationManager.NETWORK_PROVIDER;

	LocationListener locationListener = new GeoLocationListener(this);

	/**
	 * Leaves locationManager and geocoder null, so no updates are requested; refreshCurrentAddress
	 * and stopUpdates then hit null inside their try blocks and only log the caught exception.
	 */
	public YGeoServiceManager(){

	}

	public YGeoServiceManager(Context context){
		startLocationUpdates(context);
	}

	public YGeoServiceManager(Context context, String provider){
		// Replaces the network default before registering, so both the update request and later
		// last-known lookups use this provider name.
		this.provider = provider;

		startLocationUpdates(context);
	}

	private void startLocationUpdates(Context context){


		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);


		try{
			// / check if the provider has been enabled..if not, do not blindly try and ask for updates...
			providerEnabled = locationManager.isProviderEnabled(provider);

			// The enabled flag is read again in refreshCurrentAddress, so a provider that is
			// enabled later can still supply a last known fix there.
			if(providerEnabled){
				locationManager.requestLocationUpdates(provider, Constants.ConfigurationParams.MIN_TIME_FOR_GEO_UPDATES, Constants.ConfigurationParams.MIN_DISTANCE_FOR_GEO_UPDATES, locationListener);
			}else{
				YAdLog.i("yadsdk_log", "YGeoServiceManager: The location provider " +  provider + " doesn't seem to be enabled! Not requesting for location!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}

		}catch(RuntimeException re){
			YAdLog.e("yadsdk_log" , "YGeoServiceManager: Calling thread doesn't have a looper. Following exception occured: " , Constants.LogSensitivity.YAHOO_SENSITIVE, re);
		}catch(Exception e){
			YAdLog.e("yadsdk_log" , "YGeoServiceManager: Following exception occured while requesting location updates: ", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}

	}

	public void stopUpdates(){
		YAdLog.i("yadsdk_log", "YGeoServiceManager: Stopping location updates...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		try{
			locationManager.removeUpdates(locationListener);
			locationManager = null;
			locationListener = null;
			geocoder = null;
		}catch(Exception e){
			YAdLog.e("yadsdk_log","YGeoServiceManager: Following exception occured while stopping location updates: ", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
	}

	/**
	 * Asks the provider for its last known location only when nothing is cached at all; once
	 * currentAddress is set, new addresses come only from lastLocation being set elsewhere,
	 * otherwise the cached address is returned unchanged.
	 */
	final void refreshCurrentAddress(){

		// / request for last known location
		if(lastLocation == null && currentAddress == null){

			/// force get last known location
			try{

				// / check if the provider has been enabled..if not, do not blindly try and ask for the location...
				providerEnabled = locationManager.isProviderEnabled(provider);

				if(providerEnabled){
					// May return null when the provider has no fix yet; the block below is then
					// skipped and currentAddress stays null.
					lastLocation = locationManager.getLastKnownLocation(provider);
					YAdLog.e("yadsdk_log", "YGeoServiceManager: Received Last Known Location: " + lastLocation, Constants.LogSensitivity.YAHOO_SENSITIVE);
				}else{
					YAdLog.i("yadsdk_log", "YGeoServiceManager: The location provider " +  provider + " doesn't seem to be enabled! Would also not get last known location!", Constants.LogSensitivity.YAHOO_SENSITIVE);
				}


			}catch(Exception e){
				YAdLog.e("yadsdk_log","YGeoServiceManager: Following exception occured while getting last known location: ", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			}

		}

			/// if lastknownlocation is available!
		if(lastLocation != null){
			boolean foundAddress = false;

			try{

				boolean isGeoCodePresent = false;

				// Geocoder.isPresent exists only from Gingerbread (API 9); on older releases
				// isGeoCodePresent stays false and the lat/long fallback is used.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
					YAdLog.i("yadsdk_log", "YGeoServiceManager: Is Geocoder present in the device: " + Geocoder.isPresent(), Constants.LogSensitivity.YAHOO_SENSITIVE);
					isGeoCodePresent = Geocoder.isPresent();
				}


				if(isGeoCodePresent){

					// Asks for at most one result; a null or empty list, or an exception thrown
					// here, leaves foundAddress false.
					List<Address> addressList = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);

					if (addressList != null && addressList.size() > 0) {
						currentAddress = addressList.get(0);
						foundAddress = true;
						YAdLog.v("yadsdk_log", "YGeoServiceManager: Updated the current address: " + currentAddress, Constants.LogSensitivity.YAHOO_SENSITIVE);
					}
				}

			}catch(Exception e){
				YAdLog.e("yadsdk_log","YGeoServiceManager: Following exception occured while geo de-coding the location:", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			}

			/// if the location cannot be decoded, use only the latitude and longitude
			if(!foundAddress){
				try{
				YAdLog.i("yadsdk_log", "YGeoServiceManager: Since location cannot be decoded, would use only the latitude and longitude for targetting..", Constants.LogSensitivity.YAHOO_SENSITIVE);
				currentAddress = new Address(Locale.US);
				currentAddress.setLatitude(lastLocation.getLatitude());
				currentAddress.setLongitude(lastLocation.getLongitude());
				} catch(Exception e){
					YAdLog.e("yadsdk_log", "YGeoServiceManager: Following exception occured while getting lat,long for the location: ", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
				}
			}

			// Clearing the fix means each location is decoded once; later calls return the cached
			// currentAddress until a new lastLocation arrives.
			lastLocation = null;
		}

	}

	/**
	 * Runs the refresh on the caller's thread, which can include a blocking Geocoder lookup, and
	 * returns null when no fix has ever been obtained.
	 */
	public Address getCurrentAddress(){
		refreshCurrentAddress();
		return currentAddress;
	}
}
