package com.yahoo.mobile.client.android.plus7.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The full-screen controller CastHelper opens for a cast session. The Cast framework's expanded
 * controller is not available here (see the Cast stand-in in stubs/), so this is a plain activity.
 */
public class CastExpandedControllerActivity extends AppCompatActivity {
}
