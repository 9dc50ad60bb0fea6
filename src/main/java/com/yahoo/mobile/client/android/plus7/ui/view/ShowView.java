/*
 * Renders one Show as a card. bind copies its title, info, classification icon, thumbnail, next
 * airing time and channel, cast, first genre and featured label into child views found once after
 * inflation, and skips any view the layout lacks. Clicks on the card, the genre button and the
 * edit button go to a ShowClickListener. DefaultClickListener answers them by opening the episode
 * detail screen (behind the parental lock unless that check is turned off), a browse list for the
 * genre, or the edit dialog. The text strip's colour is picked from the thumbnail with Palette in
 * the background and cached on the Show, and boundShow stops a late result from painting a view
 * that now shows another show.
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
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.database.Episode;
import com.yahoo.mobile.client.android.plus7.database.Show;
import com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.ui.dialogs.MyShowsEditDialogFragment;
import com.yahoo.mobile.client.android.plus7.ui.dialogs.ParentalLockRequiredDialogFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.BrowseAllListFragment;
import com.yahoo.mobile.client.android.plus7.util.ChannelDrawables;
import com.yahoo.mobile.client.android.plus7.util.ParentalLockUtil;

import java.io.Serializable;

/**
 * View class to display Show data
 *
 */
public class ShowView extends CardView {

    private TextView showNameTextView;
    private TextView showDetailTextView;
    private ImageView thumbnailImageView;
    private TextView nextEpisodeTimeTextView;
    private ImageView nextChannelImageView;
    private ImageView classificationImageView;
    private TextView showCastTextView;
    private TextView moreGenreButton;
    private ImageView myShowsEditButton;
    private ImageView myShowsHeartImageView;
    private FeaturedTextView featuredTextView;
    private View texts;

    private AnimationDrawable myShowsHeartAnimation;
    private ImageView parentalLockIcon;
    private Show boundShow;

    /**
     * Keeps the parental lock check turned on.
     */
    public static ShowClickListener getDefaultClickListener(FragmentActivity activity) {
        return ShowView.getDefaultClickListener(activity, false);
    }

    /**
     * ShowClickListener will provide default click actions.
     * In order to start {@link com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity},
     * pass the reference of {@link FragmentActivity} to the listener.
     */
    public static ShowClickListener getDefaultClickListener(FragmentActivity activity, boolean ignoreParentalLock){
        return new DefaultClickListener(activity, ignoreParentalLock);
    }

    public ShowView(Context c){
        super(c);
    }

    public ShowView(Context c, AttributeSet attrs){
        super(c, attrs);
    }

    public ShowView(Context c, AttributeSet attrs, int defStyleAttr){
        super(c, attrs, defStyleAttr);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookups happen once. An id missing from the layout leaves its field null, and bind
        // checks each field before using it.
        showNameTextView = (TextView)findViewById(R.id.show_name);
        showDetailTextView = (TextView)findViewById(R.id.show_detail);
        thumbnailImageView = (ImageView)findViewById(R.id.show_thumbnail);
        nextEpisodeTimeTextView = (TextView)findViewById(R.id.show_next_time);
        nextChannelImageView = (ImageView)findViewById(R.id.show_next_channel);
        classificationImageView = (ImageView)findViewById(R.id.iv_show_classification);
        showCastTextView = (TextView)findViewById(R.id.show_cast);
        moreGenreButton = (TextView)findViewById(R.id.show_button_genre_more);
        myShowsHeartImageView = (ImageView) findViewById(R.id.show_myshows_heart);
        myShowsEditButton = (ImageView) findViewById(R.id.show_myshows_edit);
        parentalLockIcon = (ImageView) findViewById(R.id.iv_item_lock_icon);
        featuredTextView = (FeaturedTextView) findViewById(R.id.featured_text);
        texts = findViewById(R.id.texts);
    }

