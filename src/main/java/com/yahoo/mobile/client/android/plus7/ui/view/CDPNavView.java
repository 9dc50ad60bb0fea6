/*
 * Row of text buttons in which the tapped one is highlighted. setNavButtonOnClickListener sends
 * clicks on each direct child to this view, and onClick forwards them to the caller's listener and
 * then recolours the row through setSelectedButton. setSelectedButton can also be called directly
 * to set the starting highlight.
 */
package com.yahoo.mobile.client.android.plus7.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.yahoo.mobile.client.android.plus7.R;

public class CDPNavView extends LinearLayout implements View.OnClickListener {

    CustomFontTextView myShowsButton;
    CustomFontTextView watchlistButton;
    OnClickListener buttonClick;

    public CDPNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        myShowsButton = (CustomFontTextView) findViewById(R.id.cdp_nav_myshows);
        watchlistButton = (CustomFontTextView) findViewById(R.id.cdp_nav_watchlist);

        super.onFinishInflate();
    }


    /**
     * Child clicks reach onClick only after this call, and the same call stores the caller's
     * listener in buttonClick.
     */
    public void setNavButtonOnClickListener(OnClickListener l) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.setOnClickListener(this);
        }

        buttonClick = l;
    }

    @Override
    public void onClick(View clickedView) {
        // Clicks on children that are not CustomFontTextView are ignored.
        if (clickedView instanceof CustomFontTextView) {
            buttonClick.onClick(clickedView);
            setSelectedButton(clickedView.getId());
        }
    }

    /**
     * Works in two passes: every CustomFontTextView child is greyed, then the child whose id
     * matches is turned white. An unknown id leaves the whole row grey. If two children share the
     * id, the later one wins.
     */
    public void setSelectedButton(int buttonId) {
        CustomFontTextView selectedView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof CustomFontTextView) {
                CustomFontTextView tv = (CustomFontTextView) v;
                if (tv.getId() == buttonId) {
                    selectedView = tv;
                }
                tv.setTextColor(getResources().getColor(R.color.lighter_grey));
            }
        }
        if (selectedView != null) {
            selectedView.setTextColor(getResources().getColor(R.color.solid_white));
        }
    }
}
