package com.yahoo.mobile.client.share.ymobileminibrowser.web;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * API to open urls in the configured default browser.
 * In addition:
 * 1. Attaches a ".gg_forward=true" query parameter to web URLs whose host contains yahoo or flickr
 */
public class YExternalBrowserClient {

    /**
     * The name starts with a dot, so the appended pair is ".gg_forward=true".
     */
    private static final String GG_FORWARD_QUERY_NAME = ".gg_forward";
    private static final String GG_FORWARD_QUERY_VALUE = "true";
    /**
     * Matched as substrings anywhere in the host, not as domain suffixes. Any host containing one
     * of these words qualifies.
     */
    private static final String[] VALID_DOMAINS = { "yahoo", "flickr" };
    private static final Set<String> VALID_SCHEMES = new HashSet<String>(Arrays.asList("http",
            "https"));

    /**
     * This method checks whether the given host contains yahoo or flickr
     * 
     * @param host host to check, may be null
     * @return - true if host contains yahoo or flickr, false otherwise
     */
    @SuppressLint("DefaultLocale")
    private static boolean isValidDomain(final String host) {
        if (host != null) {
            // Only lowercased, using the default locale, so "Mail.Yahoo.COM" matches.
            final String trimmedLowerCaseHost = host.toLowerCase();
            for (final String domain : VALID_DOMAINS) {
                if (trimmedLowerCaseHost.contains(domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This method [1] takes a web url as a String. It checks if the url host contains yahoo or
     * flickr. [2] If so, it appends GG_FORWARD_QUERY_NAME=GG_FORWARD_QUERY_VALUE to the url.
     * Otherwise the url is left unchanged. [3] Return the processed url.
     * 
     * @param url http or https url to process
     * @return - The resulting processed url string
     * @throws IllegalArgumentException
     *             - if the url is not a valid Web url
     */
    @SuppressLint("DefaultLocale")
    private static String appendGgForwardQueryParameter(final String url)
            throws IllegalArgumentException {
        if (url == null) {
            throw new IllegalArgumentException("url should be non-null");
        }
        String processedUrl = url;
        // Rejects urls with no scheme, such as relative paths. Also rejects any scheme other than
        // http or https, compared case-insensitively.
        final Uri uri = Uri.parse(processedUrl);
        String uriScheme = uri.getScheme();
        if (uriScheme == null) {
            throw new IllegalArgumentException("url:" + processedUrl
                    + " should begin with http:// or https://");
        }
        uriScheme = uriScheme.toLowerCase();
        if (!VALID_SCHEMES.contains(uriScheme)) {
            throw new IllegalArgumentException("url:" + processedUrl
                    + " should begin with http:// or https://");
        }

        // Append the GG_FORWARD query parameter for valid url domain
        if (isValidDomain(uri.getHost())) {
            Uri.Builder builder = uri.buildUpon();
            // The parameter is always appended, even if the url already has one, so such a url
            // ends up with two.
            builder.appendQueryParameter(GG_FORWARD_QUERY_NAME, GG_FORWARD_QUERY_VALUE);
            builder.scheme(uriScheme);
            processedUrl = builder.build().toString();
        }
        return processedUrl;
    }

    /**
     * Throws IllegalArgumentException for a null or non-web url before any intent is built.
     */
    public static Intent getBrowserIntent(String url) throws IllegalArgumentException {
        if (url == null) {
            throw new IllegalArgumentException("url must be non-null");
        }
        url = appendGgForwardQueryParameter(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        return intent;
    }

    public static void openUrl(final String url, final Context context)
            throws ActivityNotFoundException, IllegalArgumentException {

        if (context == null) {
            throw new IllegalArgumentException("context must be non-null");
        }
        Intent browserIntent = getBrowserIntent(url);
        // Throws ActivityNotFoundException when no app handles the VIEW intent.
        context.startActivity(browserIntent);
    }

    public static void openUrlWithChooser(final String url, final Context context, final String title)
            throws ActivityNotFoundException, IllegalArgumentException {

        if (context == null) {
            throw new IllegalArgumentException("context must be non-null");
        }
        Intent browserIntent = getBrowserIntent(url);
        // The chooser is shown even when a default browser is set.
        Intent chooser = Intent.createChooser(browserIntent, title);
        context.startActivity(chooser);
    }

}
