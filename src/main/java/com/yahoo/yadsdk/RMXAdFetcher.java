package com.yahoo.yadsdk;

import android.content.Context;
import android.webkit.CookieManager;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YCustomBannerAd;
import com.yahoo.yadsdk.ads.YInterstitialAd;
import com.yahoo.yadsdk.ads.YInvalidAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKHTTPHandler;
import com.yahoo.yadsdk.util.YGeoServiceManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;

/**
 * RMX Ad fetcher extends AdFetcher to fetch ads using RMX (Ad tag).
 */
public class RMXAdFetcher extends AdFetcher {

    private static final String DEFAULT_AD_SERVER = "ad.yieldmanager.com";
    private static final String IMP_PATH = "/imp";
    private static RMXAdFetcher sInstance = null;

    /**
     * Validates user input of ad call parameters to check if Ad can be fetched.
     *
     * @return boolean indicating that the parameter values are valid or not.
     */
    public static boolean validateAdCallParameters(HashMap<String,String> adCallParams,
            String adCallType) {
        // Rejected before any lookup, since every check below reads from this map.
        if (adCallParams == null) {
            return false;
        }

        String sectionId = adCallParams.get("SectionId");
        String sectionCode = adCallParams.get("SectionCode");
        String siteId = adCallParams.get("SiteId");

        String height = adCallParams.get("Height");
        String width = adCallParams.get("Width");

        // At least one of the three ids must be non-empty. Only an exact "" counts as missing
        // here, so a whitespace-only id passes even though getAdFetcherType trims it.
        if (((sectionId == null) || (sectionId.equals(""))) && ((sectionCode == null) || (sectionCode.equals("")))
                && ((siteId == null) || (siteId.equals("")))) {
            YAdLog.e("yadsdk_log", "The Section id or site id, section code " +
                    "is invalid. Please recheck the parameter!", Constants.LogSensitivity.WHOLE_WORLD);
            return false;
        }

        // The defaults are written into the caller's map. constructRMXURL relies on this, because
        // it trims Height and Width without null checks.
        if ((height == null) || (height.equals(""))) {
            YAdLog.d("yadsdk_log", "Ad Height is not provided. Using the default height:50!",
                    Constants.LogSensitivity.WHOLE_WORLD);
            adCallParams.put("Height", "50");
        }

        if ((width == null) || (width.equals(""))) {
            YAdLog.d("yadsdk_log", "Ad Width is not provided. Using the default width:300!",
                    Constants.LogSensitivity.WHOLE_WORLD);
            adCallParams.put("Width", "300");
        }

        //check closeButton for interstitial
        if (adCallType != null && adCallType.equalsIgnoreCase("interstitial")) {
            MiscUtils.checkIfBoolean(adCallParams, "closeButton", "true");
         }

        // The count is taken after the defaults are added, so they count toward the limit of 16. A
        // map of 15 entries without Width grows to 16 and passes; one missing both grows to 17 and
        // is rejected.
        if (adCallParams.size() > Constants.Defaults.RMX_MAX_INPUT_PARAMS) {
            YAdLog.e("yadsdk_log", "Too many input parameters specified. Please recheck the parameters!",
                    Constants.LogSensitivity.WHOLE_WORLD);
            return false;
        }
        return true;
    }

    /**
     * Default protected constructor of {@link RMXAdFetcher}.
     */
    protected RMXAdFetcher() {
        initialize();
    }

