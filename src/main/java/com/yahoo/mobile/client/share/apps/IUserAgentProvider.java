package com.yahoo.mobile.client.share.apps;

/**
 * Source of the {@code User-Agent} header value the app sends.
 */
public interface IUserAgentProvider {

    String getUserAgent();
}
