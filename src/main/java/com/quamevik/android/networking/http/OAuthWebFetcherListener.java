package com.quamevik.android.networking.http;

import com.quamevik.android.networking.commons.Constants;

/**
 * Receives the outcome of an {@link OAuthWebFetcher} request.
 */
public interface OAuthWebFetcherListener {

	/** The request finished; response is the body, or null when the signed fetch got none. */
	void onSuccess(OAuthWebFetcher currWebFetcher, StringBuffer response);

	/** The request failed; statusMsg names the failure. */
	void onError(OAuthWebFetcher currWebFetcher, Constants.StatusType error, String statusMsg, byte[] errorBody);

	/** The request was cancelled, by invalidateRequest or its timeout. */
	void onCancel(OAuthWebFetcher currWebFetcher);
}
