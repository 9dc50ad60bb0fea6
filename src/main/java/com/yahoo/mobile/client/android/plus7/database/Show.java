/*
 * Holds one show's catalogue data, filled from JSON through Jackson (unknown JSON properties are
 * ignored), stored as a DBFlow model, passed between Android components as a Parcelable, and shown
 * as a show item in the home screen feed. Shows print and sort by their key, and the nested List
 * groups them under one index character taken from the key just after the shared prefix.
 * writeToParcel and the Parcel constructor must read and write the same fields in the same order.
 * Show_Adapter stores only part of these fields in the database.
 */
package com.yahoo.mobile.client.android.plus7.database;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.yahoo.mobile.client.android.plus7.Config;
import com.yahoo.mobile.client.android.plus7.api.BooleanDeserializer;
import com.yahoo.mobile.client.android.plus7.model.HomeScreenFeedContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Show extends BaseModel implements Serializable, HomeScreenFeedContent, Parcelable, Comparable {
    /**
     * Only its length is used: getIndexCharacter skips that many characters of the key. The key is
     * not checked to actually start with this text.
     */
    private static final String KEY_PREFIX = "autv-plus7-";

    public static final int NOTIFICATION_NEW_EPISODES = 0;
    public static final int NOTIFICATION_EXPIRE = 1;
    public static final int NOTIFICATION_WATCHLIST = 3;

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
    public String shareurl;
    public String featured_text;
    /**
     * Each season is a free-form string map, and parcels carry it as a whole map; it is not stored
     * in the database table.
     */
    public java.util.List<Season> seasons;

    /**
     * -1 is kept when no colour is assigned. The value travels in the parcel but not in the
     * database table.
     */
    public int color = -1;
    /**
     * The custom deserializer turns the JSON value into a boolean. The flag stays false if the
     * JSON omits it.
     */
    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean myShow = false;

    /**
     * Splits the comma-separated genre text and compares each piece case-insensitively with the
     * argument. Pieces are not trimmed, so with genre "Drama, Comedy" the piece is " Comedy", and
     * "comedy" does not match. An empty or null argument, or a null genre, gives false.
     */
    public boolean hasGenre(String _genre) {
        if (!TextUtils.isEmpty(_genre) && genre != null) {
            String[] genres = genre.split(",");
            for (String g : genres) {
                if (g.toLowerCase().equals(_genre.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isMyShow() {
        // A live-streaming show never counts as one of my shows, even when the flag is set.
        return myShow && !isLiveStreamingShow();
    }

    public boolean hasIframe() {
        return !TextUtils.isEmpty(iframe_name) && !TextUtils.isEmpty(iframe_url);
    }

    public boolean isLiveStreamingShow() {
        // Only an exact match of the whole key counts; a null key gives false.
        return key != null && key.contentEquals("autv-plus7-live-tv");
    }

    // Shows that need DRM are hidden on devices with broken Widevine support
    public boolean isVisible() {
        return !requiresDRM || !Config.ANDROID_VERSION_HAS_BROKEN_WIDEVINE;
    }

    /**
     * A plain string-to-string map with no members of its own, so a parcel can rebuild it with
     * readMap.
     */
    public static class Season extends HashMap<String, String> {
    }

    public static class List extends ArrayList<Show> {
        /**
         * Result keys come from a TreeMap, so they are in natural string order, and '#'
         * (non-letters) sorts before 'A'. Shows keep their list order inside each group. An empty
         * list gives an empty map. Every show must have a key that getIndexCharacter can read.
         */
        public Map<String, List> groupByIndex() {
            Map<String, List> result = new TreeMap<>();
            for (Show show : this) {
                String index = show.getIndexCharacter();
                if (!result.containsKey(index)) {
                    result.put(index, new List());
                }
                result.get(index).add(show);
            }
            return result;
        }
    }

    @Override
    public String toString() {
        // Returns the key, which may be null. compareTo relies on this value.
        return key;
    }

    @Override
    public ItemType getHomeScreenItemType() {
        return ItemType.SHOW;
    }

    public String getIndexCharacter() {
        // The character right after the prefix length decides the group: "autv-plus7-news" gives
        // 'n', which becomes "N", and "autv-plus7-7news" gives '7', which becomes "#". A null key
        // throws NullPointerException, and a key no longer than the prefix throws
        // StringIndexOutOfBoundsException.
        char index = key.charAt(KEY_PREFIX.length());
        if (Character.isLetter(index)) {
            index = Character.toUpperCase(index);
        } else {
            index = '#';
        }
        return String.valueOf(index);
    }

    @Override
    public int compareTo(Object other) {
        // Orders shows by comparing their string forms, which is the key for a Show. A null key on
        // this side throws NullPointerException.
        return this.toString().compareTo(other.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.asset_id);
        dest.writeString(this.key);
        dest.writeString(this.info);
        dest.writeString(this.title);
        dest.writeString(this.classificationString);
        // The enum is written as its ordinal, with -1 standing for null. The reader maps the
        // ordinal back through Classification.values(), so both sides must have the same constant
        // order.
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
        dest.writeByte(this.requiresDRM ? (byte) 1 : (byte) 0);
        dest.writeString(this.social_wall);
        dest.writeString(this.chat_channel);
        dest.writeString(this.iframe_url);
        dest.writeString(this.iframe_name);
        dest.writeString(this.iframe_icon);
        dest.writeString(this.shareurl);
        dest.writeString(this.featured_text);
        dest.writeInt(this.color);
        dest.writeByte(this.myShow ? (byte) 1 : (byte) 0);
        // -1 marks a null list, so that after the round trip it stays different from an empty
        // list, which is written as 0.
        if (this.seasons == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.seasons.size());
            for (Season season : this.seasons) {
                dest.writeMap(season);
            }
        }
    }

    public Show() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Any field added to one method
     * must be added at the same position in the other.
     */
    protected Show(Parcel in) {
        this.asset_id = in.readString();
        this.key = in.readString();
        this.info = in.readString();
        this.title = in.readString();
        this.classificationString = in.readString();
        int tmpClassification = in.readInt();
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
        this.requiresDRM = in.readByte() != 0;
        this.social_wall = in.readString();
        this.chat_channel = in.readString();
        this.iframe_url = in.readString();
        this.iframe_name = in.readString();
        this.iframe_icon = in.readString();
        this.shareurl = in.readString();
        this.featured_text = in.readString();
        this.color = in.readInt();
        this.myShow = in.readByte() != 0;
        int seasonCount = in.readInt();
        if (seasonCount == -1) {
            this.seasons = null;
        } else {
            this.seasons = new ArrayList<>(seasonCount);
            for (int i = 0; i < seasonCount; i++) {
                Season season = new Season();
                // readMap fills the new Season with the entries written for it by writeMap.
                in.readMap(season, Season.class.getClassLoader());
                this.seasons.add(season);
            }
        }
    }

    /**
     * Android uses this creator to rebuild Show objects and Show arrays from parcels.
     */
    public static final Parcelable.Creator<Show> CREATOR = new Parcelable.Creator<Show>() {
        @Override
        public Show createFromParcel(Parcel source) {
            return new Show(source);
        }

        @Override
        public Show[] newArray(int size) {
            return new Show[size];
        }
    };
}
