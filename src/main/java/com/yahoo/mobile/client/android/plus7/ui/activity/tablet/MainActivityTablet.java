/*
 * Tablet entry point with an empty body that inherits everything from MainActivity.
 */
package com.yahoo.mobile.client.android.plus7.ui.activity.tablet;

import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;

public class MainActivityTablet extends MainActivity {

}
