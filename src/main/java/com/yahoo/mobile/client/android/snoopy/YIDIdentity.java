package com.yahoo.mobile.client.android.snoopy;

import com.yahoo.uda.yi13n.YI13N;

/**
 * Static helpers that pass user changes and device ID lookups on to YI13N.
 */
public class YIDIdentity  {

    ///////////////////////////////////////////////////////////////////////////////
    //                           Public Methods                                  //
    ///////////////////////////////////////////////////////////////////////////////
    /**
     * This method is called when the current user will change.
     * This method gets called before the user actually changes.
     */
    public static void currentUserWillChange() {
        // YI13N is flushed before the switch, so events queued under the current user do not wait
        // until after the change.
        YI13N.getInstance().flush();
    }

    /**
     * This method is called when the current user did change.
     * This method gets called after the user has changed.
     */
    public void currentUserDidChange() {

    }


    /**
     * This method fetches the effective device ID.
     *
     * @param callback - Callback that receives the effective device ID
     */
    public static void getEffectiveDeviceID(final SnoopyGetEDeviceIDCallback callback) {
        // With a null callback, null is passed to YI13N and the lookup is still requested.
        YI13N.GetEDeviceIDCallback eDeviceIDCallback = null;
        if (callback != null) {
            eDeviceIDCallback = new YI13N.GetEDeviceIDCallback() {
                @Override public void onCompleted(String effectiveDeviceID) {
                    if (callback != null) {
                        callback.onCompleted(effectiveDeviceID);
                    }
                }
            };
        }

        YI13N.getInstance().getEffectiveDeviceID(eDeviceIDCallback);
    }

    ///////////////////////////////////////////////////////////////////////////////
    //                             Snoopy Callbacks                              //
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Interface for fetching Yahoo's device ID
     *
     */
    public interface SnoopyGetEDeviceIDCallback {
        /**
         * @param deviceID - String representation of Device ID
         */
        void onCompleted(String deviceID);
    }
}
