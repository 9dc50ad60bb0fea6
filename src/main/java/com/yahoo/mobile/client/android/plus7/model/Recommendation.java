/*
 * Maps one recommendation from JSON and converts it to the database Episode and Show types.
 * toEpisode copies ids, names, text, duration and classification, while toShow copies only the key
 * and hotlist path.
 */
package com.yahoo.mobile.client.android.plus7.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.yahoo.mobile.client.android.plus7.database.Classification;
import com.yahoo.mobile.client.android.plus7.database.Episode;

/**
 * Recommendations as sent by the autv api. Slightly different to an episode
 * DB entry, with a function for transforming it.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Recommendation {

    public class Info {

        public String se_short;

        public String se_long;

        public String headline;
    }

    public String image;

    public String id;

    public String show_name;

    public String show_key;

    public String hotlist_path;
    
    public int duration;

    @JsonProperty("abstract")
    public String detail;

    public String type_name;  

    public String brightcove_account_id; 
    
    public String show_classification;

    public String thumbnail;

    public Info info;

    /**
     * Converts this DTO to the database episode type
     */
    public Episode toEpisode() {
        final Episode episode = new Episode();

        episode.bcid = this.brightcove_account_id;
        episode.showName = this.show_name;
        episode.id = this.id;
        // Reads the nested info object without a null check, so a recommendation without info
        // throws NullPointerException here. se_long is used as the episode number, not se_short.
        episode.episodeNo = this.info.se_long;
        episode.headline = this.info.headline;
        episode.episodeAbstract = this.detail;
        episode.showId = this.show_key;
        episode.duration = this.duration;
        // The enum value is parsed from the raw classification string through
        // Classification.fromString.
        episode.classification = Classification.fromString(show_classification);

        return episode;
    }

    /**
     * Only hotlistpath and key are set; every other field of the returned Show keeps its default.
     */
    public com.yahoo.mobile.client.android.plus7.database.Show toShow() {
    	final com.yahoo.mobile.client.android.plus7.database.Show show = new com.yahoo.mobile.client.android.plus7.database.Show();
    	
    	show.hotlistpath = hotlist_path;
    	show.key = show_key;
    	
    	return show;
    }
}
