/*
 * Holds the market id and the list of live streams returned together in one response.
 */
package com.yahoo.mobile.client.android.plus7.model;

import java.util.List;

public class LiveStreamResponse {
	public String marketId;

	public List<LiveStream> streams;
}
