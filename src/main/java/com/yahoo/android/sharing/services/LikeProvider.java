/*
 * Base for a like action. It fixes the tracking name and the default icon and label, and leaves
 * performAction to subclasses.
 */
package com.yahoo.android.sharing.services;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.yahoo.android.sharing.R;

public abstract class LikeProvider extends SharingServiceProvider {
    public static final String PROVIDER_NAME = "like";

    protected LikeProvider() {
        super(R.drawable.sharing_show_more_like, R.string.sharing_more_like);
    }

    @Override
    public String getProviderName() {
        return PROVIDER_NAME;
    }

    @Override
    public Drawable getActionIcon() {
        // A SharingTheme attribute in the current theme can replace the icon, and a missing
        // attribute falls back to the resource drawable. The context must already be set.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(R.styleable.SharingTheme);
        Drawable likeIcon = a.getDrawable(R.styleable.SharingTheme_sharingLikeProviderIcon);
        a.recycle();
        if (likeIcon == null) {
            likeIcon = super.getActionIcon();
        }
        return likeIcon;
    }
}
