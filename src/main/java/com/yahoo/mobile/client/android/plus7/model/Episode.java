/*
 * Holds one programme episode and restores it from JSON, from a database cursor or from an Android
 * Parcel, with each source filling the same public fields. Setting expires always goes through
 * setExpires, which also recomputes the derived expiresSoon flag. The nested CdpState records
 * which playlists the episode is on; list membership is the presence of a key in its map.
 * TimeShiftInfo holds per-region activation times, which cook() uses through
 * isVisibleAfterDateShift to decide whether the episode is shown yet. The List subclass uses
 * cook() to filter out episodes that are not yet visible.
 */
package com.yahoo.mobile.client.android.plus7.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.yahoo.mobile.client.android.plus7.App;
import com.yahoo.mobile.client.android.plus7.Config;
import com.yahoo.mobile.client.android.plus7.database.Classification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * With ignoreUnknown, Jackson skips JSON properties that have no matching field or setter instead
 * of failing the whole episode.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Episode extends Identifiable implements Serializable, HomeScreenFeedContent, Parcelable {

    /**
     * Playlist information
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CdpAttributes implements Serializable, Parcelable {

        public float lastViewed; // When the episode was last viewed
        public float lastPosition; // Video playback position when episode was last played
        public String type;  // The content type
        public int timeAdded; // When the entry was added to the list

        /* Parcelable */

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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The read constructor below reads these four values back in exactly this order, so
            // the two must change together.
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
    }

    /**
     * Playlist state information
     */
    public static class CdpState implements Serializable,Parcelable {

        /**
         * Keys are list names such as "watchlist" and "continue-watching", and the values are
         * stored as null; only containsKey is checked, so membership is the presence of the key
         * alone.
         */
        public HashMap<String, Object> lists = new HashMap<String, Object>();    //  Play list collection
        private CdpAttributes attributes;

        /**
         * Creates the attributes object on first access, so callers always get a non-null
         * instance.
         */
        public CdpAttributes getAttributes() {
            if (attributes == null) {
                attributes = new CdpAttributes();
            }

            return attributes;
        }

        public void setAttributes(CdpAttributes attributes) {
            this.attributes = attributes;
        }

        /* Parcelable */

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

       @Override
       public int describeContents() {
           return 0;
       }

       @Override
       public void writeToParcel(Parcel dest, int flags) {
           // Both values are written as Serializable rather than as nested Parcelables, and the
           // constructor below reads them back in the same order.
           dest.writeSerializable(this.attributes);
           dest.writeSerializable(this.lists);
      }

      public CdpState() {

      }

      protected CdpState(Parcel in) {
       this.attributes = (CdpAttributes)in.readSerializable();
       this.lists = (HashMap<String, Object>) in.readSerializable();
      }
    }

    /**
     * Serialization
     */
    private static final long serialVersionUID = 3364497494086122538L;

    /**
     * Mapped from the JSON "extra" property; the no-argument constructor sets it to false.
     */
    @JsonProperty("extra")
    public boolean isExtra;

    /**
     * Kept in seconds since the epoch, because setExpires compares it with currentTimeMillis
     * divided by 1000; 0 means no expiry.
     */
    public long expires;

    public long published;

    @JsonProperty("expires_notice")
    public String expiresNotice;

    /**
     * Not read from JSON; setExpires derives it, and the parcel constructor restores it.
     */
    @JsonIgnore
    public boolean expiresSoon;

    /**
     * Comes from JSON or the parcel, and setExpires sets it to false when expires is 0.
     */
    public boolean expired;

    @JsonProperty("show")
    public String showName;

    @JsonProperty("episode")
    public String episodeNo;

    @JsonProperty("headline")
    public String headline;

    @JsonProperty("abstract")
    public String episodeAbstract;

    //the episode's parent show ID
    @JsonProperty("key")
    public String showId;

    public String url;

    public String uuid;

    public String image;

    /**
     * A length in seconds, which getDurationString formats; parseJson uses 0 when the value is
     * missing.
     */
    public double duration;

    /**
     * The Brightcove account id, looked up in the configured account set by isCDPEpisode.
     */
    public String bcid;

    /*
    Color for the episode
     */
    public int color = -1;

    /**
     * Leaves cdpState null; ensureCdpState or cook() creates it later when needed.
     */
    public Episode() {
        isExtra = false;
    }

    /**
     * Starts with an empty CdpState, so the playlist methods work at once.
     */
    public Episode(String id) {
        this.id = id;
        cdpState = new CdpState();
    }

    /**
     * Mapped from "time_shift"; when it is null, isVisibleAfterDateShift treats the episode as
     * always visible.
     */
    @JsonProperty("time_shift")
    public TimeShiftInfo timeShiftInfo;


    /**
     * Both maps are keyed by region code and hold timestamps in seconds, which the getters
     * multiply by 1000 to make Dates.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TimeShiftInfo implements Serializable ,Parcelable{
        public HashMap<String, Long> activates = new HashMap<String, Long>();
        public HashMap<String, Long> expires = new HashMap<String, Long>();

        /**
         * Gets expires date based on region
         *
         * @param region
         * @return Date object
         */
        public Date getExpiresDate(TimeshiftViewingRegion region) {
            // A region with no entry gives null. The Long is unboxed, so the product is computed
            // as a long: 1000 seconds becomes Date(1000000 ms).
            Long date = expires.get(region.regionCode);

            return date != null ? new Date(date * 1000) : null;
        }

        /**
         * Gets latest activates date across all regions
         *
         * @return Date object
         */
        public Date getLatestActivatesDate() {
            // The search starts at -1, so an empty map, or one holding only null or non-positive
            // values, ends below 1 and returns null. For example, {a: 100, b: 250} gives 250,
            // which becomes Date(250000).
            long timestamp = -1;

            for (Long cTimestamp : activates.values()) {
                if (cTimestamp != null && cTimestamp > timestamp) {
                    timestamp = cTimestamp;
                }
            }

            return timestamp < 1 ? null : new Date(timestamp * 1000);
        }

        /**
         * Gets activates date based on region
         *
         * @param region
         * @return Date object
         */
        public Date getActivatesDate(TimeshiftViewingRegion region) {
            Long date = activates.get(region.regionCode);

            return date != null ? new Date(date * 1000) : null;
        }

        public TimeShiftInfo() {}

        /* Parcelable */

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

       @Override
       public int describeContents() {
           return 0;
       }

       @Override
       public void writeToParcel(Parcel dest, int flags) {
           // The order must match the parcel constructor, which reads activates first and then
           // expires.
           dest.writeSerializable(this.activates);
           dest.writeSerializable(this.expires);
      }

      protected TimeShiftInfo(Parcel in) {
          this.activates = (HashMap<String, Long>) in.readSerializable();
          this.expires = (HashMap<String, Long>) in.readSerializable();
      }
    }


    /**
     * Parcelled as its ordinal, with -1 when it is null.
     */
    public Classification classification;

    /**
     * Mapped from the JSON "cdp" property; it stays null until ensureCdpState runs, unless JSON or
     * the parcel supplies it.
     */
    @JsonProperty("cdp")
    public CdpState cdpState;

    /*
    Field used for local DB.
     */
    @JsonProperty(value="feed_index")
    public int index = 0;

    /**
     * Reads the named columns, taking the abstract from "abstract_sql" and not "abstract". Expires
     * goes through setExpires so that expiresSoon is recomputed. Time-shift data, CDP state,
     * classification, isExtra and featured_text are not read from the cursor.
     */
    public Episode(Cursor c){
        super(c);

        color = -1;

        showName = c.getString(c.getColumnIndex("show"));
        episodeNo = c.getString(c.getColumnIndex("episode"));
        headline = c.getString(c.getColumnIndex("headline"));
        episodeAbstract = c.getString(c.getColumnIndex("abstract_sql"));
        setExpires(c.getLong(c.getColumnIndex("expires")));
        showId = c.getString(c.getColumnIndex("key"));
        url = c.getString(c.getColumnIndex("url"));
        uuid = c.getString(c.getColumnIndex("uuid"));
        image = c.getString(c.getColumnIndex("image"));
        duration = c.getDouble(c.getColumnIndex("duration"));
        bcid= c.getString(c.getColumnIndex("bcid"));
        index = c.getInt(c.getColumnIndex("feed_index"));
        published = c.getLong(c.getColumnIndex("published"));
        expiresNotice = c.getString(c.getColumnIndex("expires_notice"));
    }

    /**
     * The superclass constructor reads the id first; the feed position is set after parseJson,
     * taken from the caller and not from the JSON.
     */
    public Episode(JSONObject jo, int mIndex) throws JSONException{
        super(jo);

        color = -1;

        parseJson(jo);
        index = mIndex;
    }

    /**
     * Sets brightcove account id
     *
     * @param accountId
     */
    public void setBrightcoveAccountId(String accountId) {
        bcid = accountId;
    }

    /**
     * Sets duration string
     *
     * @params dur
     */
    public void setDuration_s(String dur){
        // A null or empty string leaves duration unchanged; text that is not a number makes
        // Double.parseDouble throw NumberFormatException.
        if (!TextUtils.isEmpty(dur)) {
            duration = Double.parseDouble(dur);
        }
    }


    public void setKey(String key) {
        showId = key;
    }

    /**
     * Each field is read in its own try, so one bad value is logged and reset to null or 0 without
     * stopping the others. A key that is missing or null gives null or 0. The one exception is
     * expires_notice, which falls back to "" only when reading it throws.
     */
    public void parseJson(JSONObject jo){
        try {
            showName = jo.has("show") && !jo.isNull("show") ? jo.getString("show") : null;
        } catch (JSONException e) {
            App.printLogException("Create Episode Object ( showName )", e);
            showName = null;
        }

        try {
            episodeNo = jo.has("episode") && !jo.isNull("episode") ? jo.getString("episode") : null;
        } catch (JSONException e) {
            App.printLogException("Create Episode Object ( episodeNo )", e);
            episodeNo = null;
        }

        try {
            headline = jo.has("headline") && !jo.isNull("headline") ? jo.getString("headline") : null;
        } catch (JSONException e) {
            App.printLogException("Create Episode Object ( headline )", e);
            headline = null;
        }

        try {
            episodeAbstract = jo.has("abstract") && !jo.isNull("abstract") ? jo.getString("abstract") : null;
        } catch (JSONException e) {
            App.printLogException("Create Episode Object ( episodeAbstract )", e);
            episodeAbstract = null;
        }

        try {
            // Goes through setExpires so that expiresSoon follows the new value; a missing value
            // passes 0, which clears both flags.
            setExpires(jo.has("expires") && !jo.isNull("expires") ? jo.getLong("expires") : 0L);
        } catch (JSONException e) {
            App.printLogException("Create Episode Object ( expires )", e);
            setExpires(0);
        }

        try {
            expiresNotice = jo.has("expires_notice") && !jo.isNull("expires_notice") ? jo.getString("expires_notice") : null;
        } catch (JSONException e) {
            App.printLogException("Create Episode Object ( expires_notice )", e);
            expiresNotice = "";
        }

        try {
            published = jo.has("published") && !jo.isNull("published") ? jo.getLong("published") : 0L;
        } catch (JSONException e) {
            App.printLogException("Create Episode Object ( published )", e);
            published = 0;
        }


        try {
            showId = jo.has("key") && !jo.isNull("key") ? jo.getString("key") : null;
        } catch (JSONException e) {
            App.printLogException("Create Episode Object (showId )", e);
            showId = null;
        }

        try {
            url = jo.has("url") && !jo.isNull("url") ? jo.getString("url") : null;
        } catch (JSONException e) {
            App.printLogException("Create Episode Object ( url )", e);
            url = null;
        }

        try {
            uuid = jo.has("uuid") && !jo.isNull("uuid") ? jo.getString("uuid") : null;
        } catch (JSONException e) {
            App.printLogException("Create Episode Object ( uuid )", e);
            uuid = null;
        }

        try {
            image = jo.has("image") && !jo.isNull("image") ? jo.getString("image") : null;
        } catch (JSONException e) {
            App.printLogException("Create Episode Object ( image )", e);
            image = null;
        }

        try {
            duration = jo.has("duration") && !jo.isNull("duration") ? jo.getDouble("duration") : 0;
        } catch (JSONException e) {
            App.printLogException("Create Episode Object ( duration )", e);
            duration = 0;
        }
        try {
            bcid = jo.has("bcid") && !jo.isNull("bcid") ? jo.getString("bcid") : null;
        } catch (JSONException e) {
            App.printLogException("Create Episode Object ( uuid )", e);
            bcid = null;
        }

    }

    /**
     * Equality depends only on id, which matches Identifiable.hashCode being built from id. Two
     * episodes with the same id are equal even if every other field differs.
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

    /**
     * Returns true when there is no time-shift info or no activation date can be found. Otherwise
     * it returns true only once the current time is strictly after the activation date. With an
     * UNKNOWN region it uses the latest date across all regions, so the episode appears only after
     * every region has activated.
     */
    public boolean isVisibleAfterDateShift() {
        if (timeShiftInfo != null) {
            // Access to date shift time

            Date activatesDate = null;

            if (Config.CURRENT_REGION == TimeshiftViewingRegion.UNKNOWN) {
                // Region unknown: use the latest activation date of all regions
                activatesDate = timeShiftInfo.getLatestActivatesDate();
            } else {
                // Get date for current region
                activatesDate = timeShiftInfo.getActivatesDate(Config.CURRENT_REGION);
            }

            if (activatesDate != null) {
                // Define today date
                Date today = new Date();

                return today.after(activatesDate);
            }
        }

        return true;
    }

    /**
     * Gets duration text formatted
     *
     * @return String object
     */
    public String getDurationString() {
        // Works in seconds. For example, 45 gives "45 Seconds", 90 gives "1 Minute", 150 gives "2
        // Minutes", and 0 or less gives "".
        String durationText = "";

        if (duration <= 0) {
            // No valid duration
            durationText = "";
        } else if (duration > 3600) {
            // Duration is greater than 1 hour: ## hr ## mins
            int hours = (int)(duration / 3600);
            // Despite its name, this variable holds the leftover seconds after the whole hours.
            // For 3725: hours is 1, the variable is 125, and 125/60 is 2, giving "1 hr 2 mins".
            int minutes = (int)duration - hours * 60 * 60 ;
            durationText = hours + " hr " + (minutes / 60) + " mins";
        } else if (duration < 60) {
            // Duration is less than 1 minute: ## Seconds
            durationText = (int)duration + " Seconds";
        } else {
            // Duration is greater than 1 minute: ## Minute(s)
            int minute = (int)(duration / 60);
            durationText = minute + (minute == 1 ? " Minute" : " Minutes");
        }

        return durationText;

    }

    /**
     * Jackson's setter for "expires" when the value arrives as text. Any parse failure, including
     * null input, stores 0, which means no expiry.
     */
    @JsonProperty(value="expires")
    public void setExpires(String expires) {
        try {
            setExpires(Long.parseLong(expires));
        } catch (Exception e) {
            setExpires(0);

        }
    }

    /**
     * The other setter paths and constructors funnel through here, so expires and expiresSoon stay
     * consistent.
     */
    public void setExpires(long expires) {
        this.expires = expires;

        // Otherwise expiresSoon is true when fewer than 172800 seconds (48 hours) remain. With now
        // at 1000000 s and expires at 1100000, the gap is 100000, so it is true. A time already
        // past gives a negative gap, so it is also true.
        if (expires == 0) {
            expired = false;
            expiresSoon = false;
        } else {
            // Expires within 48 hours
            expiresSoon = expires - (System.currentTimeMillis() / 1000) < 172800L;
        }

    }

    /**
     * HashMap accepts a null value, and the key alone marks membership; adding twice leaves a
     * single entry.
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
     * True only when both the state object and its map exist, so the isOn… checks never
     * dereference null.
     */
    @JsonIgnore
    public boolean isCDPReady() {
        // Determine if we are ready to check cdp state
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

    @JsonIgnore
    public boolean isCDPEpisode() {
        return Config.CDP_ENABLED_BRIGHTCOVE_ACCOUNTS.contains(bcid);
    }

    /**
     * Called before every playlist change and by cook(), so they can assume both cdpState and its
     * map are present.
     */
    private void ensureCdpState() {
        if (cdpState == null) {
            cdpState = new CdpState();
        }

        if (cdpState.lists == null) {
            cdpState.lists = new HashMap<String, Object>();
        }

    }

    /**
     * Creates cdpState even for episodes that end up hidden, then reports whether the episode
     * should be shown now.
     */
    public boolean cook() {
        ensureCdpState();

        //check for date shift
        return isVisibleAfterDateShift();
    }

    @Override
    public HomeScreenFeedContent.ItemType getHomeScreenItemType() {
        return HomeScreenFeedContent.ItemType.EPISODE;
    }


    /* Parcelable */

    protected Episode(Parcel in) {

        // Set to the default first, but the last read below overwrites it with the parcelled
        // value.
        color = -1;

        // The fields are read in exactly the order writeToParcel writes them; adding or moving a
        // field on one side without the other shifts every later value.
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
        this.isExtra = in.readByte() != 0;
        this.timeShiftInfo = in.readParcelable(TimeShiftInfo.class.getClassLoader());
        int tmpClassification = in.readInt();
        // The ordinal is mapped back through values(), with -1 meaning null, so both ends must
        // share the same Classification constant order.
        this.classification = tmpClassification == -1 ? null : Classification.values()[tmpClassification];
        this.cdpState = in.readParcelable(CdpState.class.getClassLoader());
        this.featured_text = in.readString();
        this.color = in.readInt();
    }

    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel source) {
            return new Episode(source);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };

    /* Methods overriden below */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written first here, and the parcel constructor reads it first, because that
        // constructor does not call the Parcel-based superclass path.
        dest.writeString(this.id);
        dest.writeString(this.showName);
        dest.writeString(this.episodeNo);
        dest.writeString(this.headline);
        dest.writeString(this.episodeAbstract);
        dest.writeLong(this.expires);
        dest.writeLong(this.published);
        dest.writeString(this.expiresNotice);
        dest.writeByte(this.expiresSoon ? (byte) 1 : (byte) 0);
        dest.writeByte(this.expired ? (byte) 1 : (byte) 0);
        dest.writeString(this.showId);
        dest.writeString(this.url);
        dest.writeString(this.uuid);
        dest.writeString(this.image);
        dest.writeDouble(this.duration);
        dest.writeString(this.bcid);
        dest.writeInt(this.index);
        dest.writeByte(this.isExtra ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.timeShiftInfo, flags);
        // Stores the enum by ordinal, with -1 standing for null, to match the reader.
        dest.writeInt(this.classification == null ? -1 : this.classification.ordinal());
        dest.writeParcelable(this.cdpState, flags);
        dest.writeString(this.featured_text);
        dest.writeInt(this.color);
    }

    /**
     * cook() builds a new List of only the episodes whose cook() returns true, keeping their order
     * and leaving this list unchanged.
     */
    public static class List extends ArrayList<Episode> implements Serializable {
        public List cook() {
            List results = new List();

            for (Episode e : this) {
                if (e.cook())
                    results.add(e);
            }

            return results;
        }
    }


    /**
     * Has no JSON or cursor mapping in the shown code; it is carried through the parcel just
     * before color.
     */
    public String featured_text;
}
