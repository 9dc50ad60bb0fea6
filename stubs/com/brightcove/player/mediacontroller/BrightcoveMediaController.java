/*
 * Stand-in for the Brightcove Player SDK's media controller (the SDK is not served here): the
 * control bar over a video view. Its views carry the ids of com.brightcove.ima.R: rewind (back 10
 * s), play (play/pause), seek_bar (a BrightcoveSeekBar, per mille of the duration, following
 * progress; letting go seeks) and full_screen (emits enterFullScreen / exitFullScreen). Without a
 * layout it builds a bar of text buttons; a given layout is searched for the same ids, each
 * optional.
 */
package com.brightcove.player.mediacontroller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.brightcove.ima.R;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.view.BrightcoveVideoView;

public class BrightcoveMediaController {

    private static final int SEEK_MAX = 1000;
    private static final int REWIND = 10000;

    private final BrightcoveVideoView videoView;
    private final View controlBar;
    private final BrightcoveSeekBar seekBar;
    private boolean fullScreen;
    private boolean cuePointMarkersEnabled;

    public BrightcoveMediaController(BrightcoveVideoView videoView) {
        this(videoView, buildControlBar(videoView.getContext()));
    }

    public BrightcoveMediaController(BrightcoveVideoView videoView, int layoutId) {
        this(videoView, LayoutInflater.from(videoView.getContext()).inflate(layoutId, videoView, false));
    }

    private BrightcoveMediaController(final BrightcoveVideoView videoView, View controlBar) {
        this.videoView = videoView;
        this.controlBar = controlBar;
        controlBar.setVisibility(View.GONE);
        seekBar = (BrightcoveSeekBar) controlBar.findViewById(R.id.seek_bar);
        onClick(R.id.rewind, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.seekTo(Math.max(0, videoView.getCurrentPosition() - REWIND));
            }
        });
        onClick(R.id.play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        onClick(R.id.full_screen, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.getEventEmitter().emit(fullScreen ? EventType.EXIT_FULL_SCREEN : EventType.ENTER_FULL_SCREEN);
            }
        });
        videoView.getEventEmitter().on(EventType.ENTER_FULL_SCREEN, new EventListener() {
            @Override
            public void processEvent(Event event) {
                fullScreen = true;
            }
        });
        videoView.getEventEmitter().on(EventType.EXIT_FULL_SCREEN, new EventListener() {
            @Override
            public void processEvent(Event event) {
                fullScreen = false;
            }
        });
        if (seekBar != null) {
            seekBar.setMax(SEEK_MAX);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    videoView.seekTo((int) ((long) bar.getProgress() * videoView.getDuration() / SEEK_MAX));
                }
            });
            videoView.getEventEmitter().on(EventType.PROGRESS, new EventListener() {
                @Override
                public void processEvent(Event event) {
                    int duration = event.getIntegerProperty("duration");
                    if (duration > 0) {
                        seekBar.setProgress((int) ((long) event.getIntegerProperty("playheadPosition") * SEEK_MAX / duration));
                    }
                }
            });
        }
    }

    private static View buildControlBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.addView(button(context, R.id.rewind, "Rewind"));
        bar.addView(button(context, R.id.play, "Play"));
        BrightcoveSeekBar seekBar = new BrightcoveSeekBar(context);
        seekBar.setId(R.id.seek_bar);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(button(context, R.id.full_screen, "Full screen"));
        return bar;
    }

    private static Button button(Context context, int id, String text) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        return button;
    }

    private void onClick(int id, View.OnClickListener listener) {
        View view = controlBar.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public View getBrightcoveControlBar() {
        return controlBar;
    }

    public BrightcoveSeekBar getBrightcoveSeekBar() {
        return seekBar;
    }

    /**
     * In this stub the flag is only stored and no markers are ever drawn on the seek bar, unlike
     * the SDK's controller, which marks the video's cue points on its seek bar when this is
     * enabled.
     */
    public void setCuePointMarkersEnabled(boolean enabled) {
        cuePointMarkersEnabled = enabled;
    }

    public boolean isShowing() {
        return controlBar.getVisibility() == View.VISIBLE;
    }

    /**
     * The bar stays visible until hide() is called, because this stub sets no timer, unlike the
     * SDK's controller, which hides itself again after a show/hide timeout.
     */
    public void show() {
        controlBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        controlBar.setVisibility(View.GONE);
    }
}
