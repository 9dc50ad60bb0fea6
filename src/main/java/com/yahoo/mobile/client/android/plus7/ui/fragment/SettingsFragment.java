/*
 * Shows the settings screen defined in R.xml.preferences and reacts to it. onCreate builds its own
 * Dagger component to inject NotificationSettings and logs static metadata through NielsenHelper.
 * onCreatePreferences then registers this fragment as listener on the notification, parental lock,
 * location and Nielsen entries and gives the version entry its title. A notification toggle
 * registers or unregisters notifications, while clicks open the parental lock dialog, the postcode
 * dialog or the opt-out activity, whose answer returns in onActivityResult.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.yahoo.mobile.client.android.plus7.App;
import com.yahoo.mobile.client.android.plus7.OptOutActivity;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.di.component.ActivityComponent;
import com.yahoo.mobile.client.android.plus7.di.component.DaggerActivityComponent;
import com.yahoo.mobile.client.android.plus7.notification.NotificationSettings;
import com.yahoo.mobile.client.android.plus7.util.NielsenHelper;
import com.yahoo.mobile.client.android.plus7.util.ParentalLockUtil;
import com.yahoo.mobile.client.android.plus7.util.VersionHelper;

import javax.inject.Inject;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener{

    /**
     * Extra key read from the opt-out activity's result Intent; OPTOUT_REQUEST is the request code
     * that ties that result back to startActivityForResult.
     */
    public static final String keyOptResult = "OPTOUT_RESULT";
    public static final int OPTOUT_REQUEST = 300;

    Preference notificationPreference;
    @Inject
    public NotificationSettings mSettings;

    private ActivityComponent mComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built after super.onCreate and used at once to inject mSettings, which
        // onPreferenceChange calls.
        mComponent = DaggerActivityComponent.builder()
                .appComponent(getApp().getAppComponent())
                .build();

        getComponent().inject(this);

        NielsenHelper.getInstance(getActivity()).logStaticMetadata("settings");
    }

    private App getApp() {
        return (App) getActivity().getApplicationContext();
    }

    protected ActivityComponent getComponent() {
        return mComponent;
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);

        // Notification Settings
        notificationPreference = findPreference("pref_key_notification");
        // Each findPreference result is dereferenced, so each of these keys must exist in
        // R.xml.preferences or a NullPointerException is thrown.
        findPreference(getString(R.string.PREF_KEY_NOTIFICATION)).setOnPreferenceChangeListener(this);

        // Parental Lock
        findPreference(getString(R.string.PREF_KEY_PARENTAL_LOCK)).setOnPreferenceClickListener(this);
        // Postcode
        findPreference(getString(R.string.PREF_KEY_LOCATION)).setOnPreferenceClickListener(this);

        // Nielsen
        findPreference(getString(R.string.PREF_KEY_NIELSEN)).setOnPreferenceClickListener(this);

        // Version
        loadVersionPref();
    }

    private void loadVersionPref() {
        findPreference(getString(R.string.PREF_KEY_VERSION)).setTitle("Version " +
                VersionHelper.INSTANCE.getVersion(getActivity()));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if (key.equalsIgnoreCase(getString(R.string.PREF_KEY_NOTIFICATION))) {
            // Expects a Boolean from the notification toggle, and any other value type fails this
            // cast. Returning true below accepts the change for every key.
            boolean register = (boolean) newValue;
            if (register) {
                mSettings.registerNotification();
            } else {
                mSettings.unregisterAllNotifications();
            }
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false, for keys not handled here or a Nielsen click with no URL, leaves the
        // click to the preference's default handling.
        boolean handled = true;

        String key = preference.getKey();

        if (key.equalsIgnoreCase(getString(R.string.PREF_KEY_PARENTAL_LOCK))) {
            ParentalLockUtil.showParentalLockSettingsDialog(getActivity());

        } else if (key.equalsIgnoreCase(getString(R.string.PREF_KEY_LOCATION))) {
            // The location entry opens PostcodeFragment as a dialog tagged postcode.
            DialogFragment dialogFragment = PostcodeFragment.Builder.build(true, true);
            dialogFragment.show(getFragmentManager(), "postcode");

        } else if (key.equalsIgnoreCase(getString(R.string.PREF_KEY_NIELSEN))){
            final String nielsenURL = NielsenHelper.getInstance(getContext()).getOptOutUrl();
            // A null or empty opt-out URL opens nothing and reports the click as unhandled.
            if (nielsenURL!=null && !nielsenURL.isEmpty()) {
                final Intent nielsenIntent = new Intent(getActivity(), OptOutActivity.class);
                nielsenIntent.putExtra("OPTOUT_URL", nielsenURL);
                startActivityForResult(nielsenIntent, OPTOUT_REQUEST);
            }else{
                handled = false;
            }

        } else{
            handled = false;
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == OPTOUT_REQUEST && data != null){
            final String result = data.getStringExtra(keyOptResult);
            // indexOf == 0 means the result starts with nielsenappsdk, so a value like
            // nielsenappsdkABC is passed on as it is, while a null or any other value sends an
            // empty string instead.
            if(result != null && result.indexOf("nielsenappsdk") == 0){
                NielsenHelper.getInstance(getContext()).onOptOut(result);
            }else{
                NielsenHelper.getInstance(getContext()).onOptOut("");
            }
        }
    }
}
