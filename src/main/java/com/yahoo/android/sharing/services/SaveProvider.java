/*
 * Base for a save action. It supplies the tracking name and the default icon and label, and
 * subclasses implement performAction.
 */
package com.yahoo.android.sharing.services;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.yahoo.android.sharing.R;

public abstract class SaveProvider extends SharingServiceProvider {

    public static final String PROVIDER_NAME = "save";
    protected SaveProvider() {
        super(R.drawable.sharing_save, R.string.sharing_save);
    }

    @Override
    public String getProviderName() {
        return PROVIDER_NAME;
    }

    @Override
    public Drawable getActionIcon() {
        // The theme's SharingTheme attribute takes precedence, and the bundled drawable is the
        // fallback. Requires setContext to have been called; the array is recycled once read.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(R.styleable.SharingTheme);
        Drawable saveIcon = a.getDrawable(R.styleable.SharingTheme_sharingSaveProviderIcon);
        a.recycle();
        if (saveIcon == null) {
            saveIcon = super.getActionIcon();
        }
        return saveIcon;
    }
}
