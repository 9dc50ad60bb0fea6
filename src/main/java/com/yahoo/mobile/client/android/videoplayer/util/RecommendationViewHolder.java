/*
 * Holds the title, detail text and thumbnail views of one recommendation row. They are looked up
 * by ID once, when the holder is built, so binding code can set them without calling findViewById
 * again.
 */
package com.yahoo.mobile.client.android.videoplayer.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.plus7.R;

/**
 * A row of the player's recommendations, inflated from item_episode_recommendations.
 */
public class RecommendationViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView detail;
    public ImageView thumb;

    public RecommendationViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        detail = (TextView) itemView.findViewById(R.id.detail);
        thumb = (ImageView) itemView.findViewById(R.id.thumb);
    }
}
