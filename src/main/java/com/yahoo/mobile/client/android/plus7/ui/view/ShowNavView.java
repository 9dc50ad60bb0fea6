/*
 * Renders a show's navigation bar of text buttons (watch, social, chat and one custom button) and
 * routes their clicks to one outside listener. The four buttons are found by id after inflation,
 * and later methods use those fields without null checks, so the layout must contain all four ids.
 * Every child's clicks pass through this view first, and only clicks on CustomFontTextView
 * children are forwarded, so setNavButtonOnClickListener must be called before any clicks are
 * handled. enableButtons and setCustomButton only ever make views visible. selectButton marks the
 * active button by its text colour.
 */
package com.yahoo.mobile.client.android.plus7.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.yahoo.mobile.client.android.plus7.R;

public class ShowNavView extends LinearLayout implements View.OnClickListener {

    CustomFontTextView watchButton;
    CustomFontTextView socialButton;
    CustomFontTextView chatButton;
    CustomFontTextView customButton;
    /**
     * Starts out null and is set only by setNavButtonOnClickListener; onClick forwards to it.
     */
    OnClickListener buttonClick;

    public ShowNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        watchButton = (CustomFontTextView) findViewById(R.id.show_nav_watch);
        socialButton = (CustomFontTextView) findViewById(R.id.show_nav_social);
        chatButton = (CustomFontTextView) findViewById(R.id.show_nav_chat);
        customButton = (CustomFontTextView) findViewById(R.id.show_nav_custom);
        super.onFinishInflate();
    }

    public void setNavButtonOnClickListener(OnClickListener l){
        // Each direct child gets this view as its listener rather than l, so onClick can drop
        // clicks from children that are not text buttons.
        for (int i = 0;i < getChildCount();i++){
            View v = getChildAt(i);
            v.setOnClickListener(this);
        }
        buttonClick = l;
    }

    /** 
     * Used to setup the social and chat buttons within the ShowNavView, buttons are only enabled if
     * Social Details and ChatDetails are found for the active details object. If neither are found
     * this wrapping View is hidden for even more neatness.
     */
    public void enableButtons(boolean enableSocial, boolean enableChat){
        // The whole bar is hidden only when both flags are false. Otherwise no button is ever
        // hidden here, so a button made visible by an earlier call stays visible.
        if (!enableChat && !enableSocial){
            setVisibility(View.GONE);
        }else{
            setVisibility(View.VISIBLE);
            if (enableSocial)
                socialButton.setVisibility(View.VISIBLE);
            if (enableChat)
                chatButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onPrepareLoad and onBitmapFailed do nothing, so the placeholder and error drawables never
     * reach the button. Only a loaded bitmap is set, as its left compound drawable.
     */
    Target customButtonImageTarget = new Target() {

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            Drawable d = new BitmapDrawable(getResources(),bitmap);
            customButton.setCompoundDrawablesWithIntrinsicBounds(d,null,null,null);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

    };
    
    public void setCustomButton(String name, String iconUrl){
        customButton.setText(name);
        Picasso.with(getContext()).load(iconUrl).placeholder(R.drawable.ic_onnow).into(customButtonImageTarget);
        customButton.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onClick(View clickedView) {
        if (clickedView instanceof CustomFontTextView){
            buttonClick.onClick(clickedView);
        }
    }

    public void selectButton(int id){
        CustomFontTextView selectedView = null;
        // Every text child is greyed first, and the one whose id matches is remembered and turned
        // white afterwards. With no match, all stay grey; if two ids match, the last one wins.
        for (int i = 0;i < getChildCount();i++){
            View v = getChildAt(i);
            if (v instanceof CustomFontTextView){
                CustomFontTextView tv = (CustomFontTextView) v;
                if (tv.getId() == id){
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
