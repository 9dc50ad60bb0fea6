/*
 * Card for one Episode, optionally together with its Show, used in lists and on detail screens.
 * After inflation it caches every optional child view. The five-argument bind fills the show-level
 * views and then calls the three-argument bind, which fills the episode views, loads the
 * thumbnail, tints the text panel with a colour taken from the image, and wires up clicks. Clicks
 * go to an EpisodeClickListener; DefaultEpisodeClickListener may ask for the parental-lock
 * passcode before opening EpisodeDetailActivity. A palette job started by one bind is disposed at
 * the start of the next thumbnail bind.
 */
package com.yahoo.mobile.client.android.plus7.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.database.Episode;
import com.yahoo.mobile.client.android.plus7.database.Show;
import com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity;
import com.yahoo.mobile.client.android.plus7.ui.dialogs.ParentalLockRequiredDialogFragment;
import com.yahoo.mobile.client.android.plus7.util.ChannelDrawables;
import com.yahoo.mobile.client.android.plus7.util.ParentalLockUtil;
import com.yahoo.mobile.client.android.plus7.util.TransitionHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EpisodeView extends CardView {

    private ImageView thumbnailImageView, lockIconImageView, classificationImageView, nextChannelImageView;
    private TextView showTitleTextView;
    private TextView episodeTitleTextView, episodeDuration;
    private TextView episodeAbstractTextView;
    private ImageView watchlistButton;
    private View newOverlayImageView;
    private View expiryIcon;
    private ProgressBar progressBar;
    private View texts;
    private TextView sharebutton;
    private View nextSectionView;
    private TextView nextEpisodeTimeTextView;
    private TextView moreGenreButton;
    private TextView websiteButton;
    private TextView showNameTextView;
    private TextView showCastTextView;
    private TextView showEpisodeAvailability;
    private FeaturedTextView featuredTextView;
    /**
     * Created on the first toggle and then reused, so stop() acts on the same drawable that
     * start() began.
     */
    private AnimationDrawable watchlistIconAnimation;
    /**
     * Handle for the pending background palette job. It is disposed and cleared each time the
     * thumbnail is bound.
     */
    private Disposable paletteDisposable;

    public EpisodeView(Context context) {
        super(context);
    }

    // Constructor for layout inflation
    public EpisodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpisodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Layouts differ, so any lookup may return null; every later use is null-checked for that
        // reason.
        showTitleTextView = (TextView) findViewById(R.id.tv_item_episode_show_title);
        episodeTitleTextView = (TextView) findViewById(R.id.tv_item_episode_detail);
        thumbnailImageView = (ImageView) findViewById(R.id.iv_item_episode_thumbnail);
        lockIconImageView = (ImageView) findViewById(R.id.tv_item_episode_lock_icon);
        episodeAbstractTextView = (TextView) findViewById(R.id.tv_item_episode_description);
        newOverlayImageView = findViewById(R.id.new_overlay);
        progressBar = (ProgressBar) findViewById(R.id.tv_item_episode_progress);
        watchlistButton = (ImageView) findViewById(R.id.tv_item_episode_watchlist);
        nextSectionView = findViewById(R.id.show_next_section);
        nextEpisodeTimeTextView = (TextView) findViewById(R.id.show_next_time);
        nextChannelImageView = (ImageView) findViewById(R.id.show_next_channel);
        classificationImageView = (ImageView) findViewById(R.id.iv_show_classification);
        sharebutton = (TextView) findViewById(R.id.button_episode_share);
        moreGenreButton = (TextView) findViewById(R.id.button_episode_more);
        episodeDuration = (TextView) findViewById(R.id.tv_episode_duration);
        showNameTextView = (TextView) findViewById(R.id.show_name);
        showCastTextView = (TextView) findViewById(R.id.show_cast);
        showEpisodeAvailability = (TextView) findViewById(R.id.show_episode_availability);
        websiteButton = (TextView) findViewById(R.id.button_episode_website);
        featuredTextView = (FeaturedTextView) findViewById(R.id.featured_text);
        texts = findViewById(R.id.texts);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Gives the card the transition name "episode" on Lollipop and later, where the API
            // exists.
            setTransitionName("episode");
        }
    }

    /**
     * Binds the show-level views first, then delegates to the episode-level bind. show is used
     * without null checks here; without a showClickListener the "More" button does nothing.
     */
    public void bind(final Episode episode, final Show show, final EpisodeClickListener handler,
                     final ShowView.ShowClickListener showClickListener, boolean ignoreParentalLock) {

        // Marking the thumbnail clickable makes the three-argument bind skip its card-wide
        // listener. That listener passes a null show, while a thumbnail tap here passes the show.
        if (thumbnailImageView != null) {
            thumbnailImageView.setClickable(true);
            thumbnailImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.onEpisodeClick(episode, show, EpisodeView.this);
                }
            });
        }

        if (classificationImageView != null) {
            if(show.classification != null)
                classificationImageView.setImageDrawable(getContext().getResources().getDrawable(show.classification.iconDrawable));
        }

        if (nextEpisodeTimeTextView != null && nextSectionView != null) {
            boolean showNextTime = true;
            // The literal string "null" counts as a missing time, just like a real null.
            if (show.nextTime != null && !show.nextTime.equals("null")) {
                nextSectionView.setVisibility(View.VISIBLE);
                nextEpisodeTimeTextView.setText(show.nextTime);
            } else {
                nextSectionView.setVisibility(View.GONE);
                showNextTime = false;
            }
            // showNextTime stays true only when a next time exists and, if the channel view
            // exists, a channel drawable was found. Its final value decides whether the divider
            // shows.
            if (nextChannelImageView != null) {
                Drawable d = ChannelDrawables.get(getContext(), show.nextChannel);
                if (d == null) {
                    nextChannelImageView.setVisibility(View.GONE);
                    showNextTime = false;
                } else {
                    nextChannelImageView.setVisibility(View.VISIBLE);
                    nextChannelImageView.setImageDrawable(d);
                }
            }

            View divider = findViewById(R.id.episode_next_time_divider);
            if (divider != null) {
                divider.setVisibility(showNextTime ? View.VISIBLE : View.GONE);
            }
        }

        if (moreGenreButton != null) {
            // Uses the first comma-separated genre. For example, "Comedy, Drama" gives "More
            // Comedy", and a null genre gives "More Drama".
            String genre = "Drama";
            if (show.genre != null)
                genre = show.genre.split(",")[0];
            moreGenreButton.setText("More " + genre);
            moreGenreButton.setClickable(true);
            moreGenreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showClickListener != null) {
                        showClickListener.onMoreButtonClick(show, null);
                    }
                }
            });
        }

        if (showNameTextView != null) {
            showNameTextView.setText(show.title);
        }

        if (showCastTextView != null) {
            // The cast line is hidden when cast is null, empty, or just "." once trimmed; for
            // example " . " hides it.
            if (show.cast != null && !show.cast.isEmpty() && !show.cast.trim().equals(".")) {
                showCastTextView.setVisibility(View.VISIBLE);
                showCastTextView.setText("Starring: " + show.cast);
            } else {
                showCastTextView.setVisibility(View.GONE);
            }
        }

        if (showEpisodeAvailability != null) {
            showEpisodeAvailability.setText(show.available);
        }

        if (websiteButton != null) {
            // The button appears only for a non-empty URL. A tap opens the URL through ACTION_VIEW
            // in whichever app handles it.
            if (!TextUtils.isEmpty(show.url)) {
                websiteButton.setVisibility(View.VISIBLE);
                websiteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(show.url)));
                    }
                });
            } else {
                websiteButton.setVisibility(View.GONE);
            }
        }

        // Show views are filled first, then episode views. That call reads the thumbnail's
        // clickable flag set above.
        bind(episode, handler, ignoreParentalLock);
    }

    /**
     * Works without a Show, so lists of bare episodes can use it. Each optional view is reset on
     * every call because recycled cards would otherwise keep the previous episode's state.
     */
    public void bind(final Episode episode, final EpisodeClickListener handler, boolean ignoreParentalLock) {

        if (showTitleTextView != null) {
            showTitleTextView.setText(episode.showName == null ? "" : episode.showName);
        }

        if (episodeTitleTextView != null) {
            // For example, headline "Pilot" with episodeNo "Ep 1" gives "Pilot ,Ep 1"; a missing
            // headline leaves only the episode number.
            String showHeadline = episode.headline == null ? "" : episode.headline + " ,";
            String s = episode.episodeNo == null ? "" : episode.episodeNo;
            episodeTitleTextView.setText(showHeadline + s);
        }

        if (thumbnailImageView != null) {
            String url_image = episode.image;
            final int defaultBackgroundColor = getResources().getColor(R.color.dark_grey_transparent);
            // Drops any palette job still pending from the previous bind, so it cannot recolour
            // the text panel after the card shows another episode.
            if (paletteDisposable != null) {
                paletteDisposable.dispose();
                paletteDisposable = null;
            }

            if (texts != null) {
                // The text panel is hidden when there is no show name. Otherwise it takes the
                // cached episode.color, or the default colour while that is still -1, the value
                // meaning no colour has been computed yet.
                if (episode.showName == null) {
                    texts.setVisibility(View.GONE);
                } else {
                    texts.setVisibility(View.VISIBLE);
                    if (episode.color != -1) {
                        texts.setBackgroundColor(episode.color);
                    } else {
                        texts.setBackgroundColor(defaultBackgroundColor);
                    }
                }
            }

            Picasso.with(getContext())
                    .load(url_image)
                    .placeholder(R.drawable.place_holder_list_thumbnail)
                    .fit()
                    .into(thumbnailImageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // The palette runs only when no colour is cached. Once episode.color
                            // is set, later binds of the same Episode object reuse it.
                            if (episode.color == -1) {
                                final Bitmap bitmap = ((BitmapDrawable) thumbnailImageView.getDrawable()).getBitmap();
                                Single.create(new SingleOnSubscribe<Palette>() {
                                    @Override
                                    public void subscribe(SingleEmitter<Palette> e) throws Exception {
                                        // Palette generation runs on the io scheduler, and the
                                        // result comes back on the main thread, where the views
                                        // may be changed.
                                        e.onSuccess(Palette.from(bitmap).generate());
                                    }
                                })
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new SingleObserver<Palette>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                paletteDisposable = d;
                                            }

                                            @Override
                                            public void onSuccess(Palette palette) {
                                                // Keeps the RGB of the dark muted swatch, or of the
                                                // default colour if no such swatch exists, and sets
                                                // alpha to 204 of 255. For example, 0xFF203040
                                                // becomes 0xCC203040.
                                                int color = palette.getDarkMutedColor(defaultBackgroundColor);
                                                episode.color = Color.argb(204, Color.red(color), Color.green(color), Color.blue(color));
                                                if (texts != null) {
                                                    texts.setBackgroundColor(episode.color);
                                                }
                                            }

                                            // On failure episode.color stays -1, so the next bind
                                            // of this episode tries again and the panel keeps the
                                            // default colour.
                                            @Override
                                            public void onError(Throwable e) {

                                            }
                                        });
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });

            if (lockIconImageView != null) {
                // DST mode leaves the image as drawn. Resetting here clears a darkening filter
                // left by a previous bind, and the lock icon starts hidden.
                thumbnailImageView.setColorFilter(0, PorterDuff.Mode.DST);

                lockIconImageView.setVisibility(View.GONE);
                // Restriction is checked only when the lock is not ignored. A restricted episode
                // gets a darkened thumbnail through MULTIPLY and a visible lock icon.
                if (!ignoreParentalLock && ParentalLockUtil.isRestrictedClassification(getContext(), episode)) {
                    thumbnailImageView.setColorFilter(0xFF222222, PorterDuff.Mode.MULTIPLY);

                    lockIconImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        if (episodeAbstractTextView != null) {

            SpannableString ss = new SpannableString(episode.episodeAbstract == null ? "" : episode.episodeAbstract);

            episodeAbstractTextView.setText(ss);
        }

        if (watchlistButton != null) {
            // The watchlist button is always hidden here; setOnWatchlist changes only its icon.
            watchlistButton.setVisibility(View.INVISIBLE);
        }
        // A featured label hides the "new" overlay below, so the two are never shown together.
        boolean hasFeaturedText = false;
        if (featuredTextView != null) {
            if (!TextUtils.isEmpty(episode.featured_text)) {
                hasFeaturedText = true;
                featuredTextView.setText(episode.featured_text);
            } else {
                featuredTextView.setText(null);
            }
        }

        if (newOverlayImageView != null) {
            // published is compared in seconds. For example, an episode published 3600 s ago gives
            // diff 3600, which is within 86400, so the overlay shows unless featured text exists;
            // anything older hides it.
            long currentTime = System.currentTimeMillis() / 1000L;
            long diff = currentTime - episode.published;
            if (diff <= 24 * 3600 && !hasFeaturedText) {
                newOverlayImageView.setVisibility(View.VISIBLE);
            } else {
                newOverlayImageView.setVisibility(View.GONE);
            }
        }

        // Fall back to a card-wide click when the thumbnail does not handle clicks
        if (handler != null && thumbnailImageView != null && !thumbnailImageView.isClickable()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.onEpisodeClick(episode, null, EpisodeView.this);
                }
            });
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);

            // Progress shows only for a CDP episode that has state and a positive last position.
            // Both values are truncated to int; for example, duration 1800 with lastPosition 900
            // shows the bar half full. INVISIBLE keeps the bar's layout space.
            if (episode.isCDPEpisode() && episode.cdpState != null) {
                float progress = episode.cdpState.getAttributes().lastPosition;
                if (progress > 0) {
                    progressBar.setMax((int) episode.duration);
                    progressBar.setProgress((int) progress);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        if (expiryIcon != null) {
            if (episode.expiresSoon) {
                expiryIcon.setVisibility(View.VISIBLE);
            } else {
                expiryIcon.setVisibility(View.GONE);
            }
        }

        if (sharebutton != null) {
            sharebutton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plain-text ACTION_SEND offered through a chooser, with subject and body
                    // built from show name, episode number and abstract. String.format writes any
                    // null field as "null".
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, String.format("Watch %s - %s on Streamly", episode.showName, episode.episodeNo));
                    intent.putExtra(Intent.EXTRA_TEXT, String.format("%s - %s: %s\n\nGet the Streamly app: http://app.streamly.example/mobile/get-the-app", episode.showName, episode.episodeNo, episode.episodeAbstract));
                    getContext().startActivity(Intent.createChooser(intent, "Share via"));
                }
            });
        }

        if (episodeDuration != null) {
            episodeDuration.setText(episode.getDurationString());
        }
    }

    /**
     * Changes only the icon; the button's visibility is not touched.
     */
    public void setOnWatchlist(boolean onwatchlist) {
        if (watchlistButton != null) {
            if (onwatchlist) {
                watchlistButton.setImageResource(R.drawable.ic_watchlist_remove);
            } else {
                watchlistButton.setImageResource(R.drawable.ic_watchlist_add);
            }
        }
    }

    /**
     * Each call toggles the animation. If it is not running, it is put on the button and started;
     * otherwise it is stopped, and the animation drawable stays on the button until setOnWatchlist
     * replaces the icon.
     */
    public void toggleWatchlistIconAnimation() {
        if(watchlistIconAnimation == null)
            watchlistIconAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_cdp_loading);
        if (!watchlistIconAnimation.isRunning()) {
            watchlistButton.setImageDrawable(watchlistIconAnimation);
            watchlistIconAnimation.start();
        } else {
            watchlistIconAnimation.stop();
        }
    }

    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {

        public EpisodeViewHolder(View episodeView) {
            super(episodeView);
        }
    }

    public interface EpisodeClickListener {
        void onEpisodeClick(Episode episode, Show show, EpisodeView view);
    }

    public static class DefaultEpisodeClickListener implements EpisodeClickListener {

        protected Boolean ignoreParentalLock = false;

        protected FragmentActivity activity;

        public DefaultEpisodeClickListener(FragmentActivity activity, boolean ignoreParentalLock) {
            this.activity = activity;
            this.ignoreParentalLock = ignoreParentalLock;
        }

        @Override
        public void onEpisodeClick(final Episode episode, final Show show, final EpisodeView view) {

            // When the lock is ignored, the detail screen opens at once. Otherwise
            // ParentalLockUtil receives a callback that opens it after the correct passcode is
            // entered.
            if (ignoreParentalLock) {
                startEpisodeDetailActivity(activity, episode, show, view);
            } else {
                ParentalLockUtil.showParentalLockRequiredDialog(activity, new ParentalLockRequiredDialogFragment.OnCorrectPasscodeListener(){
                    @Override
                    public void OnCorrectPasscode() {
                        startEpisodeDetailActivity(activity, episode, show, view);
                    }
                }, episode);
            }
        }

        public void onWatchlistClick(Episode episode, EpisodeView view) {
        }

        /**
         * Passes the episode ids and the Parcelable episode and show as extras. On Lollipop and
         * later it animates the thumbnail and text panel into the detail screen.
         */
        private void startEpisodeDetailActivity(Activity host, Episode episode, Show show, View view) {
            Intent intent = new Intent(host, EpisodeDetailActivity.class);
            if (episode != null) {
                intent.putExtra("EPISODE_ID", episode.id);
                intent.putExtra("SHOW_ID", episode.showId);
                intent.putExtra("EPISODE", (Parcelable) episode);
            }
            if(show != null){
                intent.putExtra("SHOW", (Parcelable) show);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A null show name means bind hid the text panel, so the activity opens without a
                // shared-element transition.
                if(episode.showName == null) {
                    host.startActivity(intent);
                    return;
                }
                // The names "episode_thumb" and "episode_texts" must match transition names in the
                // destination layout for the views to be paired in the animation.
                Pair<View, String>[] pairs = TransitionHelper.createSafeTransitionParticipants(host, false,
                        new Pair<>(view.findViewById(R.id.iv_item_episode_thumbnail), "episode_thumb"),
                        new Pair<>(view.findViewById(R.id.texts), "episode_texts"));
                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(host, pairs);
                host.startActivity(intent, transitionActivityOptions.toBundle());
            } else {
                host.startActivity(intent);
            }
        }
    }
}
