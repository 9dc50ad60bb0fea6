package com.yahoo.mobile.client.android.plus7.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Media file resource that represents information 
 * about a file system side of a single video from a show
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaFile {
	public String uri;

	@JsonProperty("url")
	public String http_url;

	public MediaType media_type;

	public String media_subtype;

	public String file_id;
	public String file_name;
	public String host;
	public String keywords;
	public String stream_type;
	public String duration_s;
	public Long height_px;
	public Long width_px;
	public String medium;
	/**
	 * The JSON key "mime-type" contains a hyphen, which is not valid in a Java identifier.
	 */
	@JsonProperty("mime-type")
	public String mime_type;
	public String speed_kbps;
	public String format;
	public String ordering;
	public Long size_b;
	public String file_dir;
	public String transfered;
	public String tags;

	public enum MediaType {
		Image,
		Video,
		Application;

		/**
		 * Maps lowercase JSON names to constants. forValue returns null for any name not listed
		 * here, including the same name in another case.
		 */
		private static Map<String, MediaType> namesMap = new HashMap<String, MediaType>(3);

		static {
			namesMap.put("image", Image);
			namesMap.put("video", Video);
			namesMap.put("application", Application);
		}

		@JsonCreator
		public static MediaType forValue(String value) {
			return namesMap.get(value);
		}

		@JsonValue
		public String toValue() {
			for (Map.Entry<String, MediaType> entry : namesMap.entrySet()) {
				if (entry.getValue() == this)
					return entry.getKey();
			}

			return null;
		}
	}

	/**
	 * Returns ratio of width to height.
	 * If width or height is unknown or invalid it returns Default 16:9
	 * If result is outside of (0.5 - 4.0) range, also returns Default 16:9
	 * @return the width to height ratio
	 */
	public float ratio() {
		// 1.77 approximates 16:9 (16 / 9 = 1.777...).
		float DefRatio = 1.77f;//16:9 is default factor
		float Min = 0.5f;
		float Max = 4f;
		if (width_px != null && height_px != null &&
				width_px > 0 && height_px > 0) {
			// For example, 1280 x 720 gives 1.777... and is kept, while 100 x 1000 gives 0.1,
			// below Min, so the default is returned instead.
			float ratio = ((float)width_px) / ((float)height_px);
			if (ratio > Max || ratio < Min) {
				ratio = DefRatio;
			}
			return ratio;
		} else {
			return DefRatio;//16:9
		}
	}
}
