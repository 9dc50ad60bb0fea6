/*
 * Plays a video full screen in landscape. onCreate passes the intent's data URL to
 * AtlasUrlFetcherTask, which sends a GET off the UI thread and returns the redirect Location it
 * recorded; onAtlasUrlFetched then plays that URL. The playback position in milliseconds moves
 * through resumePos between onPause, onResume, onSaveInstanceState and the prepared listener, and
 * -1 means there is nothing to restore. A wifi receiver lives from onResume to onPause, pausing
 * playback and asking whether to go on when wifi drops. An empty URL or a playback error leads
 * through errorOut to finish(), and so does completion.
 */
package com.yahoo.mobile.client.android.plus7.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.yahoo.mobile.client.android.plus7.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class VideoPlayActivity extends BaseSherlockFragmentActivity {

    /**
     * Bundle key under which the playback position survives recreation.
     */
    private static final String VIDEO_POS = "pos";
    private static final String TAG = "VideoPlayActivity";
    private VideoView videoview;
    /**
     * Position in milliseconds to seek to once playback can resume; -1 means none.
     */
    private int resumePos;
    /**
     * True when onCreate found the screen off; then no view, listeners or fetch are set up, and
     * videoview stays null.
     */
    private boolean screenOff;

    /**
     * Registered only between onResume and onPause. The sticky wifi state handed over at each
     * registration is no change and is skipped. alertShowing stops repeated disconnect
     * broadcasts from stacking further dialogs while one is open.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        // Position captured when the dialog opens, so "yes" can seek back to it.
        private int pausePosition;
        private boolean alertShowing = false;

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (!alertShowing && !isInitialStickyBroadcast()) {
                final WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only a network change whose detail is DISCONNECTED, or wifi switching to
                // WIFI_STATE_DISABLED, counts; networkInfo is read only in the first case because
                // of the short-circuit &&.
                if ((intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) && networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED)
                        || (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION) && mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED)) {
                    pausePosition = videoview.getCurrentPosition();
                    videoview.pause();
                    new AlertDialog.Builder(VideoPlayActivity.this)
                        .setTitle(R.string.video_lost_vifi_title)
                        .setMessage(R.string.video_lost_wifi)
                        .setCancelable(false)
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining to continue closes the player.
                                finish();
                                alertShowing = false;
                            };
                        })
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Playback restarts and jumps back to where it was when wifi
                                // dropped.
                                videoview.resume();
                                videoview.seekTo(pausePosition);
                                alertShowing = false;
                            };
                        })
                        .create().show();
                    // Set once the dialog is shown, so later broadcasts are ignored until a button
                    // clears it.
                    alertShowing = true;
                }
            }
        }
    };

    @Override
    public void onCreate (Bundle savedInstanceState) {
        setContentView(R.layout.videoplay);
        super.onCreate(savedInstanceState);
        // A fresh start, or a bundle without the key, gives -1, so nothing is restored.
        if(savedInstanceState != null)
            resumePos = savedInstanceState.getInt(VIDEO_POS, -1);
        else
            resumePos = -1;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // With the screen off nothing is initialised; onPause and onResume check videoview for
        // null, and onSaveInstanceState uses screenOff for the same reason.
        if (!pm.isScreenOn()) {
            screenOff = true;
        } else {
            screenOff = false;
            //get the intent
            Intent intent=getIntent();

            videoview = (VideoView)findViewById(R.id.videoView);

            setupVideoView();

            // fetch atlas url
            Log.d(TAG, "Fetching " + intent.getDataString());
            // The user agent is read here on the UI thread because getDeviceUserAgent builds a
            // WebView; the task only receives the resulting string.
            new AtlasUrlFetcherTask(VideoPlayActivity.this, getDeviceUserAgent()).execute(intent.getDataString());
            Window window = getWindow();
            // Landscape, a hidden action bar and low-profile system bars make the player full
            // screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getSupportActionBar().hide();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle saved) {
        super.onSaveInstanceState(saved);
        // videoview is null in this state, so the earlier resumePos is passed on unchanged.
        if(screenOff) {
            saved.putInt(VIDEO_POS, resumePos);
        } else {
            // Pausing first fixes the position that is saved.
            if(videoview.isPlaying())
                videoview.pause();
            saved.putInt(VIDEO_POS, videoview.getCurrentPosition());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(videoview != null) {
            // Remembered here so onResume can seek back to it.
            resumePos = videoview.getCurrentPosition();
            videoview.pause();
        }
        // Matches the registration in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Seeks only when a position is known; -1 leaves playback where it is.
        if(videoview != null && resumePos != -1)
            videoview.seekTo(resumePos);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
        // The base class ignores a failure to log this id.
        trackView("985251104");
     }

    private String getDeviceUserAgent() {
        // A throwaway WebView is the source of the device's default browser user agent string.
        WebView wv = new WebView(this);
        WebSettings settings = wv.getSettings();
        return settings.getUserAgentString();
    }

    /**
     * Runs on the UI thread from onPostExecute. atlasUrl is null when no redirect was recorded or
     * the request failed; TextUtils.isEmpty treats null and "" alike, so both go to errorOut.
     */
    public void onAtlasUrlFetched(String atlasUrl) {
        if (!TextUtils.isEmpty(atlasUrl)) {
            Log.d(TAG, "Will be playing " + atlasUrl);
            videoview.setVideoURI(Uri.parse(atlasUrl));
            videoview.start();
            // When preparation ends, the spinner is hidden. If a position is waiting, the video
            // seeks to it and pauses, and resumePos is reset to -1 so later prepares do not seek
            // again.
            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    if(resumePos != -1) {
                        videoview.seekTo(resumePos);
                        resumePos= -1;
                        videoview.pause();
                    }
                }
            });

            // Reaching the end of the video closes the player.
            videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e("VIDEO", "onCompletion");
                    finish();
                }
            });

            // Replaces the listener from setupVideoView; returning true marks the error handled,
            // so VideoView shows no dialog of its own and the completion listener is not called.
            videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    errorOut();
                    return true;
                }
            });
        } else {
            errorOut();
        }
    }

    /**
     * A dialog that cannot be cancelled, whose single button closes the activity.
     */
    private void errorOut() {
        new AlertDialog.Builder(this)
        .setTitle("Error")
        .setMessage("Could not play video. Please try again later.")
        .setCancelable(false)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            };
        })
        .create().show();
    }

    private void setupVideoView() {

        videoview.setMediaController(new MediaController(this));


        // Until onAtlasUrlFetched replaces it, returning false leaves errors to VideoView's
        // default handling.
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        videoview.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // Back closes the player at once.
        finish();
    }

    /**
     * Static and holding only a weak reference, so the pending request does not keep the activity
     * alive; the result is dropped if the activity is gone.
     */
    private static class AtlasUrlFetcherTask extends AsyncTask<String, Void, String> {

        private static final String TAG = "AtlasUrlFetcherTask";
        private WeakReference<VideoPlayActivity> mainActivityRef;
        private String deviceUserAgent;

        public AtlasUrlFetcherTask(VideoPlayActivity mainActivity, String deviceUserAgent) {
            mainActivityRef = new WeakReference<VideoPlayActivity>(mainActivity);
            this.deviceUserAgent = deviceUserAgent;
        }

        @Override
        protected String doInBackground(String... params) {

            AbstractHttpClient client = new DefaultHttpClient();
            HttpContext context = new BasicHttpContext();

            HttpParams httpParams = client.getParams();
            // Connecting and waiting for data each time out after 15 × 1000 = 15000 ms.
            HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);

            // Remember where the server redirects us; that is the playable url
            client.setRedirectHandler(new DefaultRedirectHandler() {
                @Override
                public URI getLocationURI(HttpResponse response, HttpContext context)
                        throws ProtocolException {
                    // Stores the raw first Location header before super resolves it; on a chain of
                    // redirects each hop overwrites it, so the last hop wins.
                    Header[] locationHeaders = response.getHeaders("Location");
                    if (locationHeaders != null && locationHeaders.length > 0) {
                        context.setAttribute("REDIRECTED-TO", locationHeaders[0].getValue());
                    }
                    return super.getLocationURI(response, context);
                }
            });

            HttpGet httpRequest = new HttpGet(params[0]);
            httpRequest.setHeader("User-Agent", deviceUserAgent);

            try {
                // The response body is never read, because only the recorded redirect matters;
                // after an exception, whatever was stored before the failure is still returned.
                client.execute(httpRequest, context);
            } catch (ClientProtocolException e) {
                Log.e(TAG, "", e);
            } catch (IOException e) {
                Log.e(TAG, "", e);
            }

            Log.d(TAG, "Got redirect url " + context.getAttribute("REDIRECTED-TO"));
            // Null when the server answered without redirecting.
            return (String) context.getAttribute("REDIRECTED-TO");
        }

        @Override
        protected void onPostExecute(String result) {
            // Nothing is delivered once the activity has been collected.
            if (mainActivityRef != null && mainActivityRef.get() != null) {
                mainActivityRef.get().onAtlasUrlFetched(result);
            }
        }
    }
}
