package com.yahoo.mobile.client.android.plus7.ui.activity;

import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.yahoo.mobile.client.android.plus7.R;

/**
 * The full-screen controller CastHelper opens for a cast session: the Cast framework's expanded
 * controller of the session's media, with the cast button.
 */
public class CastExpandedControllerActivity extends ExpandedControllerActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }
}
