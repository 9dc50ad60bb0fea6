/*
 * Builds signed request URLs for a remote image resize service. init copies the secret, app id and
 * service base URL from Properties into static fields, and it must run first because those fields
 * stay null until then. The public methods pick a quality and a style string. getMRSURL then
 * returns the source URL unchanged unless its host ends with one of two domain suffixes. For those
 * hosts, generateMRSImageURL encodes the parameters, signs them with an MD5 digest and assembles
 * the final URL.
 */
package au.com.weltalin.imageresizer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class ImageResizer {

    /** Default image quality used when requesting resized images. */
    private static final int MRS_IMAGE_QUALITY = 80;
    private static final String UTF_8 = "UTF-8";

    private static String MRS_SECRET;
    private static String MRS_APPID;
    private static String MRS_HOST_URL;

    public static String SECRET = "secret";
    public static String APPID = "appid";
    public static String HOST_URL = "hosturl";

    public static void init(Properties prop) {
        MRS_SECRET = prop.getProperty(SECRET, "");
        MRS_APPID = prop.getProperty(APPID, "YOUR_APP_ID");
        MRS_HOST_URL = prop.getProperty(HOST_URL, "https://s.media.example/lo/");
    }

    /**
     * Overloads without a quality argument use MRS_IMAGE_QUALITY. This pair sends style fit, and
     * the getResizeUrl pair sends fill.
     */
    public static String getResizeUrlMaintainAspect(String srcImageURL, int width, int height) {
        return getResizeUrlMaintainAspect(srcImageURL, width, height, MRS_IMAGE_QUALITY);
    }

    public static String getResizeUrlMaintainAspect(String srcImageURL, int width, int height, int quality) {
        return getMRSURL(srcImageURL, width, height, quality, "fit");
    }

    public static String getResizeUrl(String srcImageURL, int width, int height) {
        return getResizeUrl(srcImageURL, width, height, MRS_IMAGE_QUALITY);
    }

    public static String getResizeUrl(String srcImageURL, int width, int height, int quality) {
        return getMRSURL(srcImageURL, width, height, quality, "fill");
    }

    /**
     * Example: quality 80, style fit and 200 by 100 give q=80;fi=fit;w=200;h=100;appid= followed
     * by the configured app id. The host is lower-cased, so the suffix test ignores case. An
     * unparsable URL yields an empty host and comes back unchanged.
     */
    private static String getMRSURL(String srcImageURL, int width, int height, int quality, String resizeStyle) {
        String hostname = getHostName(srcImageURL).toLowerCase();

        if (hostname.endsWith("media.example") || hostname.endsWith("portal.example")) {
            String resParams = "q=" + quality + ";" + "fi=" + resizeStyle + ";" + "w=" + width + ";h=" + height + ";appid="
                    + MRS_APPID;
            srcImageURL = generateMRSImageURL(srcImageURL, resParams);
        }

        return srcImageURL;
    }

    /**
     * Gets the hostname part of a url string
     */
    private static String getHostName(String url) {
        String s = "";
        try {
            URL netUrl = new URL(url);
            s = netUrl.getHost();
        } catch (MalformedURLException e) {
            // An unparsable url has no hostname; the empty string is returned
        }
        return s;
    }

    /**
     * Generates the image url resize URL
     */
    private static String generateMRSImageURL(String srcImageURL, String sResParameters) {

        String sResParametersBase64 = null;
        try {
            // The encoded parameters are both hashed and placed in the URL, so the two uses must
            // stay identical.
            sResParametersBase64 = Base64.encodeBytes(sResParameters.getBytes(UTF_8), Base64.DONT_BREAK_LINES);
        } catch (IOException e) {
            // Fall back to the source image url
            return srcImageURL;
        }

        // The digest covers a slash, the encoded parameters, a slash, the source URL and then the
        // secret, in that order. Reordering these inputs gives a different digest.
        MD5Digest checksum = new MD5Digest();
        checksum.updateByte('/');
        checksum.updateString(sResParametersBase64);
        checksum.updateByte('/');
        checksum.updateString(srcImageURL);
        String revsec;
        try {
            // The secret is Base64-decoded and its characters are reversed before being hashed
            // last.
            revsec = new String(Base64.decode(MRS_SECRET), UTF_8);
        } catch (UnsupportedEncodingException e1) {
            // Fall back to the source image url
            return srcImageURL;
        } catch (IOException e) {
            // Fall back to the source image url
            return srcImageURL;
        }

        revsec = (new StringBuffer(revsec)).reverse().toString();

        checksum.updateString(revsec);
        byte[] md5bytes = checksum.digest();
        String encodedBytes = null;
        try {
            encodedBytes = Base64.encodeBytes(md5bytes, Base64.DONT_BREAK_LINES);
        } catch (IOException e) {
            // Fall back to the source image url
            return srcImageURL;
        }

        // The result joins the base URL, api/res/1.2/, the encoded digest, the encoded parameters
        // and the raw source URL. The base URL is appended as is, so it needs its own trailing
        // slash, as the default has.
        StringBuilder builder = new StringBuilder(512);
        builder.append(MRS_HOST_URL);
        builder.append("api/res/1.2/");
        builder.append(encodedBytes);
        builder.append('/');
        builder.append(sResParametersBase64);
        builder.append('/');
        builder.append(srcImageURL);

        return builder.toString();
    }

}
