package com.yahoo.mobile.client.android.plus7.webservice;

import android.content.Context;
import android.net.Uri;

import com.quamevik.android.networking.http.OAuthWebFetcher;
import com.quamevik.android.networking.http.OAuthWebFetcherListener;
import com.yahoo.mobile.client.android.plus7.Config;

import java.util.Hashtable;

/**
 * Builds the signed YQL requests of the backend (Config.oauthApiBaseUrl()) that the legacy screens
 * make: the episodes of a show or of a category, and the FAQ article. Each is returned unstarted;
 * the reply is JSON under query.results. Values go in as request parameters (@name in the
 * statement).
 */
public class Plus7WebserviceHelper {
    private static final String FAQ_ASSET_ID = "app-faq-android";

    /**
     * The OAuth consumer secret: the setting plus7.oauth_consumer_secret, none when unset.
     */
    public static String getSecret() {
        return System.getProperty("plus7.oauth_consumer_secret", "");
    }

    private static Hashtable<String, String> oAuthKeys() {
        Hashtable<String, String> keys = new Hashtable<String, String>();
        keys.put("yos.consumerKey", System.getProperty("plus7.oauth_consumer_key", ""));
        keys.put("yos.consumerSecret", getSecret());
        return keys;
    }

    /**
     * OAuthWebFetcher appends the statement, encoded, after q= and then format=json.
     */
    private static OAuthWebFetcher yql(Context context, OAuthWebFetcherListener listener, String name,
            String value, String statement) {
        String url = Config.oauthApiBaseUrl() + "v1/yql?jsonCompat=new&" + name + "="
                + Uri.encode(value) + "&q=";
        return OAuthWebFetcher.oAuthWebFetcherGetRequest(context, listener, url, oAuthKeys(), statement);
    }

    /**
     * query.results.json.episodes: the episodes under a show key or a category key.
     */
    private static OAuthWebFetcher episodes(Context context, OAuthWebFetcherListener listener, String key) {
        return yql(context, listener, "key", key, "select * from plus7.episodes where key=@key");
    }

    public static OAuthWebFetcher oAuthWebFetcherGetEpisodesByShowID(Context context,
            OAuthWebFetcherListener listener, String showId) {
        return episodes(context, listener, showId);
    }

    public static OAuthWebFetcher oAuthWebFetcherGetMostViewedShows(Context context, OAuthWebFetcherListener listener) {
        return episodes(context, listener, "mostviewed");
    }

    public static OAuthWebFetcher oAuthWebFetcherGetJustAddedShows(Context context, OAuthWebFetcherListener listener) {
        return episodes(context, listener, "justadded");
    }

    public static OAuthWebFetcher oAuthWebFetcherGetExpiringSoonShows(Context context, OAuthWebFetcherListener listener) {
        return episodes(context, listener, "expiringsoon");
    }

    public static OAuthWebFetcher oAuthWebFetcherGetSneakPeeksShows(Context context, OAuthWebFetcherListener listener) {
        return episodes(context, listener, "sneakpeek");
    }

    /**
     * The featured episodes are the home feed's.
     */
    public static OAuthWebFetcher oAuthWebFetcherGetFeaturedShows(Context context, OAuthWebFetcherListener listener) {
        return episodes(context, listener, "home");
    }

    /**
     * query.results.assets.asset: the FAQ article, with its headline and HTML body.
     */
    public static OAuthWebFetcher oAuthWebFetcherGetFAQContent(Context context, OAuthWebFetcherListener listener) {
        return yql(context, listener, "assetId", FAQ_ASSET_ID, "select * from al-asset where assetid=@assetId");
    }
}