    /**
     * Gets a singleton instance of this class.
     *
     * @return <code>{@link RMXAdFetcher}</code> an instance of RMXAdFetcher singleton.
     */
    public static AdFetcher getInstance() {
        // The lock makes concurrent first callers share one instance. sInstance is never reset in
        // this class, so the unlocked read below returns it.
        synchronized (RMXAdFetcher.class) {
            if (sInstance == null) {
                YAdLog.i("yadsdk_log", "No instance of RMXAdFetcher found. Creating one...",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                sInstance = new RMXAdFetcher();
            }
        }
        return sInstance;
    }

    /**
     * Constructs a RMX Ad Query URL using the params as given by the app developer.
     *
     * @param   adCallParams   <code>HashMap<String, String></code> Attribute list to construct the RMX Query
     *
     * @return  <code>{@link URI}</code> The URI contructed. Null if the URL can not be constructed!
     */
    protected URI constructRMXURL(HashMap<String,String> adCallParams, String adServer, Context context) {
        // Expects a map that has already passed validateAdCallParams. A null Height or Width
        // throws at trim.
        String sectionId = adCallParams.get("SectionId");
        String sectionCode = adCallParams.get("SectionCode");
        String siteId = adCallParams.get("SiteId");

        String height = adCallParams.get("Height");
        String width = adCallParams.get("Width");

        StringBuilder imp = new StringBuilder();

        // Each id present adds "key=value&", so the size pair always follows a separator. With
        // SectionId "123", Width "300" and Height "50", the query starts "s=123&Z=300x50&t=3".
        if ((sectionId != null) && !sectionId.equals("")) {
            imp.append("s");
            imp.append("=");
            imp.append(sectionId.trim());
            imp.append("&");
        }

        if ((sectionCode!= null) && !sectionCode.equals("")) {
            imp.append("S");
            imp.append("=");
            imp.append(sectionCode.trim());
            imp.append("&");
        }

        if ((siteId != null) && !siteId.equals("")) {
            imp.append("i");
            imp.append("=");
            imp.append(siteId.trim());
            imp.append("&");
        }

        imp.append("Z");
        imp.append("=");
        imp.append(width.trim());
        imp.append("x");
        imp.append(height.trim());

        imp.append("&");
        imp.append("t");
        imp.append("=");
        imp.append("3");

        // The remaining params follow as "&key=value". HashMap order is unspecified, so their
        // order can vary between calls. Keys go in as given; values are trimmed.
        for (Map.Entry<String, String> each : adCallParams.entrySet()) {
            String adCallParamKey = each.getKey();
            if (adCallParamKey.equals("SectionId") ||
                adCallParamKey.equals("Height") ||
                adCallParamKey.equals("Width") ||
                adCallParamKey.equals("AdFormat") ||
                adCallParamKey.equals("closeButton") ||
                adCallParamKey.equals("SectionCode") ||
                adCallParamKey.equals("SiteId")) {
            // Skip the keys handled above or used only by the SDK.
                continue;
            }

            String adCallParamValue = each.getValue();
            if ((adCallParamValue == null) || "".equals(adCallParamValue.trim())) {
            // ignore empty adcall params
                continue;
            }
            imp.append("&");
            imp.append(adCallParamKey);
            imp.append("=");
            imp.append(adCallParamValue.trim());
        }

        URI targetURI = null;

        try {
            if (adServer != null && adServer.length() > 0) {
                // The multi-argument URI constructor quotes characters that are illegal in a
                // query, such as a space into %20, but leaves '&' and '=' as they are.
                targetURI = new URI(getScheme(), adServer, IMP_PATH,
                        imp.toString(), null);
            } else {
                targetURI = new URI(getScheme(), DEFAULT_AD_SERVER, IMP_PATH,
                        imp.toString(), null);
            }
        } catch (URISyntaxException e) {
            YAdLog.e("yadsdk_log", "RMXAdFetcher: Unable to create a well-formed URI for " +
                    "the RMX Query using the given parameters!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            // Bad arguments are reported as an event. Returning null makes fetchAdResponseString
            // return before any network call.
            MiscUtils.sendEventBasedOnType(context, "ade_invArgs",
                    adCallParams);
            return null;
        }
        YAdLog.v("yadsdk_log", "RMXAdFetcher: The RMX Url used is " +
                targetURI.toASCIIString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
        return targetURI;
    }

    /**
     * Fetches the ad string from the RMX server.
     *
     * @param   adCallParams   <code>HashMap<String, String></code> Ad call params
     *
     * @param       context    <code>{@link Context}</code> The context in which this method is being called
     *
     * @return  <code>String</code> The string representation of the Ad. Null if the URL can not be constructed.
     */
    protected String fetchAdResponseString(HashMap<String,String> adCallParams, String userAgentString,
            Context context, String adServer) {
        HashMap<String, String> headers = createPostMethodHeaderMap(adCallParams, userAgentString);
        URI targetURI = constructRMXURL(adCallParams, adServer, context);

        if (targetURI == null) {
            return null;
        }

        //Initialize HTTP Handler if required.
        if ((mHttpHandler == null) || (httpContext == null)) {
            // Runs again whenever the handler or the HTTP context is missing.
            initialize();
        }

        CookieStore cookieStore = initializeCookieStore(context);

        String serverHost = DEFAULT_AD_SERVER;
        if (adServer != null && adServer.length() > 0) {
            // adServer may carry a port, and only the host part selects cookies, so
            // "host.test:8080" becomes "host.test".
            serverHost = adServer.split(":")[0];
        }

        // get imp method should be executed with cookie header.
        headers = YAdSDKHTTPHandler.appendCookieHeader(headers, serverHost);

        String strResponse = mHttpHandler.fetchResponseFromURL(targetURI, userAgentString,
                headers, httpContext, context);
        // Runs after the request so cookies set by the response are written back.
        updateCookieStore(cookieStore);

        YAdLog.v("yadsdk_log", "RMXAdFetcher: The ad string response is:" + strResponse
                , Constants.LogSensitivity.YAHOO_SENSITIVE);
        return strResponse;
    }

    /**
     * Creates the headers that needs to be passed in the POST method.
     *
     * @param       adCallParams   <code>HashMap<String, String></code> contains adCallParams
     *
     * @return  <code>HashMap<String, String></code> A map containing the headers to be added to the POST method!
     */
    protected HashMap<String, String> createPostMethodHeaderMap(HashMap<String, String> adCallParams,
            String userAgentString) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", userAgentString);
        return headers;
    }

    /**
     * Gets correct instance of YAd object for the given ad response.
     *
     * @param   adData   <code>String</code> The String representation of the Ad Data fetched
     *
     * @return  <code>{@link YAd}</code>  ad object based on the given ad response type
     */
    protected YAd constructAdObjectFromAdResponseString(String adData, String adCallType, String actualAdType) {
        // Needs non-null adCallType and actualAdType. Null data, or a requested format that does
        // not match the parsed type (such as a banner call getting "rmx_interstitial"), yields an
        // invalid ad.
        YAd ad;
        if(adCallType.equalsIgnoreCase("banner") &&
                actualAdType.equalsIgnoreCase("rmx_custom_banner")
                && adData != null) {
            ad = new YCustomBannerAd(adData);
            ad.mActualAdType = actualAdType;
        } else if(adCallType.equalsIgnoreCase("interstitial") &&
                actualAdType.equalsIgnoreCase("rmx_interstitial") && adData != null) {
            ad = new YInterstitialAd(adData);
            ad.mActualAdType = actualAdType;
        } else {
            ad = new YInvalidAd(true);
            ad.mActualAdType = "invalid";
        }
        return ad;
    }

    /**
     * This method is used to get the ad represented by YAd object, given the adcall
     * parameter list.
     *
     * @param   adCallParams      <code>HashMap<String, String></code> The parameters to be attached with the adcall.
     * @param   userAgentString   <code>String</code> A user agent string
     * @param   context           <code>{@link Context}</code> The context in which this method is being called.
     * @param   adServer          <code>String</code> Ad server address
     * @param   cookieManager     <code>{@link CookieManager}</code> Cookie manager that would handle the cookies
     *                            returned by the ad server.
     * @param   serviceManager    <code>{@link YGeoServiceManager}</code> A service manager that would be used to
     *                            retrieve location information if geo targeting is set.
     *
     * @return  <code>{@link YAd}</code> The YAd object which can be used to set up the ad in the app
     */
    @Override
    public YAd getAd(Context context, HashMap<String, String> adCallParams, String userAgentString,
            String adServer, CookieManager cookieManager, YGeoServiceManager serviceManager) {
        String adCallType = adCallParams.get("AdFormat");

        MiscUtils.sendEventBasedOnType(context, "adc", adCallParams);

        YAd ad = null;

        // Every branch below ends in break, so the body runs once and attemptCounter stays 0.
        for (int attemptCounter = 0; ; attemptCounter ++) {
            YAdLog.v("yadsdk_log", "RMXAdFetcher: Attempt " + attemptCounter + " to fetch the Ad!",
                    Constants.LogSensitivity.WHOLE_WORLD);
            String adData = fetchAdResponseString(adCallParams, userAgentString, context, adServer);
            // Null and empty responses both raise the unreachable event, but only null skips
            // parsing below. An empty string is still handed to getAdType.
            if (adData == null || adData.length() == 0) {
                MiscUtils.sendEventBasedOnType(context,
                        "ade_srvrUnrchbl", adCallParams);
            } else {
                String actualAdType = RMXBasicAdResponseParser.getAdType(adData, adCallType);
                if(actualAdType.equals("invalid")) {
                    MiscUtils.sendEventBasedOnType(context,
                            "ade_unAvlbl", adCallParams);
                }
            }
            if (adData != null) {
                // The type is parsed again here; the value above only drives the event.
                String actualAdType = RMXBasicAdResponseParser.getAdType(adData, adCallType);
                if (!actualAdType.equals("invalid")) {
                    ad = constructAdObjectFromAdResponseString(adData, adCallType, actualAdType);
                    break;
                } else {
                    YAdLog.v("yadsdk_log", "RMXAdFetcher: Unable to fetch Ad of type: " +
                            adCallType, Constants.LogSensitivity.WHOLE_WORLD);
                }
                ad = new YInvalidAd(true);
                break;
            } else {
                YAdLog.v("yadsdk_log", "RMXAdFetcher: Unable to fetch Ad of type: " +
                        adCallType, Constants.LogSensitivity.WHOLE_WORLD);
                ad = new YInvalidAd(true);
                break;
            }
        }

        // Set on valid and invalid ads alike, so the receiver can tell which request an invalid ad
        // came from.
        ad.mFormat = adCallType;
        ad.mSectionId = adCallParams.get("SectionId");
        ad.mSectionCode = adCallParams.get("SectionCode");
        ad.mSiteId = adCallParams.get("SiteId");

        // Both times are in seconds, with expiry 1500 s (25 minutes) after insertion. The clock is
        // read twice, so the gap can be off by one second.
        ad.mInsertionTime = System.currentTimeMillis() / 1000;
        ad.mExpiryTime = System.currentTimeMillis() / 1000 + 1500L;
        return ad;
    }
}