    /**
     * Bind show to this view
     */
    public void bind(final Show show, final ShowClickListener listener) {
        // A null show leaves the views and boundShow exactly as an earlier bind left them.
        if (show == null){
            return; // cannot display anything, this view will remain empty.
        }
        // Recorded so the Palette callback can tell whether this view still shows the same Show
        // when it finishes.
        boundShow = show;

        if (showNameTextView != null)
            showNameTextView.setText(show.title);

        if (showDetailTextView != null)
            showDetailTextView.setText(show.info);

        if (classificationImageView != null){
            if (show.classification != null) {
                // iconDrawable is used as a drawable resource id. A null classification keeps
                // whatever icon the view already had.
                classificationImageView.setImageDrawable(getContext().getResources().getDrawable(show.classification.iconDrawable));
            }
        }

        if (myShowsHeartImageView != null){
            myShowsHeartImageView.setVisibility(View.GONE);
            if (!show.isLiveStreamingShow()){
            }
        }

        // With a null listener, this block and the ones below set no click handlers, so handlers
        // from an earlier bind stay attached.
        if (myShowsEditButton != null && listener != null){
            myShowsEditButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.onMyShowsEditClick(show, ShowView.this);
                }
            });
        }

        if (thumbnailImageView != null){
            String url_image = show.image;
            final int defaultBackgroundColor = getResources().getColor(R.color.dark_grey_transparent);
            // A show that already has a cached colour gets it at once, without waiting for the
            // image to load.
            if (texts != null) {
                // -1 means no color has been picked for this show yet
                if (show.color != -1){
                    texts.setBackgroundColor(show.color);
                }else{
                    texts.setBackgroundColor(defaultBackgroundColor);
                }
            }
            Picasso.with(getContext()).load(url_image).placeholder(R.drawable.place_holder_list_thumbnail)
                    .fit().into(thumbnailImageView, new Callback() {

                @Override
                public void onError() {
                }

                @Override
                public void onSuccess() {
                    // Palette runs only while the Show has no cached colour, that is, while color
                    // is still -1.
                    if (show.color == -1){
                        // Set Palette
                        BitmapDrawable drawable = (BitmapDrawable) thumbnailImageView.getDrawable();
                        Bitmap bitmap = drawable.getBitmap();
                        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                // Falls back to the default grey when Palette finds no dark muted
                                // swatch.
                                int selectedColor = palette.getDarkMutedColor(defaultBackgroundColor);
                                //Add alpha as the palette colors are not transparent.
                                int alpha = 255 - (255 * 20 / 100);
                                // alpha is 255 - 5100/100 = 255 - 51 = 204, about 80% opaque.
                                // Because the alpha byte is 0xCC, the stored colour can never
                                // equal -1 (0xFFFFFFFF), so it is never taken for the "not picked
                                // yet" marker.
                                show.color = Color.argb(alpha, Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor));
                                // While Palette ran, the view may have been rebound to another
                                // Show. The colour is still cached on the original Show, but it is
                                // painted only if that Show is still bound here.
                                if (texts != null && boundShow == show){
                                    texts.setBackgroundColor(show.color);
                                }
                            }
                        });
                    }
                }
            });

            if (parentalLockIcon != null){
                parentalLockIcon.setImageResource(R.drawable.lock_icon_small);
                // Mode DST leaves the image unchanged, which clears any darkening left on this
                // view by an earlier restricted show.
                thumbnailImageView.setColorFilter(0, PorterDuff.Mode.DST);
                parentalLockIcon.setVisibility(View.INVISIBLE);
                if (ParentalLockUtil.isRestrictedClassification(getContext(), show.classification)){
                    // MULTIPLY with an opaque dark grey darkens every colour channel of the
                    // thumbnail, and the lock icon is shown over it.
                    thumbnailImageView.setColorFilter(0xFF222222, PorterDuff.Mode.MULTIPLY);
                    parentalLockIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        if (nextEpisodeTimeTextView != null){
            // Stays true only if the time is shown and, when a channel view exists, a channel
            // drawable is found. The flag then decides whether the divider is shown.
            boolean showNextTime = true;
            // The literal text "null" counts as missing, just like a null reference.
            if (show.nextTime == null || show.nextTime.equals("null")){
                nextEpisodeTimeTextView.setVisibility(GONE);
                showNextTime = false;
            }else{
                nextEpisodeTimeTextView.setText("Next on: " + show.nextTime);
                nextEpisodeTimeTextView.setVisibility(VISIBLE);
            }

            if (nextChannelImageView != null){
                Drawable d = ChannelDrawables.get(getContext(), show.nextChannel);
                // Hide channel image view if channel drawable is null
                if (d == null){
                    nextChannelImageView.setVisibility(GONE);
                    // With no channel drawable, the divider is hidden even though the time may
                    // still be shown.
                    showNextTime = false;
                }else{
                    nextChannelImageView.setImageDrawable(d);
                    nextChannelImageView.setVisibility(VISIBLE);
                }

            }

            // Show the divider only when both the next time and channel are present
            View divider = findViewById(R.id.episode_next_time_divider);
            if (divider != null){
                divider.setVisibility(showNextTime ? View.VISIBLE : View.GONE);
            }
        }

        if (showCastTextView != null){
            // A cast that trims to "." (for example " . ") counts as empty and hides the line.
            if (show.cast == null || show.cast.isEmpty() || show.cast.trim().equals(".")){

                showCastTextView.setVisibility(View.GONE);
            }else {
                showCastTextView.setText("Starring: " + show.cast);
                showCastTextView.setVisibility(View.VISIBLE);
            }
        }

        if (moreGenreButton != null){
            String genre;
            if (show.genre != null){
                // Only the first comma-separated genre is used: "Comedy,Drama" gives "More
                // Comedy". An empty genre string gives one empty element, so the label reads "More
                // ".
                String[] genres = show.genre.split(",");
                genre = genres[0];
            }else{
                // if no genre is specified for the show, we should set some default value to the button
                genre = "Drama";
            }
            moreGenreButton.setText("More " + genre);
            moreGenreButton.setClickable(true);
            if (listener != null){
                moreGenreButton.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        listener.onMoreButtonClick(show, ShowView.this);
                    }
                });
            }
        }

        if (featuredTextView != null){
            // Passing "" still calls FeaturedTextView.setText, which clears the text but restyles
            // the background and icon only for non-empty values, so the previous styling stays.
            if (!TextUtils.isEmpty(show.featured_text)){
                featuredTextView.setText(show.featured_text);
            } else {
                featuredTextView.setText("");
            }
        }

        // Taps on the card body go to onShowClick. The genre and edit buttons, which have their
        // own listeners, handle their own taps.
        if (listener != null){
            setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.onShowClick(show, ShowView.this);
                }
            });
        }
    }

    /**
     * Set indicator that this Show view represent a show in "My Stuff"
     * @param myShow indicate that the view represent a show in "My Stuff"
     */
    public void setMyShow(boolean myShow) {
        // Only the heart image is swapped here; bind sets this view to GONE.
        if (myShowsHeartImageView != null){
            if (myShow) {
                myShowsHeartImageView.setImageResource(R.drawable.ic_heartfill);
            } else {
                myShowsHeartImageView.setImageResource(R.drawable.ic_heart);
            }
        }
    }

    public void toggleMyShowsIconAnimation(){
        // The animation drawable is loaded once and reused. Each call starts it if it is idle and
        // stops it if it is running; a stopped animation stays in the heart view until setMyShow
        // replaces the image.
        if (myShowsHeartAnimation == null){
            myShowsHeartAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_cdp_loading);
        }
        if (!myShowsHeartAnimation.isRunning()) {
            myShowsHeartImageView.setImageDrawable(myShowsHeartAnimation);
            myShowsHeartAnimation.start();
        } else {
            myShowsHeartAnimation.stop();
        }
    }

    /**
     * Called when a view has been clicked on specific components on ShowView
     */
    public static abstract class ShowClickListener implements Serializable{
        public abstract void onMoreButtonClick(Show show, ShowView view);
        public abstract void onMyShowsEditClick(Show mShow, ShowView mShowView);
        public abstract void onMyShowsEditConfirm(Show mShow, boolean[] mInitSelection, ShowView mShowView);
        public abstract void onShowClick(Show show, ShowView view);
        public abstract void onMyShowsClick(Show show, ShowView mShowView);
    }

    /**
     * Wraps an already inflated ShowView for use in a RecyclerView adapter.
     */
    public static class ShowViewHolder extends RecyclerView.ViewHolder {
        public ShowViewHolder(View showView) {
            super(showView);
        }
    }


    public static class DefaultClickListener extends ShowClickListener{
        protected FragmentActivity activity;
        /**
         * When true, onShowClick opens the detail screen directly; otherwise the request goes
         * through ParentalLockUtil first.
         */
        protected Boolean ignoreParentalLock = false;
        public DefaultClickListener(FragmentActivity activity, boolean ignoreParentalLock){
            this.activity = activity;
            this.ignoreParentalLock = ignoreParentalLock;
        }

        @Override
        public void onShowClick(final Show show, final ShowView view) {
            if(ignoreParentalLock){
                startEpisodeDetailActivity(activity, null, show, view);
            }else{
                // The detail screen is started only from the correct-passcode callback.
                // ParentalLockUtil receives the show and decides how the lock applies to it.
                ParentalLockUtil.showParentalLockRequiredDialog(activity, new ParentalLockRequiredDialogFragment.OnCorrectPasscodeListener() {
                    @Override
                    public void OnCorrectPasscode() {
                        startEpisodeDetailActivity(activity, null, show, view);
                    }
                }, show);
            }
        }

        @Override
        public void onMoreButtonClick(final Show show, final ShowView view) {
            // Uses the same first-genre rule as the label in bind, so the browse list that opens
            // matches the button text.
            String genre;
            if (show.genre != null){
                String[] genres = show.genre.split(",");
                genre = genres[0];
            }else{
                // if no genre is specified for the show, we should set some default value to the button
                genre = "Drama";
            }
            // In any other activity type the click does nothing.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).displayAndAddFragmentToBackStack(BrowseAllListFragment.newInstance(genre));
            }
        }

        @Override
        public void onMyShowsClick(Show show, ShowView showView) {
        }

        @Override
        public void onMyShowsEditClick(final Show myShow, final ShowView myShowView) {

            // This listener is handed to the dialog, which is shown with the tag "myshows" in the
            // support fragment manager.
            MyShowsEditDialogFragment f = MyShowsEditDialogFragment.newInstance(myShow, this);
            f.show(activity.getSupportFragmentManager(), "myshows");
        }

        @Override
        public void onMyShowsEditConfirm(final Show show, boolean[] configOptions, final ShowView view) {
        }

        /**
         * Builds an explicit intent for EpisodeDetailActivity. With a null show, the screen starts
         * with no extras.
         */
        private void startEpisodeDetailActivity(Activity activity, Episode episode, Show show, View view){
            Intent intent;
            intent = new Intent(activity, EpisodeDetailActivity.class);
            if (show != null){
                intent.putExtra("SHOW_ID", show.key);
                // The cast needs Show to implement Parcelable at run time. The show's key is also
                // sent on its own under SHOW_ID.
                intent.putExtra("SHOW", (Parcelable) show);
            }
            activity.startActivity(intent);
        }
    }
}
