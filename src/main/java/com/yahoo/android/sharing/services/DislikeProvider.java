/*
 * Base for a dislike action. It fixes the tracking name and the default icon and label, and leaves
 * performAction to subclasses.
 */
package com.yahoo.android.sharing.services;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.yahoo.android.sharing.R;

public abstract class DislikeProvider extends SharingServiceProvider {

    public static final String PROVIDER_NAME = "dislike";

    protected DislikeProvider() {
        super(R.drawable.sharing_show_less, R.string.sharing_less_dislike);
    }

    @Override
    public String getProviderName() {
        return PROVIDER_NAME;
    }

    @Override
    public Drawable getActionIcon() {
        // A theme can override the icon through a SharingTheme attribute; without one, the bundled
        // drawable is used. Needs setContext first, and the array is recycled before the method
        // returns.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(R.styleable.SharingTheme);
        Drawable dislikeIcon = a.getDrawable(R.styleable.SharingTheme_sharingDisLikeProviderIcon);
        a.recycle();
        if (dislikeIcon == null) {
            dislikeIcon = super.getActionIcon();
        }
        return dislikeIcon;
    }
}
