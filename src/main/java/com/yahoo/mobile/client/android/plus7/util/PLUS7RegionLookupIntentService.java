/*
 * Turns either a device location or an Australian postcode into a viewing-region code and a
 * postcode, off the main thread. Callers use one of the performGeocode overloads, which put a
 * ResultReceiver and one input into an Intent and start the service. onHandleIntent geocodes the
 * first match and maps its state and city to a region, and sendResults hands both values back in a
 * Bundle.
 */
package com.yahoo.mobile.client.android.plus7.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.yahoo.mobile.client.android.plus7.model.TimeshiftViewingRegion;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Each request intent is handled in turn on the IntentService worker thread, so the blocking
 * geocoder calls below run off the main thread.
 */
public class PLUS7RegionLookupIntentService extends IntentService {
    private static final String TAG = "GeocodeIntentService";

    private static final String EXTRA_LOCATION_DATA = "com.yahoo.mobile.client.android.plus7.util.extra.LOCATION_DATA";
    private static final String EXTRA_POSTCODE = "com.yahoo.mobile.client.android.plus7.util.extra.POSTCODE";
    private static final String RESULT_RECEIVER = "com.yahoo.mobile.client.android.plus7.util.LOCATION_RESULT_RECEIVER";

    public static final String RESULT_REGION_CODE = "com.yahoo.mobile.client.android.plus7.util.result.REGION_CODE";
    public static final String RESULT_POSTCODE = "com.yahoo.mobile.client.android.plus7.util.result.POSTCODE";

    /**
     * Holds the receiver of the intent being handled; onHandleIntent assigns it before sendResults
     * reads it.
     */
    private ResultReceiver resultReceiver;

    public static void performGeocode(Context context, ResultReceiver receiver, Location location) {
        Intent intent = new Intent(context, PLUS7RegionLookupIntentService.class);
        intent.putExtra(RESULT_RECEIVER, receiver);
        intent.putExtra(EXTRA_LOCATION_DATA, location);
        context.startService(intent);
    }

    public static void performGeocode(Context context, ResultReceiver receiver, String postcode) {
        Intent intent = new Intent(context, PLUS7RegionLookupIntentService.class);
        intent.putExtra(RESULT_RECEIVER, receiver);
        intent.putExtra(EXTRA_POSTCODE, postcode);
        context.startService(intent);
    }

    public PLUS7RegionLookupIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Location location = intent.getParcelableExtra(EXTRA_LOCATION_DATA);
        String postcode = intent.getStringExtra(EXTRA_POSTCODE);
        resultReceiver = intent.getParcelableExtra(RESULT_RECEIVER);
        List<Address> addresses = null;
        // Stays UNKNOWN unless an address is found, so a failed lookup still gets a reply carrying
        // UNKNOWN's region code.
        TimeshiftViewingRegion result = TimeshiftViewingRegion.UNKNOWN;

        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            Log.e(TAG, "can geocode? " + Geocoder.isPresent());
            // A location is used ahead of a postcode; with neither, addresses stays null and the
            // UNKNOWN result is sent. Each lookup asks for at most one match.
            if (location != null) {
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } else if (postcode != null) {
                // The country is appended, so a bare postcode such as 2000 is searched as "2000,
                // Australia".
                addresses = geocoder.getFromLocationName(postcode + ", Australia", 1);
            }
        } catch (IOException ex) {
            Log.e(TAG, "service not available", ex);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "invalid latlong - lat:" + location.getLatitude() + ", long:" + location.getLongitude(), ex);
        }

        if (addresses != null && addresses.size() != 0) {
            Address address = addresses.get(0);
            String state = address.getAdminArea();
            String city = address.getLocality();
            // The geocoded postal code replaces the input and may be null if the address has none;
            // when nothing is found, the original postcode is sent back unchanged, which is null
            // for a location request.
            postcode = address.getPostalCode();
            result = TimeshiftViewingRegion.fromStateAndCity(state, city);
        } else {
            Log.e(TAG, "no address found");
        }

        // The result code is always 0, whether or not a region was found, so receivers have to
        // check the region code instead.
        sendResults(0, result.regionCode, postcode);
    }

    private void sendResults(int resultCode, String region, String postcode) {
        Bundle b = new Bundle();
        b.putString(RESULT_REGION_CODE, region);
        b.putString(RESULT_POSTCODE, postcode);
        resultReceiver.send(resultCode, b);
    }
}
