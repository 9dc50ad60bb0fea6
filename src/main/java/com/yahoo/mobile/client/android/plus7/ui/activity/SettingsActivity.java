/*
 * Shows a SettingsFragment as the whole content of a screen titled Settings, with an up arrow that
 * closes the screen. Each lifecycle callback first records its time through Firebase Performance's
 * AppStartTrace under this class's name, then calls the superclass.
 */
package com.yahoo.mobile.client.android.plus7.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.yahoo.mobile.client.android.plus7.ui.fragment.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.yahoo.mobile.client.android.plus7.ui.activity.SettingsActivity");
        super.onCreate(savedInstanceState);
        setTitle("Settings");
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Replacing android.R.id.content puts the fragment in the root content view without a
        // layout file; because this runs on every onCreate, recreation swaps any restored fragment
        // for a new one.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // Only the toolbar's home/up item is handled here; any other item goes to the superclass,
        // and its result is returned.
        if(item.getItemId() == android.R.id.home){
            finish(); //Return the user if the home button is tapped on the tool bar in the Settings Activity
            ret = true;
        }else{
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.yahoo.mobile.client.android.plus7.ui.activity.SettingsActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.yahoo.mobile.client.android.plus7.ui.activity.SettingsActivity");
        super.onStart();
    }
}
