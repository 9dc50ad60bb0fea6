package com.yahoo.mobile.client.share.sidebar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.yahoo.mobile.client.share.util.Util;

public class SidebarIdentity extends SidebarMenuItem {

    private String subtitle;
    private boolean signedIn;

    public SidebarIdentity(SidebarMenu container) {
        super(container);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean hasSubtitle() {
        return !Util.isEmpty(subtitle);
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    /**
     * These keys must match the ones restoreState reads.
     */
    void saveState(Bundle outState) {
        outState.putInt("identity_icon_res", iconRes);
        outState.putString("identity_title", getTitle());
        outState.putString("identity_subtitle", subtitle);
        outState.putBoolean("identity_signed_in", signedIn);

        // The icon drawable is saved as a Bitmap only when one is set. Restore checks for its key.
        if (iconDrawable != null) {
            saveIconDrawable(outState);
        }
    }

    void saveIconDrawable(Bundle outState) {
        Bitmap bmp = drawableToBitmap(iconDrawable);
        outState.putParcelable("identity_icon_drawable", bmp);
    }

    /**
     * Converts a {@link Drawable} to a {@link Bitmap}, drawing it onto a new bitmap when it
     * isn't already a {@link BitmapDrawable}.
     *
     * @param drawable {@link Drawable} that needs to be converted to {@link Bitmap}.
     * @return Bitmap representation of drawable.
     */
    Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // A non-bitmap drawable is drawn at its intrinsic size, or 1 pixel when it has none,
            // since Bitmap.createBitmap throws when a width or height is not positive.
            bitmap = Bitmap.createBitmap(
                    Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    void restoreState(Bundle savedInstanceState) {
        // When the key is missing, getInt returns 0.
        iconRes = savedInstanceState.getInt("identity_icon_res");
        setTitle(savedInstanceState.getString("identity_title"));
        subtitle = savedInstanceState.getString("identity_subtitle");
        // When the key is absent, signedIn keeps its current value.
        if (savedInstanceState.containsKey("identity_signed_in")) {
            signedIn = savedInstanceState.getBoolean("identity_signed_in");
        }
        // The drawable is restored only when saveState stored one.
        if (savedInstanceState.containsKey("identity_icon_drawable")) {
            restoreIconDrawable(savedInstanceState);
        }
    }

    private void restoreIconDrawable(Bundle savedInstanceState) {
        Bitmap bmp = (Bitmap) savedInstanceState.getParcelable("identity_icon_drawable");
        iconDrawable = new BitmapDrawable(bmp);
    }

    @Override
    public int getSelectionAfter(int prevId, int curId) {
        // Returns -1 for the identity item.
        return -1;
    }

}
