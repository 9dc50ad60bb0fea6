/*
 * Tracks the user's live-streaming region and a postcode, saving the chosen market id or manual
 * postcode in shared preferences. Construction restores whichever of the two was saved, preferring
 * the market id, and then looks up a postcode from the device's last known location. Choosing a
 * manual region clears the postcode and notifies a registered handler, after which getPostcode
 * falls back to that region's postcode. getInstance hands out one shared instance.
 */
package com.yahoo.mobile.client.android.plus7.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import com.yahoo.mobile.client.android.plus7.model.LiveStreamingRegion;
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;

import java.io.IOException;
import java.util.List;

public class LegacyLocationHelper {

    private static LegacyLocationHelper instance = null;

    private static final String TAG = LegacyLocationHelper.class.getSimpleName();
    private String postcode;
    private LiveStreamingRegion currentLiveStreamingRegion;
    private Context context;

    protected LegacyLocationHelper(Context c) {
        context = c.getApplicationContext();

        // If both keys are saved, only the market id is restored.
        String marketId = Plus7SharedPreferences.getString(context, "LIVESTREAM_MARKET_ID");
        String manualPostcode = Plus7SharedPreferences.getString(context, "LIVESTREAM_MANUAL_REGION");

        if (!TextUtils.isEmpty(marketId)) {
            setMarketId(marketId);
        } else if (!TextUtils.isEmpty(manualPostcode)) {
            setManualRegion(manualPostcode);
        }

        // Neither setter above leaves postcode set, so this location lookup runs on every
        // construction.
        if (postcode == null) {
            postcode = getCurrentPostcode(); //get it from GPS location service
        }
    }

    /**
     * Uses the best enabled provider's cached fix and makes no fresh location request. It returns
     * the first geocoded address's postal code, or null when there is no provider, no fix or no
     * address, or when the geocoder throws IOException. The geocoder call runs on the caller's
     * thread.
     */
    private String getCurrentPostcode() {
        LocationManager locationManager;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(new Criteria(), true);

        Location l = null;
        if (provider != null) {
            l = locationManager.getLastKnownLocation(provider);
            if (l != null) {
                double lat = l.getLatitude();
                double lng = l.getLongitude();
                Log.d(TAG, "lat=" + lat + ", lng=" + lng);

                Geocoder geocoder;
                try {
                    geocoder = new Geocoder(context);
                    List<Address> list = geocoder.getFromLocation(lat, lng, 1);
                    // no address found for this location
                    if (list == null || list.isEmpty()) {
                        return null;
                    }
                    Address address = list.get(0);
                    String zipCode = address.getPostalCode();
                    return zipCode;

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "Cannot get last known location");
            }
        } else {
            Log.d(TAG, "Cannot get last known location");
        }
        return null;
    }

    /**
     * A non-null postcode wins, so the geocoded value from construction hides a restored manual
     * region until setManualRegion clears it. For example, if manual region 2000 is set after
     * startup, postcode becomes null and this returns and caches 2000. With neither value present,
     * it returns "NA".
     */
    public String getPostcode() {
        if (postcode == null && currentLiveStreamingRegion != null
                && currentLiveStreamingRegion.getType() == LiveStreamingRegion.Type.MANUAL) {
            postcode = currentLiveStreamingRegion.getData();
        }
        return postcode == null ? "NA" : postcode;
    }

    /**
     * Only the first call's context builds the instance. Later non-null contexts replace the
     * stored one exactly as passed, without converting to the application context.
     */
    public static LegacyLocationHelper getInstance(Context c) {
        if (instance == null) {
            instance = new LegacyLocationHelper(c);
        }

        if (c != null)
            instance.context = c;
        return instance;
    }

    public interface OnUserChangeLiveStreamRegionHandler {
        public void OnUserChangeLiveStreamingRegion();
    }

    private OnUserChangeLiveStreamRegionHandler onUserChangeLiveStreamRegionHandler;

    public void setOnUserChangeLiveStreamRegionHandler(OnUserChangeLiveStreamRegionHandler onUserChangeLiveStreamRegionHandler) {
        this.onUserChangeLiveStreamRegionHandler = onUserChangeLiveStreamRegionHandler;
    }

    /**
     * Leaves the postcode unchanged and does not notify the handler. During construction it saves
     * again the value it just read.
     */
    public void setMarketId(String marketId) {
        currentLiveStreamingRegion = new LiveStreamingRegion(LiveStreamingRegion.Type.MARKET_ID, marketId);
        Plus7SharedPreferences.set(context, "LIVESTREAM_MARKET_ID", marketId);
    }

    public void setManualRegion(LiveStreamingRegion.ManualRegion manualRegion) {
        currentLiveStreamingRegion = new LiveStreamingRegion(LiveStreamingRegion.Type.MANUAL, manualRegion.postcode);
        postcode = null;
        Plus7SharedPreferences.set(context, "LIVESTREAM_MANUAL_REGION", manualRegion.postcode);

        // No handler is registered yet during construction, so restoring a saved manual region
        // never fires this callback.
        if (onUserChangeLiveStreamRegionHandler != null) {
            onUserChangeLiveStreamRegionHandler.OnUserChangeLiveStreamingRegion();
        }
    }

    public void setManualRegion(String postcode) {
        setManualRegion(new LiveStreamingRegion.ManualRegion("", postcode));
    }

    public void setLatLong(Location loc) {
        // Changes the region in memory only. Nothing is saved, and the postcode stays as it was.
        currentLiveStreamingRegion = new LiveStreamingRegion(loc);
    }

    public LiveStreamingRegion getCurrentLiveStreamingRegion() {
        return currentLiveStreamingRegion;
    }

}
