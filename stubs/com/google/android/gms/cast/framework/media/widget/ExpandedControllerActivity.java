/*
 * Stand-in for the Google Cast framework's ExpandedControllerActivity (not served here; a device
 * and the framework's UI are not rebuilt): a plain screen with the title and subtitle of the media
 * loaded on the current cast session and a play/pause button that asks its RemoteMediaClient.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class ExpandedControllerActivity extends AppCompatActivity {

    private TextView title;
    private TextView subtitle;
    private Button playPause;
    private RemoteMediaClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title = new TextView(this));
        layout.addView(subtitle = new TextView(this));
        layout.addView(playPause = new Button(this));
        setContentView(layout);
        playPause.setOnClickListener(v -> {
            if (client.isPlaying()) {
                client.pause();
            } else {
                client.play();
            }
            showPlayState();
        });
    }

    /** Shows the session's media; with no media loaded the controller closes. */
    @Override
    protected void onResume() {
        super.onResume();
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        client = session == null ? null : session.getRemoteMediaClient();
        MediaInfo media = client == null ? null : client.getMediaInfo();
        if (media == null) {
            finish();
            return;
        }
        title.setText(media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        subtitle.setText(media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        showPlayState();
    }

    private void showPlayState() {
        playPause.setText(client.isPlaying() ? "Pause" : "Play");
    }
}
