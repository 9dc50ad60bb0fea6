/*
 * Describes the region a user streams from in one of three forms: a device Location for LATLONG,
 * or a string for MARKET_ID and MANUAL. Each constructor fills only one of locationData and data,
 * so callers branch on getType before reading.
 */
package com.yahoo.mobile.client.android.plus7.model;

import android.location.Location;

/**
 * The data associated with a user's selected location for streaming
 */
public class LiveStreamingRegion {

	public static class ManualRegion {
		public String displayName;
		
		public String postcode;
		
		public ManualRegion(String displayName, String postcode) {
			this.displayName = displayName;
			this.postcode = postcode;			
		}
	}
	
	/**
	 * Manual choices, each shown by display name with a postcode. Postcodes repeat (New South
	 * Wales and ACT both use "1001"), so a postcode does not identify a single entry.
	 */
	public static final ManualRegion[] ManualRegionList = {
		new ManualRegion("New South Wales", "1001"),
		new ManualRegion("Victoria", "8001"),
		new ManualRegion("South Australia", "5900"),
		new ManualRegion("Western Australia", "6002"),
		new ManualRegion("Northern Territory", "5900"),
		new ManualRegion("Tasmania", "8001"),
		new ManualRegion("ACT", "1001"),		
		new ManualRegion("QLD - Brisbane", "9000"),
		new ManualRegion("QLD - Sunshine Coast", "9981"),
		new ManualRegion("QLD - Cairns", "9980"),
		new ManualRegion("QLD - Mackay", "9943"),
		new ManualRegion("QLD - Rockhampton", "9982"),
		new ManualRegion("QLD - Toowoomba", "9983"),
		new ManualRegion("QLD - Townsville", "9984"),
		new ManualRegion("QLD - Wide Bay", "9985"),
	};

	public enum Type {
		MARKET_ID,
		LATLONG,
		MANUAL
	}
	
	protected Type type;

	protected Location locationData;
	
	protected String data;
	
	public LiveStreamingRegion(Location data) {
		this.type = Type.LATLONG;
		this.locationData = data;
	}

	/**
	 * The type is taken as given and not checked against the data. locationData stays null, so
	 * getLocationData returns null for regions built here.
	 */
	public LiveStreamingRegion(Type type, String data) {
		this.type = type;
		this.data = data;
	}

	public Type getType() {
		return type;
	}

	public Location getLocationData() {
		return locationData;
	}

	public String getData() {
		return data;
	}
}
