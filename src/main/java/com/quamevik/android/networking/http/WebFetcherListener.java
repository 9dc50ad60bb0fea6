package com.quamevik.android.networking.http;

import com.quamevik.android.networking.commons.Constants;

/**
 * Receives the outcome of a {@link WebFetcher} request.
 */
public interface WebFetcherListener
{
	/** The request finished; result is the response body. */
	void onSuccess(WebFetcher currWebFetcher, byte[] result);

	/** The request failed; statusMsg names the failure, errorBody is the server's error body or null. */
	void onError(WebFetcher currWebFetcher, Constants.StatusType error, String statusMsg, byte[] errorBody);

	/** The request was cancelled, by invalidateRequest or its timeout. */
	void onCancel(WebFetcher currWebFetcher);
}
