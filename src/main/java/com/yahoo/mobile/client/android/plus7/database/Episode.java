/*
 * Episode is the app's model of one video episode, filled from a feed JSON object, a database
 * Cursor, Jackson binding or a Parcel, and carried through lists, screens and the home feed.
 * setExpires turns the expiry time in epoch seconds into the expiresSoon and expired flags, and
 * every input path that sets expiry goes through it. The nested TimeShiftInfo holds per-region
 * activation and expiry times, which isVisibleAfterDateShift checks against the configured region.
 * CdpState keeps list membership as keys of a map, for example the watchlist and continue-watching
 * lists. Episode.List.cook filters a list down to visible episodes, and creates each episode's CDP
 * state along the way.
 */
package com.yahoo.mobile.client.android.plus7.database;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.yahoo.mobile.client.android.plus7.App;
import com.yahoo.mobile.client.android.plus7.Config;
import com.yahoo.mobile.client.android.plus7.api.BooleanDeserializer;
import com.yahoo.mobile.client.android.plus7.model.HomeScreenFeedContent;
import com.yahoo.mobile.client.android.plus7.model.TimeshiftViewingRegion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unknown JSON keys are skipped rather than failing the bind, so extra feed fields never abort
 * building an Episode.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Episode extends BaseModel implements Serializable, HomeScreenFeedContent, Parcelable {

    public String id;
    @JsonProperty("show")
    public String showName;
    @JsonProperty("episode")
    public String episodeNo;
    @JsonProperty("headline")
    public String headline;
    @JsonProperty("abstract")
    public String episodeAbstract;
    /**
     * Epoch seconds: setExpires compares it against System.currentTimeMillis() / 1000, and 0 means
     * no expiry.
     */
    public long expires;
    public String image;
    public String category;
    @JsonProperty("key")
    public String showId;
    public double duration;
    public String bcid;
    public String url;
    public String uuid;
    @JsonProperty("expires_notice")
    public String expiresNotice;
    /**
     * Derived by setExpires rather than read from JSON, so Jackson must not bind it directly.
     */
    @JsonIgnore
    public boolean expiresSoon;
    public boolean expired;
    public long published;
    /**
     * Stays 0 unless JSON, the Cursor or the JSON constructor's mIndex supplies a position.
     */
    @JsonProperty("feed_index")
    public int index = 0;
    /**
     * Bound through BooleanDeserializer instead of Jackson's default boolean handling.
     */
    @JsonProperty("extra")
    @JsonDeserialize(using = BooleanDeserializer.class)
    public boolean isExtra;
    @JsonProperty("time_shift")
    public TimeShiftInfo timeShiftInfo;
    public Classification classification;
    @JsonProperty("cdp")
    public CdpState cdpState;
    /**
     * -1 is the default until a color is assigned; it is written to and read from the Parcel like
     * any other field.
     */
    public int color = -1;

    public String featured_text;

    public Episode() {
    }

    /**
     * Reads one row by column name; id, isExtra, timeShiftInfo, classification and cdpState are
     * not read and keep their defaults. A column missing from the query makes getColumnIndex
     * return -1, and the getter then fails.
     */
    public Episode(Cursor c) {
        showName = c.getString(c.getColumnIndex("show"));
        episodeNo = c.getString(c.getColumnIndex("episode"));
        headline = c.getString(c.getColumnIndex("headline"));
        // The abstract is stored under the column "abstract_sql", not "abstract" as in JSON.
        episodeAbstract = c.getString(c.getColumnIndex("abstract_sql"));
        // Goes through setExpires so that expiresSoon and expired are recomputed from the stored
        // value.
        setExpires(c.getLong(c.getColumnIndex("expires")));
        showId = c.getString(c.getColumnIndex("key"));
        url = c.getString(c.getColumnIndex("url"));
        uuid = c.getString(c.getColumnIndex("uuid"));
        image = c.getString(c.getColumnIndex("image"));
        duration = c.getDouble(c.getColumnIndex("duration"));
        bcid = c.getString(c.getColumnIndex("bcid"));
        index = c.getInt(c.getColumnIndex("feed_index"));
        published = c.getLong(c.getColumnIndex("published"));
        expiresNotice = c.getString(c.getColumnIndex("expires_notice"));

    }

    public void setBrightcoveAccountId(String accountId) {
        bcid = accountId;
    }

    /**
     * Takes the duration in seconds as text; an empty or null string leaves the current duration
     * as it is, and non-numeric text throws NumberFormatException from parseDouble.
     */
    public void setDuration_s(String dur) {
        if(!TextUtils.isEmpty(dur)) {
            duration = Double.parseDouble(dur);
        }
    }

    public void setKey(String key) {
        showId = key;
    }

    /**
     * Reads the episode fields from a feed JSON object; each field falls back
     * to a default when it is missing, null or malformed.
     */
    public void parseJson(JSONObject jo) {

        // Each field gets its own try block, so one malformed value only resets that field and the
        // rest are still read. parseJson does not set id, index, isExtra, timeShiftInfo,
        // classification or cdpState.
        try {
            showName = jo.has("show") && !jo.isNull("show") ? jo.getString("show") : null;
        } catch (JSONException ex) {
            App.printLogException("Create Episode Object ( showName )", ex);
            showName = null;
        }

        try {
            episodeNo = jo.has("episode") && !jo.isNull("episode") ? jo.getString("episode") : null;
        } catch (JSONException ex) {
            App.printLogException("Create Episode Object ( episodeNo )", ex);
            episodeNo = null;
        }

        try {
            headline = jo.has("headline") && !jo.isNull("headline") ? jo.getString("headline") : null;
        } catch (JSONException ex) {
            App.printLogException("Create Episode Object ( headline )", ex);
            headline = null;
        }

        try {
            episodeAbstract = jo.has("abstract") && !jo.isNull("abstract") ? jo.getString("abstract") : null;
        } catch (JSONException ex) {
            App.printLogException("Create Episode Object ( episodeAbstract )", ex);
            episodeAbstract = null;
        }

        try {
            // Expiry goes through setExpires so the derived flags follow the new value; a missing
            // key gives 0, which clears both flags.
            long expiresL = jo.has("expires") && !jo.isNull("expires") ? jo.getLong("expires") : 0L;
            setExpires(expiresL);
        } catch (JSONException ex) {
            App.printLogException("Create Episode Object ( expires )", ex);
            setExpires(0);
        }

        try {
            expiresNotice = jo.has("expires_notice") && !jo.isNull("expires_notice")
                    ? jo.getString("expires_notice") : null;
        } catch (JSONException ex) {
            App.printLogException("Create Episode Object ( expires_notice )", ex);
            // On a parse error this field becomes an empty string, while a missing or null key
            // gives null, so callers may see either value.
            expiresNotice = "";
        }

        try {
            published = jo.has("published") && !jo.isNull("published") ? jo.getLong("published") : 0L;
        } catch (JSONException ex) {
            App.printLogException("Create Episode Object ( published )", ex);
            published = 0;
        }

        try {
            showId = jo.has("key") && !jo.isNull("key") ? jo.getString("key") : null;
        } catch (JSONException ex) {
            App.printLogException("Create Episode Object (showId )", ex);
            showId = null;
        }

        try {
            url = jo.has("url") && !jo.isNull("url") ? jo.getString("url") : null;
        } catch (JSONException ex) {
            App.printLogException("Create Episode Object ( url )", ex);
            url = null;
        }

        try {
            uuid = jo.has("uuid") && !jo.isNull("uuid") ? jo.getString("uuid") : null;
        } catch (JSONException ex) {
            App.printLogException("Create Episode Object ( uuid )", ex);
            uuid = null;
        }

        try {
            image = jo.has("image") && !jo.isNull("image") ? jo.getString("image") : null;
        } catch (JSONException ex) {
            App.printLogException("Create Episode Object ( image )", ex);
            image = null;
        }

        // getDouble also accepts numeric strings; a value that cannot be read as a number ends in
        // the catch and gives 0.
        try {
            if(jo.has("duration") && !jo.isNull("duration")) {
                duration = jo.getDouble("duration");
            } else {
                duration = 0d;
            }
        } catch (JSONException ex) {
            App.printLogException("Create Episode Object ( duration )", ex);
            duration = 0d;
        }
        try {
            bcid = jo.has("bcid") && !jo.isNull("bcid") ? jo.getString("bcid") : null;
        } catch (JSONException ex) {
            App.printLogException("Create Episode Object ( uuid )", ex);
            bcid = null;
        }
    }

    /**
     * Episodes are equal only by id. Episodes built from a Cursor or from JSON leave id null, so
     * any two of them compare equal to each other and share hash code 0.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Episode other = (Episode) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Starts with an empty CdpState, so watchlist checks on this episode work at once without a
     * call to ensureCdpState.
     */
    public Episode(String id) {
        this.id = id;
        cdpState = new CdpState();
    }

    /**
     * parseJson does not touch index, so the feed position passed by the caller is the final
     * value.
     */
    public Episode(JSONObject jo, int mIndex) throws JSONException {
        parseJson(jo);
        index = mIndex;
    }

    /**
     * Returns true when there is no time-shift data or no activation date for the region. With an
     * unknown region, the latest activation across all regions is used, so the episode only shows
     * once every listed region has activated. For example, with activations at 100 and 200 seconds
     * the episode becomes visible after epoch second 200.
     */
    public boolean isVisibleAfterDateShift() {
        if (timeShiftInfo != null) {
            Date activatesDate;
            if (Config.CURRENT_REGION == TimeshiftViewingRegion.UNKNOWN) {
                activatesDate = timeShiftInfo.getLatestActivatesDate();
            } else {
                activatesDate = timeShiftInfo.getActivatesDate(Config.CURRENT_REGION);
            }
            if (activatesDate != null) {
                Date now = new Date();
                return now.after(activatesDate);
            }
        }
        return true;
    }

    /**
     * duration is in seconds. For 5400, hours = 1 and mins holds the leftover 1800 seconds, and
     * dividing by 60 gives "1 hr 30 mins". Exactly 3600 falls through to the last branch and gives
     * "60 Minutes", 90 gives "1 Minute", 45 gives "45 Seconds", and 0 or less gives an empty
     * string.
     */
    public String getDurationString() {
        String s;
        if (duration <= 0) {
            s = "";
        } else if (duration > 3600) { // more than 1 hour
            int hours = (int) (duration / 3600);
            int mins = (int) (duration - hours * 60 * 60);
            s = hours + " hr " + mins / 60 + " mins";
        } else if (duration < 60) {// small than 1 min
            s = (int) duration + " Seconds";
        } else {
            int mins = (int) (duration / 60);
            s = mins + (mins == 1 ? " Minute" : " Minutes");
        }
        return s;
    }

    /**
     * Jackson binds "expires" through this setter; a value that cannot be parsed, including null,
     * is treated as 0, which clears both derived flags.
     */
    @JsonProperty("expires")
    public void setExpires(String expires) {
        try {
            setExpires(Long.parseLong(expires));
        } catch (Exception e) {
            setExpires(0);
        }
    }

    /**
     * expiresSoon is true when fewer than 172800 seconds (two days) remain. For example, expires =
     * now + 100000 gives true, and a time already past gives a negative remainder, which is also
     * true. The else branch leaves expired unchanged.
     */
    public void setExpires(long expires) {
        this.expires = expires;
        if(expires == 0) {
            expired = false;
            expiresSoon = false;
        } else {
            long now = System.currentTimeMillis() / 1000;
            long secondsRemaining = expires - now;
            expiresSoon = secondsRemaining < 60 * 60 * 24 * 2;
        }
    }

    /**
     * Membership is only the presence of the key; the stored value is null, so the add and remove
     * methods can be repeated without effect.
     */
    public void addToWatchlist() {
        ensureCdpState();
        cdpState.lists.put("watchlist", null);
    }

    public void removeFromWatchList() {
        ensureCdpState();
        cdpState.lists.remove("watchlist");
    }

    public void addToContinueWatchingList() {
        ensureCdpState();
        cdpState.lists.put("continue-watching", null);
    }

    public void removeFromContinueWatchingList() {
        ensureCdpState();
        cdpState.lists.remove("continue-watching");
    }

    /**
     * Guards the membership checks below, so a missing cdpState or a null lists map reads as "not
     * on the list" instead of throwing.
     */
    @JsonIgnore
    public boolean isCDPReady() {
        return cdpState != null && cdpState.lists != null;
    }

    @JsonIgnore
    public boolean isOnWatchlist() {
        return isCDPReady() && cdpState.lists.containsKey("watchlist");
    }

    @JsonIgnore
    public boolean isOnContinueWatchinglist() {
        return isCDPReady() && cdpState.lists.containsKey("continue-watching");
    }

    /**
     * True only when the Brightcove account id is one of the configured CDP-enabled accounts; a
     * null bcid is passed straight to contains.
     */
    @JsonIgnore
    public boolean isCDPEpisode() {
        return Config.CDP_ENABLED_BRIGHTCOVE_ACCOUNTS.contains(bcid);
    }

    /**
     * Creates missing CDP state in place so that the list mutators above never dereference null;
     * it never replaces an existing map.
     */
    private void ensureCdpState() {
        if (cdpState == null) {
            cdpState = new CdpState();
        }
        if (cdpState.lists == null) {
            cdpState.lists = new HashMap<String, Object>();
        }
    }
    @Override
    public ItemType getHomeScreenItemType() {
        return ItemType.EPISODE;
    }

    /**
     * Used as the filter predicate by Episode.List.cook. Every call creates the CDP state if it is
     * missing, even for an episode that ends up filtered out.
     */
    public boolean cook() {
        ensureCdpState();
        return isVisibleAfterDateShift();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor field for field;
     * inserting or reordering one side shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.showName);
        dest.writeString(this.episodeNo);
        dest.writeString(this.headline);
        dest.writeString(this.episodeAbstract);
        dest.writeLong(this.expires);
        dest.writeLong(this.published);
        dest.writeString(this.expiresNotice);
        dest.writeByte(expiresSoon ? (byte) 1 : (byte) 0);
        dest.writeByte(expired ? (byte) 1 : (byte) 0);
        dest.writeString(this.showId);
        dest.writeString(this.url);
        dest.writeString(this.uuid);
        dest.writeString(this.image);
        dest.writeDouble(this.duration);
        dest.writeString(this.bcid);
        dest.writeInt(this.index);
        dest.writeByte(isExtra ? (byte)1 : (byte)0);
        dest.writeParcelable(this.timeShiftInfo, flags);
        // classification is written as its ordinal, and -1 stands for null; the reader indexes
        // Classification.values() with it, so both sides depend on the same enum order.
        dest.writeInt(this.classification == null ? -1 : this.classification.ordinal());
        dest.writeParcelable(this.cdpState, flags);
        dest.writeString(featured_text);
        dest.writeInt(this.color);
    }

    /**
     * Restores fields in exactly the order writeToParcel wrote them; expiresSoon and expired are
     * read back as stored rather than recomputed through setExpires.
     */
    protected Episode(Parcel in) {
        this.id = in.readString();
        this.showName = in.readString();
        this.episodeNo = in.readString();
        this.headline = in.readString();
        this.episodeAbstract = in.readString();
        this.expires = in.readLong();
        this.published = in.readLong();
        this.expiresNotice = in.readString();
        this.expiresSoon = in.readByte() != 0;
        this.expired = in.readByte() != 0;
        this.showId = in.readString();
        this.url = in.readString();
        this.uuid = in.readString();
        this.image = in.readString();
        this.duration = in.readDouble();
        this.bcid = in.readString();
        this.index = in.readInt();
        this.isExtra =  in.readByte() == 0 ? false : true;
        this.timeShiftInfo = in.readParcelable(TimeShiftInfo.class.getClassLoader());
        int tmpClassification = in.readInt();
        this.classification = tmpClassification == -1 ? null : Classification.values()[tmpClassification];
        this.cdpState = in.readParcelable(CdpState.class.getClassLoader());
        this.featured_text = in.readString();
        this.color = in.readInt();
    }

    public static final Parcelable.Creator<Episode> CREATOR = new Parcelable.Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel source) {
            return new Episode(source);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TimeShiftInfo implements Serializable, Parcelable {
        /**
         * Maps a region code to an epoch time in seconds; the getters multiply by 1000 to build a
         * Date.
         */
        public HashMap<String, Long> activates = new HashMap<String, Long>();
        public HashMap<String, Long> expires = new HashMap<String, Long>();

        public Date getExpiresDate(TimeshiftViewingRegion region) {
            Long date = expires.get(region.regionCode);
            return date != null ? new Date(date * 1000) : null;
        }

        /**
         * Starts at -1 and keeps the largest non-null value. An empty map, or one that holds only
         * values below 1, gives null, which isVisibleAfterDateShift treats as visible.
         */
        public Date getLatestActivatesDate() {
            long date = -1;
            for (Long activateDate : activates.values()) {
                if (activateDate != null && activateDate > date) {
                    date = activateDate;
                }
            }
            return date < 1 ? null : new Date(date * 1000);
        }

        public Date getActivatesDate(TimeshiftViewingRegion region) {
            Long date = activates.get(region.regionCode);
            return date != null ? new Date(date * 1000) : null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(this.activates);
            dest.writeSerializable(this.expires);
        }

        public TimeShiftInfo() {
        }

        /**
         * Reads the two maps in the same order writeToParcel wrote them; the unchecked casts rely
         * on that order.
         */
        protected TimeShiftInfo(Parcel in) {
            this.activates = (HashMap<String, Long>) in.readSerializable();
            this.expires = (HashMap<String, Long>) in.readSerializable();
        }

        public static final Parcelable.Creator<TimeShiftInfo> CREATOR = new Parcelable.Creator<TimeShiftInfo>() {
            @Override
            public TimeShiftInfo createFromParcel(Parcel source) {
                return new TimeShiftInfo(source);
            }

            @Override
            public TimeShiftInfo[] newArray(int size) {
                return new TimeShiftInfo[size];
            }
        };
    }

    public static class CdpState implements Parcelable {
        private CdpAttributes attributes;
        /**
         * Keys are list names such as "watchlist" and "continue-watching"; values are not read by
         * the membership checks.
         */
        public HashMap<String, Object> lists = new HashMap<String, Object>();

        /**
         * Creates an empty CdpAttributes on first access, so callers never get null even when none
         * was parceled.
         */
        public CdpAttributes getAttributes() {
            if (attributes == null) {
                attributes = new CdpAttributes();
            }
            return attributes;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.attributes, flags);
            dest.writeSerializable(this.lists);
        }

        public CdpState() {
        }

        /**
         * attributes may come back null when it was never created before writing, and
         * getAttributes fills it in lazily.
         */
        protected CdpState(Parcel in) {
            this.attributes = in.readParcelable(CdpAttributes.class.getClassLoader());
            this.lists = (HashMap<String, Object>) in.readSerializable();
        }

        public static final Parcelable.Creator<CdpState> CREATOR = new Parcelable.Creator<CdpState>() {
            @Override
            public CdpState createFromParcel(Parcel source) {
                return new CdpState(source);
            }

            @Override
            public CdpState[] newArray(int size) {
                return new CdpState[size];
            }
        };
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CdpAttributes implements Parcelable {
        public float lastViewed;
        public float lastPosition;
        public String type;
        public int timeAdded;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Four fields in a fixed order, which the Parcel constructor below reads back in the same
         * order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.lastViewed);
            dest.writeFloat(this.lastPosition);
            dest.writeString(this.type);
            dest.writeInt(this.timeAdded);
        }

        public CdpAttributes() {
        }

        protected CdpAttributes(Parcel in) {
            this.lastViewed = in.readFloat();
            this.lastPosition = in.readFloat();
            this.type = in.readString();
            this.timeAdded = in.readInt();
        }

        public static final Parcelable.Creator<CdpAttributes> CREATOR = new Parcelable.Creator<CdpAttributes>() {
            @Override
            public CdpAttributes createFromParcel(Parcel source) {
                return new CdpAttributes(source);
            }

            @Override
            public CdpAttributes[] newArray(int size) {
                return new CdpAttributes[size];
            }
        };
    }

    public static class List extends ArrayList<Episode> implements Serializable {
        /**
         * Returns a new list and leaves this one unchanged. It keeps only episodes whose cook() is
         * true, in their original order, and an empty list gives an empty result.
         */
        public Episode.List cook() {
            Episode.List results = new List();
            for (Episode v : this) {
                if (v.cook()) {
                    results.add(v);
                }
            }
            return results;
        }
    }
}
