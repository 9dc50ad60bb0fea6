/*
 * When the instance ID token is refreshed, starts the registration service, which fetches the new
 * token and signs it up.
 */
package com.yahoo.mobile.client.android.plus7.notification;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class Plus7InstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        Intent intent = new Intent(this, Plus7RegistrationIntentService.class);
        startService(intent);
    }
}
