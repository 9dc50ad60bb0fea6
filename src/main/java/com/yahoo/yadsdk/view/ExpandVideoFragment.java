package com.yahoo.yadsdk.view;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.VideoCapableWebChromeClient;
import com.yahoo.yadsdk.util.YAdLog;

/**
 * This fragment holds a video view which is shown in full screen.
 */
public class ExpandVideoFragment extends Fragment {

    //video view to be played in the fragment
    private static View videoView = null;

    //chrome client used to hide the custom view when the fragment is paused
    private static VideoCapableWebChromeClient webChromeClient;

    //parent frame layout
    FrameLayout contentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YAdLog.i("yadsdk_log", "ExpandVideoActivity: opened for video", Constants.LogSensitivity.YAHOO_SENSITIVE);

        try {
            // When no video view has been set, nothing is built and the method returns whatever
            // contentLayout already holds, which is null on first creation.
            if (videoView != null) {
                YAdLog.i("yadsdk_log", "ExpandVideoActivity: set video as content", Constants.LogSensitivity.YAHOO_SENSITIVE);
                contentLayout = new VideoLayout(getActivity());
                contentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                // A view can have only one parent, so the shared static video view is first
                // detached from any earlier layout it is still attached to.
                if (videoView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) videoView.getParent()).removeView(videoView);
                }
                contentLayout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                contentLayout.setBackgroundColor(Constants.Defaults.DEFAULT_EXPAND_BACKGROUND_COLOUR);
                // Hides the status bar while this layout is shown.
                contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            YAdLog.e("yadsdk_log", "ExpandVideoActivity: " + "Not able to set video as content...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }

        return contentLayout;
    }

    /**
     * Static, so every instance of the fragment shares this view. It has to be set before
     * onCreateView runs, or the fragment has no content.
     */
    public static void setVideoView(View videoView) {
        ExpandVideoFragment.videoView = videoView;
    }

    public static void setWebChromeClient(VideoCapableWebChromeClient client) {
        webChromeClient = client;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the fragment makes the chrome client hide its custom view, so the video does not
        // outlive the fragment in the foreground.
        if (webChromeClient != null) {
            YAdLog.i("yadsdk_log", "ExpandVideoActivity: onPause of Fragment ", Constants.LogSensitivity.YAHOO_SENSITIVE);
            webChromeClient.onHideCustomView();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webChromeClient != null) {
            YAdLog.i("yadsdk_log", "ExpandVideoActivity: onDestroy of Fragment ", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        YAdLog.i("yadsdk_log", "ExpandVideoActivity: onDestroyView of Fragment ", Constants.LogSensitivity.YAHOO_SENSITIVE);
    }

    /**
     * Helper class to make the frame layout to consume touch events
     */
    static class VideoLayout extends FrameLayout {
        public VideoLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {

            // Children still receive the event, so controls inside the video view keep working.
            // The result from super is ignored.
            super.dispatchTouchEvent(event);
            // This container view should not pass any events to Views under it
            // as this view is supposed to be on TOP of all the views in the screen.
            return true;
        }

        @Override
        protected boolean fitSystemWindows(Rect insets) {
            YAdLog.v("yadsdk_log", "ExpandVideoActivity: fitSystemWindows received...", Constants.LogSensitivity.YAHOO_SENSITIVE);

            return super.fitSystemWindows(insets);

        }
    }


}
