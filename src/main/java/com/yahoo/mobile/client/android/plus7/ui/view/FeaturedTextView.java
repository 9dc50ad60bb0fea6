package com.yahoo.mobile.client.android.plus7.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.yahoo.mobile.client.android.plus7.R;

/**
 * Use for displaying specific tab for a card (e.g. live, recommended, trending, new episodes etc)
 *
 */
public class FeaturedTextView extends CustomFontTextView{

    public FeaturedTextView(Context context) {
        super(context);
    }

    public FeaturedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FeaturedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the label that you will see on the card.
     * "Live" gets a red background; any other label gets the secondary background color.
     * Both use white text and the live icon.
     */
    public void setText(String text){
        // The text is always applied, but colors and icon change only for non-empty text. An empty
        // label therefore keeps whatever styling an earlier label set.
        super.setText(text);
        if (!TextUtils.isEmpty(text)){
            // Matching ignores case, so "Live", "LIVE" and "live" all get the red background.
            if (text.equalsIgnoreCase("live")){
                setBackgroundColor(getResources().getColor(R.color.red));
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_small, 0, 0 , 0);
                setTextColor(getResources().getColor(R.color.white));
            }else{
                setBackgroundColor(getResources().getColor(R.color.secondary_background));
                setTextColor(getResources().getColor(R.color.white));
                getResources().getDrawable(R.drawable.ic_live_small);
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_small, 0, 0 , 0);
            }
        }
    }
}
