/*
 * Base for every share action. It holds the action's icon and label, either given directly or as
 * resource ids resolved lazily through a context, and runs the action followed by analytics
 * logging. A context must be set before resource-based icons or labels can be read.
 */
package com.yahoo.android.sharing.services;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.yahoo.android.sharing.Analytics;
import com.yahoo.android.sharing.ShareItemBean;

public abstract class SharingServiceProvider {
    private Drawable icon;
    private String label;
    /**
     * -1 means no resource. Providers built from a Drawable and a String keep these values.
     */
    private int iconResourceId = -1;
    private int labelResourceId = -1;
    private Context context;

    protected SharingServiceProvider(int iconResourceId, int labelResourceId) {
        this.iconResourceId = iconResourceId;
        this.labelResourceId = labelResourceId;
    }

    protected SharingServiceProvider(Drawable icon, String label) {
        this.icon = icon;
        this.label = label;
    }

    public Drawable getActionIcon() {
        // The resolved drawable is cached, so a later setContext does not reload it. Until a
        // context is set, a resource-based provider returns null.
        if (this.icon != null) {
            return this.icon;
        } else if (context != null && iconResourceId != -1) {
            this.icon = context.getResources().getDrawable(iconResourceId);
            return this.icon;
        } else {
            return null;
        }
    }

    public String getActionLabel() {
        if (this.label != null) {
            return this.label;
        } else if (context != null && labelResourceId != -1) {
            this.label = context.getString(labelResourceId);
            return this.label;
        } else {
            return null;
        }
    }

    /**
     * Final, so every subclass logs after acting. track runs even when performAction did nothing.
     */
    public final void handleShareItem(ShareItemBean shareItem) {
        performAction(shareItem);
        track(shareItem);
    }

    protected void track(ShareItemBean shareItem) {
        Analytics.AppInfo info = new Analytics.AppInfo();
        info.name = getProviderName();
        // Reads shareItem.getURL(), so the item must be non-null here.
        Analytics.logShareEvent(info, Analytics.Dest.UNSPECIFIED, shareItem.getURL());
    }

    public Context getContext() {
        return context;
    }

    public abstract String getProviderName();

    public void setContext(Context ctx) {
        // Rejects null up front, so the failure surfaces here and not at a later lookup.
        if (ctx == null) {
            throw new NullPointerException("Context is null");
        }
        context = ctx;
    }

    protected abstract void performAction(ShareItemBean shareItem);
}
