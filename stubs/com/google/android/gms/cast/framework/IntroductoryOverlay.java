/*
 * Stand-in for the Google Cast framework's IntroductoryOverlay (not served here): the one-time hint
 * pointing at the cast button. Shown, it lays its title over the activity's content; removing it
 * takes the title away and tells the dismissed listener.
 */
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

public class IntroductoryOverlay {

    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    private final Activity activity;
    private final String title;
    private final OnOverlayDismissedListener listener;
    private TextView view;

    private IntroductoryOverlay(Activity activity, String title, OnOverlayDismissedListener listener) {
        this.activity = activity;
        this.title = title;
        this.listener = listener;
    }

    public void show() {
        if (view == null) {
            view = new TextView(activity);
            view.setText(title);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xCC000000);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        }
    }

    public void remove() {
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
            if (listener != null) {
                listener.onOverlayDismissed();
            }
        }
    }

    public static class Builder {
        private final Activity activity;
        private String title;
        private OnOverlayDismissedListener listener;

        /**
         * The menu item is ignored, so the title covers the content instead of highlighting the
         * cast button.
         */
        public Builder(Activity activity, MenuItem menuItem) {
            this.activity = activity;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        /**
         * Does nothing here. In the Cast framework this makes the overlay show only once for the
         * app; here every new overlay shows.
         */
        public Builder setSingleTime() {
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            this.listener = listener;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(activity, title, listener);
        }
    }
}
