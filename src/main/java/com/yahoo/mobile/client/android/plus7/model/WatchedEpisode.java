/*
 * Records playback of one asset: its duration, a timestamp and a start position kept within the
 * duration.
 */
package com.yahoo.mobile.client.android.plus7.model;

/**
 * Watched episode tracking model
 */

public class WatchedEpisode {
	public String asset_id;
	public long duration;
	public long timestamp;
	public long start_position;
	
	public WatchedEpisode() {
		
	}
	public WatchedEpisode(String asset_id, long duration, long timestamp) {
		this.asset_id = asset_id;
		this.duration = duration;
		this.timestamp = timestamp;
	}
	
	public void setStartPosition(long startPos) {
	    // Needs duration set first. A position that is not positive, or is at or past the end,
	    // resets to 0: with duration 1000, 999 is kept but 1000 becomes 0.
	    if (startPos > 0 && startPos < duration) {
	        start_position = startPos;
	    } else {
	        start_position = 0;
	    }	    
	}
}
