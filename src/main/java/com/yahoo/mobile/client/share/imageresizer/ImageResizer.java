/*
 * Builds signed resize URLs for images whose host ends in one of two fixed domain suffixes, and
 * returns any other URL unchanged. The public overloads differ only in the style they pass (the
 * MaintainAspect ones pass fit, the others fill) and in using a default quality of 80. getMRSURL
 * checks the host and builds the parameter string. generateMRSImageURL Base64-encodes the
 * parameters, signs them together with the source URL and a decoded secret using MD5Digest, and
 * joins everything into the final URL. If any encoding step fails, the source URL is returned as
 * is.
 */
package com.yahoo.mobile.client.share.imageresizer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageResizer {
    private static final String MRS_HOST_URL = "http://l.yimg.com/lo/";
    private static final String MRS_APPID = "YOUR_MRS_APPID";
    private static final String MRS_SECRET = "YOUR_MRS_SECRET";
    private static final String UTF_8 = "UTF-8";
    private static final int MRS_IMAGE_QUALITY = 80;


    public static String getResizeUrlMaintainAspect(String srcImageURL,
                                                    int width,
                                                    int height) {
        return getResizeUrlMaintainAspect(srcImageURL, width, height, MRS_IMAGE_QUALITY);
    }

    public static String getResizeUrlMaintainAspect(String srcImageURL,
                                                    int width,
                                                    int height,
                                                    int quality) {
        return getMRSURL(srcImageURL, width, height, quality, "fit");
    }

    public static String getResizeUrl(String srcImageURL,
                                      int width,
                                      int height) {
        return getResizeUrl(srcImageURL, width, height, MRS_IMAGE_QUALITY);
    }

    public static String getResizeUrl(String srcImageURL,
                                      int width,
                                      int height,
                                      int quality) {
        return getMRSURL(srcImageURL, width, height, quality, "fill");
    }

    private static String getMRSURL(String srcImageURL,
                                    int width,
                                    int height,
                                    int quality,
                                    String resizeStyle) {
        // An unparsable URL gives an empty host, which matches neither suffix, so the URL comes
        // back unchanged.
        String hostname = getHostName(srcImageURL);
        hostname = hostname.toLowerCase();

        if (hostname.endsWith("yimg.com") || hostname
                .endsWith("yahoo.com")) {
            // Example: quality 80, style fit and size 100x50 give q=80;fi=fit;w=100;h=50;appid=
            // followed by the app id.
            String resParams = "q=" + quality + ";fi=" + resizeStyle + ";w=" + width
                               + ";h=" + height + ";appid=" + MRS_APPID;
            srcImageURL = generateMRSImageURL(srcImageURL, resParams);
        }

        return srcImageURL;
    }

    /**
     * Returns an empty string instead of throwing when the URL cannot be parsed.
     */
    private static String getHostName(String url) {
        String host = "";
        try {
            URL netUrl = new URL(url);
            host = netUrl.getHost();
        } catch (MalformedURLException e) {
            // problems with the URL
        }
        return host;
    }

    private static String generateMRSImageURL(String srcImageURL,
                    String resParams) {
        String encodedString;
        try {
            // This one encoded string is both hashed and placed in the URL, so the signature and
            // the path segment always match.
            encodedString = Base64.encodeBytes(
                                resParams.getBytes(UTF_8), 64);
        } catch (IOException ioe) {
            // If we fail to encode result-params, fall back to using a null-op.
            return srcImageURL;
        }

        // The hash input is '/', the encoded parameters, '/', the source URL and then the key, in
        // that order; any change to the order or the separators changes the signature.
        MD5Digest md5 = new MD5Digest();
        md5.updateByte('/');
        md5.updateString(encodedString);
        md5.updateByte('/');
        md5.updateString(srcImageURL);

        try {
            // The stored MRS key is reversed
            String backwardsMRSKey = new String(Base64.decode(
                                                    MRS_SECRET), UTF_8);
            md5.updateString(new StringBuffer(backwardsMRSKey).reverse().toString());
        } catch (UnsupportedEncodingException uee) {
            // If we fail to decode secret-key, fall back to using a null-op.
            return srcImageURL;
        } catch (IOException ioe) {
            // If we fail to decode secret-key, fall back to using a null-op.
            return srcImageURL;
        }

        String signature;
        try {
            signature = Base64.encodeBytes(md5.digest(), 64);
        } catch (IOException ioex) {
            // If we fail to encode the signature, fall back to using a null-op.
            return srcImageURL;
        }

        // The result is the host, api/res/1.2/, the signature, '/', the encoded parameters, '/',
        // then the unencoded source URL.
        StringBuilder resizedUrl = new StringBuilder(512);
        resizedUrl.append(MRS_HOST_URL);
        resizedUrl.append("api/res/1.2/");

        resizedUrl.append(signature);
        resizedUrl.append('/');

        resizedUrl.append(encodedString);
        resizedUrl.append('/');

        resizedUrl.append(srcImageURL);
        return resizedUrl.toString();
    }


}
