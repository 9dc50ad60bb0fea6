/*
 * Card view for one Article in a list. After inflation it caches its child views, and bind fills
 * them from an Article and sends a tap anywhere on the card to a ClickHandler. DefaultClickHandler
 * supplies the usual navigation for each article type: it either pushes a fragment onto
 * MainActivity's back stack or starts the show detail activity. ArticleViewHolder only wraps an
 * inflated ArticleView for a RecyclerView adapter.
 */
package com.yahoo.mobile.client.android.plus7.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.model.Article;
import com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.ui.fragment.BrowseAllListFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.LiveVideoFragment;

public class ArticleView extends CardView {

    private ImageView thumbnailImageView;
    private TextView articleTitleTextView;
    private TextView articleDetailTextView;
    private FeaturedTextView featuredTextView;

    public ArticleView(Context context) {
        super(context);
    }

    // Constructor for layout inflation
    public ArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each lookup yields null when the inflated layout has no view with that id, which is why
        // bind null-checks every use.
        articleTitleTextView = findViewById(R.id.tv_item_article_title);
        articleDetailTextView = findViewById(R.id.tv_item_article_detail);
        thumbnailImageView = findViewById(R.id.iv_item_article_thumbnail);
        featuredTextView = findViewById(R.id.featured_text);
    }

    /**
     * Cards are recycled, so bind overwrites each optional view even when the article has no data
     * for it; the detail line is always blanked. The new click listener replaces any earlier one,
     * so a tap reports the article bound last.
     */
    public void bind(final Article article, final ClickHandler handler) {
        if (articleTitleTextView != null) articleTitleTextView.setText(article.title);
        if (articleDetailTextView != null) articleDetailTextView.setText("");

        if (thumbnailImageView != null) {
            String url_image = article.image;
            // The placeholder shows until the image arrives, and fit() scales the image to the
            // view's measured size.
            Picasso.with(getContext())
                    .load(url_image)
                    .placeholder(R.drawable.place_holder_list_thumbnail)
                    .fit()
                    .into(thumbnailImageView);
        }

        if (featuredTextView != null) {
            if (!TextUtils.isEmpty(article.featured_text)){
                featuredTextView.setText(article.featured_text);
            } else {
                // Clearing matters for reused cards, since a featured label from the previously
                // bound article would otherwise stay visible.
                featuredTextView.setText("");
            }
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onArticleClick(article);
            }
        });
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {

        public ArticleViewHolder(View articleView) {
            super(articleView);
        }
    }

    public interface ClickHandler {
        void onArticleClick(Article article);
    }

    /**
     * For GENRE and LIVE_STREAM articles the context must be a MainActivity, because those paths
     * cast it to push the fragment. SHOW only needs a Context that can start an activity.
     */
    public static ClickHandler DefaultClickHandler(final Context activity) {
        return new ClickHandler() {
            @Override
            public void onArticleClick(Article article) {
                Fragment f = null;
                switch (article.getArticleType()) {

                    case GENRE:
                        f = BrowseAllListFragment.newInstance(article.genre);
                        break;

                    case SHOW:
                        Intent intent = new Intent(activity, EpisodeDetailActivity.class);
                        if (article.show_key != null) {
                            intent.putExtra("SHOW_ID", article.show_key);
                        }
                        activity.startActivity(intent);
                        break;

                    case LIVE_STREAM:
                        f = LiveVideoFragment.Companion.newInstance(article.plus7_channel);
                        break;

                    // Any other article type leaves f null, so the tap does nothing.
                    default:
                }

                // Only the fragment cases reach this call. SHOW has already started its activity
                // and left f null.
                if (f != null) ((MainActivity)activity).displayAndAddFragmentToBackStack(f);
            }
        };
    }
}
