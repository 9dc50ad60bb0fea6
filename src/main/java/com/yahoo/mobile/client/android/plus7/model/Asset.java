/*
 * Holds a content asset read from JSON, with its type taken from the type_name string, plus linked
 * child assets and media files. Properties without a matching field go into the unknown map
 * instead of failing. The main-image helpers search the links for a large picture.
 */
package com.yahoo.mobile.client.android.plus7.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * asset-link-name and archived_ingest_ts are dropped on read; NON_NULL leaves null fields out on
 * write.
 */
@JsonIgnoreProperties({"asset-link-name","archived_ingest_ts"})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Asset {
	public static class List extends ArrayList<Asset> { }
	public static enum AssetType {
		Article, Image, Video;
		@JsonCreator
		public static AssetType forValue(String value) {
			// Any string not in namesMap, including null, gives Article.
			return namesMap.containsKey(value) ? namesMap.get(value) : Article;
		}
        @JsonValue
        public String toValue() {
            // Reverse lookup over the map, so a constant with no entry in namesMap serialises as
            // null.
            for (Map.Entry<String, AssetType> entry : namesMap.entrySet()) {
                if (entry.getValue() == this)
                    return entry.getKey();
            }
            return null;
        }
        /**
         * Lower-case JSON names, filled in by the static block below after the constants exist.
         */
        private static java.util.Map<String, AssetType> namesMap = new HashMap<String, AssetType>(3);
        static {
        	namesMap.put("article", Article);
        	namesMap.put("image", Image);
        	namesMap.put("video", Video);
        }
    }
	public String keywords;
    @JsonProperty("type_name")
    public AssetType assetType;
	public String expires;
	@JsonProperty("abstract")
	public String abstract_text;
	public String credit;
	public String status_original;
	public String classifications;
	public String cloned_from;
	public String seo_headline;
	public String subject_code;
	public String enable_live_streaming;
	public String caption;
	public String version;
	public String brightcove_account_id;
	public String contact;
	public String asset_id;
	public String by_line;
	public String ca_uuid;
	public String tags;
	public String title;
	public String date_line;
	public String headline;
	public String published;
	public String video_id;
	public String source;
	public String state_code;
	public String uniqueid;
	public String summary;
	public String notes;
	public ArrayList<Asset> links;
	public String alt_text;
	public ArrayList<MediaFile> files;
	public String ident;
	public String copyright;
	public String body;
	
	public Map<String, Object> unknown = new HashMap<String, Object>();
    // Jackson calls this for every property without a matching field, so those values end up in
    // unknown rather than causing an error.
    @JsonAnySetter public void handleUnknown(String key, Object value) { unknown.put(key, value); }
    @Override
    public String toString() { return "\nAsset="+title; }
	// Returns the first image file taller than 240 pixels, scanning the links in order. A null
	// links or files list throws inside the try and yields null, as does finding no match.
	public MediaFile getMainImage() {
		try {
			for (Asset a : links) {
				for (MediaFile mf : a.files) {
					if (mf.media_type == MediaFile.MediaType.Image && mf.height_px > 240) {
						return mf;
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
    // Same search as getMainImage, but returns the caption of the linked asset holding that image,
    // which may itself be null.
    public String getMainImageCaption() {
        try {
            for (Asset a : links) {
                for (MediaFile mf : a.files) {
                    if (mf.media_type == MediaFile.MediaType.Image && mf.height_px > 240) {
                        return a.caption;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
