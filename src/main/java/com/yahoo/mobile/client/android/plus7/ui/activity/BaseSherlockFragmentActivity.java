/*
 * Base activity on AppCompatActivity whose one added behaviour is trackView, which logs a screen
 * view under a numeric space id for subclasses to call.
 */
package com.yahoo.mobile.client.android.plus7.ui.activity;

import android.os.Bundle;

import android.support.v7.app.AppCompatActivity;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

public class BaseSherlockFragmentActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void trackView(String spaceId) {
        YI13N yi13n = YI13N.getInstance();
        PageParams pp = new PageParams();
        // A space id that is not a number makes parseInt throw, and the empty catch drops the
        // screen view.
        try {
            yi13n.logScreenview(null, Integer.parseInt(spaceId), pp);
        } catch (Exception e) {
        }
    }

}
