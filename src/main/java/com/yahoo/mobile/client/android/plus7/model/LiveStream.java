/*
 * Maps one live stream entry from JSON through Jackson, skipping unknown properties at every
 * nesting level. getStreamType classifies the stream from its CMS tags, and getLinkedVideoAsset
 * searches links for a video that carries both Playable ids. Nested types hold TV API schedule
 * data, thumbnail images and linked assets. Because LinkedAsset extends Playable, each linked
 * asset carries its own account and thread ids besides those the stream inherits.
 */
package com.yahoo.mobile.client.android.plus7.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Live stream model
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveStream extends Playable {

    private static final String TAG = LiveStream.class.getSimpleName();

    /**
     * Live stream type based on CMS tag
     */
    public enum Type {
        Channel,
        Program,
        Upcoming,
        Invalid
    }

    public String title;

    /**
     * abstract is a Java keyword, so the JSON "abstract" property is bound to this field instead.
     */
    @JsonProperty("abstract")
    public String detail;

    public String headline;
    public String body;

    public String seriesName;

    public String streaming_url;

    public ArrayList<String> tags;

    public String type_name;

    public String swm_channel_id;

    public TvApiData tvapiData;

    public String plus7_channel;

    public String hotlistpath;

    public ArrayList<LinkedAsset> links;

    public Thumbnails thumbnails;

    /**
     * Returns the type of the current live stream based on its cms tag
     */
    public Type getStreamType() {
        // A missing or empty tag list yields Invalid before any tag is checked.
        if (tags == null || tags.isEmpty()) {
            return Type.Invalid;
        }

        // The checks run in a fixed order, so a stream tagged both "swm-livestream" and
        // "livestream" is a Channel, not a Program.
        if (tags.contains("swm-livestream")) {
            return Type.Channel;
        }

        if (tags.contains("livestream")) {
            return Type.Program;
        }

        if (tags.contains("autv-upcoming-events")) {
            return Type.Upcoming;
        }

        return Type.Invalid;
    }

    public LinkedAsset getLinkedVideoAsset() {
        LinkedAsset linkedVideo = null;
        if (links != null) {
            Iterator<LinkedAsset> iterator = links.iterator();
            while (iterator.hasNext()) {
                LinkedAsset link = iterator.next();
                // Calling equalsIgnoreCase on the literal means a link with a null type_name fails
                // the match instead of throwing.
                if ("video".equalsIgnoreCase(link.type_name)) {
                    // A video link missing either id is skipped. The first link with both ids ends
                    // the loop, so later matches are ignored.
                    if (link.brightcove_account_id != null && link.thread_id != null) {
                        linkedVideo = link;
                        break;
                    }
                }
            }
        }
        // Null when links is null or empty, or when no video link has both ids.
        return linkedVideo;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TvApiData {

        public boolean safe_pre_rolls;

        public int beacon_time;

        public String publisherId;

        public int encode_delay;

        public ArrayList<Schedule> schedule;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Schedule {
            public String title;

            public Date start_time;

            public int duration;

            public String episodeId;

            public String epg_synopsis;

            public int calculated_duration;

            public WeltazoProperties weltazoProperties;

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class WeltazoProperties {

                public String postcode;

                public String longitude;

                public String dvbTriplet;

                public String episodeId;

                public String programId;

                public String altMediaId;

                public String programName;

                public String seriesName;

                public String seriesId;

                public String channel;

                public String classification;

                public String genre;
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Thumbnails {
        public Image small;

        public Image large;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Image {
            public String width_px;

            public String height_px;

            public String url;
        }
    }

    /**
     * Linked assets reuse Playable for their ids, and type_name decides whether
     * getLinkedVideoAsset considers them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LinkedAsset extends Playable {
        public String type_name;
    }

}
