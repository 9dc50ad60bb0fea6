/*
 * Stand-in for the Google Cast framework's IntroductoryOverlay (not served here): the one-time hint
 * pointing at the cast button. Shown, it draws nothing; removing it tells the dismissed listener.
 */
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.view.MenuItem;

public class IntroductoryOverlay {

    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    private final OnOverlayDismissedListener listener;
    private boolean showing;

    private IntroductoryOverlay(OnOverlayDismissedListener listener) {
        this.listener = listener;
    }

    public void show() {
        showing = true;
    }

    public void remove() {
        if (showing) {
            showing = false;
            if (listener != null) {
                listener.onOverlayDismissed();
            }
        }
    }

    public static class Builder {
        private OnOverlayDismissedListener listener;

        public Builder(Activity activity, MenuItem menuItem) {
        }

        public Builder setTitleText(String title) {
            return this;
        }

        public Builder setSingleTime() {
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            this.listener = listener;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(listener);
        }
    }
}
