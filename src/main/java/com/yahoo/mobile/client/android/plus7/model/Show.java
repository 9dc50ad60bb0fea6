/*
 * Model of one show, built four ways: by Jackson from JSON with unknown properties ignored, from a
 * database Cursor, from an org.json object, and from a Parcel. Cursor and org.json lookups go
 * through the keys in Json.Show, and both paths derive the classification enum from its string.
 * Parcel writing and reading must list fields in the same order, and equality rests only on the id
 * held by Identifiable. Helper methods decide iframe presence, my-show and live-show status, DRM
 * visibility and genre membership.
 */
package com.yahoo.mobile.client.android.plus7.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.yahoo.mobile.client.android.plus7.Config;
import com.yahoo.mobile.client.android.plus7.database.Classification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Show extends Identifiable implements Serializable, HomeScreenFeedContent, Parcelable {

    public static final int NOTIFICATION_NEW_EPISODES = 0;
    public static final int NOTIFICATION_EXPIRE = 1;
    public static final int NOTIFICATION_WATCHLIST = 3;

    /**
     * Do not modify the serial version UID
     */
    private static final long serialVersionUID = 5525391941607902696L;

    public String asset_id;
    public String key;

    public String info;
    public String title;
    public String classificationString;
    public Classification classification;
    public String available;
    @JsonProperty("next_time")
    public String nextTime;
    @JsonProperty("next_channel")
    public String nextChannel;
    public String channel;
    public String keyart;
    public String genre;
    public String cast;
    public String image;
    public String url;
    public String spaceid;
    public String hotlistpath;
    public boolean requiresDRM;
    public String social_wall;
    public String chat_channel;

    public String iframe_url;
    public String iframe_name;
    public String iframe_icon;

    //for look up if show is under my shows or not
    public boolean myShow = false;

    /**
     * -1 is the default when no color has been set, and it travels through the parcel like the
     * other fields.
     */
    public int color = -1;

    public String shareurl;
    public String featured_text;

    /**
     * True only when both name and URL are non-null and non-empty; the icon is not checked.
     */
    public boolean hasIframe() {
        return !TextUtils.isEmpty(iframe_name) && !TextUtils.isEmpty(iframe_url);
    }

    /**
     * Exposes the fixed UID used for Java serialization of shows.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public boolean isMyShow() {
        // The live streaming show never counts as one of the user's shows, even when myShow is
        // set.
        return myShow && !isLiveStreamingShow();
    }

    // the live streaming show key is 'autv-plus7-live-tv'
    public boolean isLiveStreamingShow() {
        // A null key means not live. contentEquals compares the exact characters, so case matters.
        return this.key != null && this.key.contentEquals("autv-plus7-live-tv");
    }

    public boolean isVisible() {
        // Hidden only when the show requires DRM and Config flags Widevine as broken on this
        // Android version; every non-DRM show is visible.
        return !requiresDRM || !Config.ANDROID_VERSION_HAS_BROKEN_WIDEVINE;
    }

    /**
     * Named subclasses fix the generic type arguments of these maps and lists; ShowsResponse uses
     * them for show maps and key indexes.
     */
    public static class Index extends HashMap<String, java.util.List<String>> {}

    public static class Map extends HashMap<String, Show> {}

    public static class List extends ArrayList<Show> {}

    /**
     * Splits the stored genre on commas and compares each part case-insensitively, without
     * trimming. With genre "Drama, Comedy", the check "comedy" fails because the part is "
     * Comedy". An empty check or a null genre gives false.
     */
    public boolean hasGenre(String check) {
        boolean hasGenre = false;
        if (!TextUtils.isEmpty(check) && this.genre != null) {
            String genres[] = this.genre.split(",");
            for (String checkAgainst : genres) {
                if (checkAgainst.toLowerCase().equals(check.toLowerCase())) {
                    hasGenre = true;
                    break;
                }
            }
        }

        return hasGenre;
    }

    public Show() { }

    /**
     * Reads columns named by Json.Show, so each one must exist in the cursor. Cast comes from the
     * CAST_SQL column, and asset_id, key, channel and the iframe and social fields are left unset.
     */
    public Show(Cursor data) {
        super(data);

        this.info = data.getString(data.getColumnIndex(Json.Show.INFO));
        this.title = data.getString(data.getColumnIndex(Json.Show.TITLE));
        this.available = data.getString(data.getColumnIndex(Json.Show.AVAILABLE));
        this.keyart = data.getString(data.getColumnIndex(Json.Show.KEY_ART));
        this.genre = data.getString(data.getColumnIndex(Json.Show.GENRE));
        this.cast = data.getString(data.getColumnIndex(Json.Show.CAST_SQL));
        this.image = data.getString(data.getColumnIndex(Json.Show.IMAGE));
        this.nextChannel = data.getString(data.getColumnIndex(Json.Show.NEXT_CHANNEL));
        this.nextTime = data.getString(data.getColumnIndex(Json.Show.NEXT_TIME));
        this.url = data.getString(data.getColumnIndex(Json.Show.URL));
        this.spaceid = data.getString(data.getColumnIndex(Json.Show.SPACEID));
        this.hotlistpath = data.getString(data.getColumnIndex(Json.Show.HOTLISTPATH));
        // The flag is stored as an integer, and only 1 counts as true.
        this.requiresDRM = data.getInt(data.getColumnIndex(Json.Show.REQUIRES_DRM)) == 1;
        this.classificationString  = data.getString(data.getColumnIndex(Json.Show.CLASSIFICATION));
        this.classification = Classification.fromString(classificationString);
    }

    /**
     * Every key is optional: a missing or JSON-null value leaves the field null, or false for
     * requiresDRM. A requiresDRM value that getBoolean cannot read as a boolean throws
     * JSONException.
     */
    public Show(String id, JSONObject jo) throws JSONException {
        super(id);

        this.title = jo.has(Json.Show.TITLE) && !jo.isNull(Json.Show.TITLE) ? jo.getString(Json.Show.TITLE) : null;
        this.classificationString = jo.has(Json.Show.CLASSIFICATION) && !jo.isNull(Json.Show.CLASSIFICATION) ? jo.getString(Json.Show.CLASSIFICATION) : null;
        this.available = jo.has(Json.Show.AVAILABLE) && !jo.isNull(Json.Show.AVAILABLE) ? jo.getString(Json.Show.AVAILABLE) : null;
        this.keyart = jo.has(Json.Show.KEY_ART) && !jo.isNull(Json.Show.KEY_ART) ? jo.getString(Json.Show.KEY_ART) : null;
        String genre = jo.has(Json.Show.GENRE) && !jo.isNull(Json.Show.GENRE) ? jo.getString(Json.Show.GENRE) : null;
        this.cast = jo.has(Json.Show.CAST) && !jo.isNull(Json.Show.CAST) ? jo.getString(Json.Show.CAST) : null;
        this.image = jo.has(Json.Show.IMAGE) && !jo.isNull(Json.Show.IMAGE) ? jo.getString(Json.Show.IMAGE) : null;
        this.info = jo.has(Json.Show.INFO) && !jo.isNull(Json.Show.INFO) ? jo.getString(Json.Show.INFO) : null;
        this.nextChannel = jo.has(Json.Show.NEXT_CHANNEL) && !jo.isNull(Json.Show.NEXT_CHANNEL) ? jo.getString(Json.Show.NEXT_CHANNEL) : null;
        this.nextTime= jo.has(Json.Show.NEXT_TIME)&& !jo.isNull(Json.Show.NEXT_TIME) ? jo.getString(Json.Show.NEXT_TIME) : null;
        this.url = jo.has(Json.Show.URL) && !jo.isNull(Json.Show.URL) ? jo.getString(Json.Show.URL) : null;
        this.spaceid = jo.has(Json.Show.SPACEID) && !jo.isNull(Json.Show.SPACEID) ? jo.getString(Json.Show.SPACEID) : null;
        this.hotlistpath = jo.has(Json.Show.HOTLISTPATH) && !jo.isNull(Json.Show.HOTLISTPATH) ? jo.getString(Json.Show.HOTLISTPATH) : null;
        this.requiresDRM = jo.has(Json.Show.REQUIRES_DRM) && !jo.isNull(Json.Show.REQUIRES_DRM) ? jo.getBoolean(Json.Show.REQUIRES_DRM) : false;

        // only the first of several comma separated genres is kept
        if (genre != null && genre.contains(",")) {
            // For "Drama,Comedy", indexOf returns 5, leaving "Drama"; a genre without a comma is
            // kept whole.
            this.genre = genre.substring(0, genre.indexOf(","));
        } else {
            this.genre = genre;
        }

        this.classification = Classification.fromString(classificationString);
    }

	@Override
	public String toString() {
		// Returns null when no title was set.
		return title;
	}

	@Override
	public ItemType getHomeScreenItemType() {
		return ItemType.SHOW;
	}

	/**
	 * Shows are equal when their ids match, including when both ids are null; all other fields are
	 * ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Show other = (Show) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
     * Parcelable creator
     * @see #writeToParcel
     */
    public final static Parcelable.Creator<Show> CREATOR = new Creator<Show>() {

        @Override
        public Show createFromParcel(final Parcel in) {
            return new Show(in);
        }

        @Override
        public Show[] newArray(final int size) {
            return (new Show[size]);
        }

    };

    /**
     * Parcelable constructor
     * @see #writeToParcel
     * @param in
     */
    protected Show(Parcel in) {
        // Reads in exactly the order writeToParcel writes. The id comes first because it is passed
        // to the Identifiable constructor.
        super(in.readString());
        this.asset_id = in.readString();
        this.key = in.readString();
        this.info = in.readString();
        this.title = in.readString();
        this.classificationString = in.readString();
        int tmpClassification = in.readInt();
        // The int is an ordinal into Classification.values(), with -1 meaning null, so reordering
        // that enum changes what parcelled shows decode to.
        this.classification = tmpClassification == -1 ? null : Classification.values()[tmpClassification];
        this.available = in.readString();
        this.nextTime = in.readString();
        this.nextChannel = in.readString();
        this.channel = in.readString();
        this.keyart = in.readString();
        this.genre = in.readString();
        this.cast = in.readString();
        this.image = in.readString();
        this.url = in.readString();
        this.spaceid = in.readString();
        this.hotlistpath = in.readString();
        // The flag was written with writeValue, so it comes back as a boxed Boolean and is unboxed
        // here.
        this.requiresDRM = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.social_wall = in.readString();
        this.chat_channel = in.readString();

        this.iframe_url = in.readString();
        this.iframe_name = in.readString();
        this.iframe_icon = in.readString();
        this.shareurl = in.readString();
        this.featured_text = in.readString();
        this.color = in.readInt();

        this.myShow = ((Boolean) in.readValue((Boolean.class.getClassLoader())));

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Any field added here must be read at the same position in the Parcel constructor, or
        // every later field is shifted.
        dest.writeString(this.id);
        dest.writeString(this.asset_id);
        dest.writeString(this.key);
        dest.writeString(this.info);
        dest.writeString(this.title);
        dest.writeString(this.classificationString);
        // Writes -1 for a null classification and the enum ordinal otherwise.
        dest.writeInt(this.classification == null ? -1 : this.classification.ordinal());
        dest.writeString(this.available);
        dest.writeString(this.nextTime);
        dest.writeString(this.nextChannel);
        dest.writeString(this.channel);
        dest.writeString(this.keyart);
        dest.writeString(this.genre);
        dest.writeString(this.cast);
        dest.writeString(this.image);
        dest.writeString(this.url);
        dest.writeString(this.spaceid);
        dest.writeString(this.hotlistpath);
        dest.writeValue(requiresDRM);
        dest.writeString(this.social_wall);
        dest.writeString(this.chat_channel);

        dest.writeString(this.iframe_url);
        dest.writeString(this.iframe_name);
        dest.writeString(this.iframe_icon);
        dest.writeString(this.shareurl);
        dest.writeString(this.featured_text);
        dest.writeInt(this.color);
        dest.writeValue(this.myShow);
    }
}
