/*
 * Holds an article for the home-screen feed, read from JSON with unknown properties skipped, and
 * reports itself to the feed as an ARTICLE item.
 */
package com.yahoo.mobile.client.android.plus7.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Model for article; its type is decided by the first non-empty of channel, genre and show key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Article implements HomeScreenFeedContent {

    public static enum ArticleType {
        UNKNOWN, GENRE, SHOW, LIVE_STREAM
    }
    public String id;
    public String title;
    public String featured_text;
    public String image;
    public String show_key;
    public String genre;
    public String plus7_channel;
    public String show_tab_preselect;
    /**
     * The checks run in this order, so an article with both a channel and a genre is LIVE_STREAM.
     * TextUtils.isEmpty treats null and empty alike, and when all three are empty the result is
     * UNKNOWN.
     */
    public ArticleType getArticleType() {
        if (! TextUtils.isEmpty(plus7_channel)) {
            return ArticleType.LIVE_STREAM;
        } else if (! TextUtils.isEmpty(genre)) {
            return ArticleType.GENRE;
        } else if (! TextUtils.isEmpty(show_key)) {
            return ArticleType.SHOW;
        } else {
            return ArticleType.UNKNOWN;
        }
    }
    @Override
    public ItemType getHomeScreenItemType() {
        return ItemType.ARTICLE;
    }
}
