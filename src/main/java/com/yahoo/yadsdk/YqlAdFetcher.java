package com.yahoo.yadsdk;

import android.content.Context;
import android.location.Address;
import android.webkit.CookieManager;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YCustomBannerAd;
import com.yahoo.yadsdk.ads.YImageBannerAd;
import com.yahoo.yadsdk.ads.YInterstitialAd;
import com.yahoo.yadsdk.ads.YInvalidAd;
import com.yahoo.yadsdk.events.YEventManager;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKHTTPHandler;
import com.yahoo.yadsdk.util.YAdSettings;
import com.yahoo.yadsdk.util.YGeoServiceManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.CookieStore;

/*
 * The YqlAdFetcher class is for MAS YQL based Ad fetching.
 */
public class YqlAdFetcher extends AdFetcher
{
	//Header strings for Mas Yql calls.
	private final String masParametersHeader = "X-Mas-Parameters";
	private final String clientInfoHeader = "X-Client-Info";
	private final String geoLocationHeader = "X-Geo-Location";

	//Constants used for constructing a YQL URL. The setting "yqlHost" (YAdSettings) replaces the host.
	private final String yqlHost = "mas.query.yahoo.com";
	private final String yqlPath = "/v1/public/yql";

	//XML Tags constants used in YAdSDK..
	private final String contentTag = "content";
	private final String urlTag = "url";
	private final String imageTag = "image";
	private final String customTag = "custom";
	private final String pixelTrackTag = "pixel_track";
	private final String beaconTag = "beacon";
	private final String masYqlErrorTag = "masyqlerror";
	private final String envelopeTag = "envelope";
	private final String adIdTag = "adid";
	private final String matchIdTag = "matchid";
	private final String adsTag = "ads";

	private static AdFetcher instance = null;

	/*
	 * Static method to validate the Ad Call parameters passed as input. Missing
	 * ad position and partner name are filled with defaults.
	 */
	public static boolean validateAdCallParameters(HashMap<String, String> adFetchParamsMap, String adFormat)
	{
		// Returns false for a null map, a blank SpaceId or PropertyId, or a tsrc containing a
		// space. Otherwise edits the caller's map in place: missing AdPosition and PartnerName are
		// filled in, and the boolean flags are passed to checkIfBoolean with their defaults.
		boolean retval = true;
		if(adFetchParamsMap != null)
		{
			String key = "SpaceId";
			String value = adFetchParamsMap.get(key);
			String secondaryValue = adFetchParamsMap.get("PropertyId");
			key = "AdPosition";
			String l = adFetchParamsMap.get(key); 
			key = "PartnerName";
			String pN = adFetchParamsMap.get(key);
			key = "tsrc";
			String tsrc = adFetchParamsMap.get(key);

			if((value != null && value.trim().length() != 0) && (secondaryValue != null && secondaryValue.trim().length() != 0))
			{
				// Defaults are written only when both ids are present.
				if(l == null || l.trim().length() == 0)
				{
					YAdLog.d("yadsdk_log", "Ad Position is not provided. Using the default position!", Constants.LogSensitivity.WHOLE_WORLD);
					adFetchParamsMap.put("AdPosition", "WP");// Default ad position.
				}
				if(pN == null || pN.trim().length() == 0)
				{
					YAdLog.w("yadsdk_log", "PartnerName key is missing in the passed Ad call parameters. "
							+ "This could be problematic in getting the relevant Ads & revenue attribution.", Constants.LogSensitivity.WHOLE_WORLD);
					adFetchParamsMap.put("PartnerName", "yahoo_mobile_us_app");
				}

				key = "PreLoaded";
				MiscUtils.checkIfBoolean(adFetchParamsMap, key, "false");
				key = "ApplyOffset";
				MiscUtils.checkIfBoolean(adFetchParamsMap, key, "false");

				if(adFormat != null && adFormat.equalsIgnoreCase("interstitial"))
				{
					key = "closeButton";
					MiscUtils.checkIfBoolean(adFetchParamsMap, key, "true");
				}

				// tsrc is later placed in the YQL query as the affil value.
				if(tsrc != null && tsrc.indexOf(" ") != -1)
				{
					YAdLog.w("yadsdk_log", "tsrc key cannot contains spaces.", Constants.LogSensitivity.WHOLE_WORLD);
					retval = false;
				}
			}
			else
			{
				YAdLog.e("yadsdk_log", "One of space id or property id is invalid. Please recheck these parameters!", 
						Constants.LogSensitivity.WHOLE_WORLD);
				retval = false;
			}
		}
		else
		{
			retval = false;
		}
		return retval;
	}

	//This is a singleton class, hence constructor is protected.
	protected YqlAdFetcher()
	{
		initialize();
	}

	//Uses an Ad Fetcher instance which fetches Ad for the caller. 
	public static AdFetcher getInstance()
	{
		// Locking on the class makes concurrent first calls build only one instance.
		synchronized(YqlAdFetcher.class){
			if(instance == null)
			{
				YAdLog.i("yadsdk_log", "No instance of YqlAdFetcher found. Creating one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				instance = new YqlAdFetcher();
			}	
		}
		return instance;
	}

	/**
	 * Constructs the YQL URL for the MAS query from the ad call parameters.
	 *
	 * @return the constructed URI, null if there are some errors which make it impossible to generate a well formed URI.
	 */
	protected URI constructYqlURL(HashMap<String, String> adFetchParamsMap, String masServer) 
	{
		// A missing parameter is appended as the text null, since StringBuilder.append does that
		// for a null String.
		String key = "SpaceId";
		String f = adFetchParamsMap.get(key);
		key = "PropertyId";
		String propId = adFetchParamsMap.get(key);
		key = "AdPosition";
		String l = adFetchParamsMap.get(key);
		key = "PartnerName";
		String pn = adFetchParamsMap.get(key);
		key = "tsrc";
		String tsrc = adFetchParamsMap.get(key);
		StringBuilder query = new StringBuilder();
		query.append("q=select * from mas.yql where adtype = 'display'");
		query.append(" and f='").append(f).append("'");
		query.append(" and mrkup='xml'");
		query.append(" and pn='").append(pn).append("'");
		query.append(" and propid='").append(propId).append("'");
		query.append(" and l='").append(l).append("'");
		if(masServer != null && masServer.length() > 0)
		{
			query.append(" and masserver='").append(masServer).append("'");
		}
		
		if(tsrc != null && !"".equals(tsrc.trim()))
		{
			query.append(" and affil='").append(tsrc.trim()).append("'");
		}
		
		URI uri = null;
		
		try
		{
			// The multi-argument URI constructor percent-encodes characters not legal in a query,
			// such as the spaces above.
			String host = YAdSettings.getInstance().getValue("yqlHost");
			uri = new URI(getScheme(), host != null ? host : yqlHost, yqlPath, query.toString(), null);
		}
		catch (URISyntaxException syntaxExec)
		{
			YAdLog.e("yadsdk_log", "YqlAdFetcher: Unable to create a well-formed URI for the YQL Mas Query using the given parameters!", 
					Constants.LogSensitivity.YAHOO_SENSITIVE, syntaxExec);
			return null;
		}
			
		YAdLog.v("yadsdk_log", "YqlAdFetcher: The YQL Url used is " + uri.toASCIIString(), Constants.LogSensitivity.YAHOO_SENSITIVE);

		return uri;
	}

	/*
	 * Attempts to fetch an ad(in string format) from MAS using YQL REST
	 * query.
	 * 
	 * @param adFetchParamsMap Map containing the ad call parameters passed by the caller.
	 * 
	 * @param userAgent Represents the user agent for the app/browser using the
	 * Ad SDK library.
	 * 
	 * @param masServer Represents the naming of the Mas server being hit for
	 * the Ad.
	 * 
	 * @param geoServiceManager Represents the object to fetch the location of
	 * the device.
	 * 
	 * @return Returns the string(in XML format) MAS ad response.
	 */
	protected String fetchAdResponseString(HashMap<String, String> adFetchParamsMap, String userAgent, String masServer, YGeoServiceManager geoServiceManager, Context context) 
	{
		String adDataString = null;
		HashMap<String, String> httpHeaderMap = createPostMethodHeaderMap(adFetchParamsMap, userAgent,geoServiceManager);

		// Get the constructed YQL URL.
		URI uri = constructYqlURL(adFetchParamsMap, masServer);
		// With no URL no request is sent, and getAd treats the null result as an unreachable
		// server.
		if(uri == null)
		{
			return null;
		}
		
		// initialize() rebuilds the handler and context if either is missing.
		if (mHttpHandler == null || httpContext == null) 
		{
			initialize();
		}
		
		// The store returned here is passed to updateCookieStore after the request, so the two
		// calls bracket the fetch.
		CookieStore cStore = initializeCookieStore(context);
		HashMap<String, String> combinedHeaderMap = YAdSDKHTTPHandler.appendCookieHeader(httpHeaderMap, "yahoo.com");
		adDataString = mHttpHandler.fetchResponseFromURL(uri, userAgent, combinedHeaderMap, httpContext, context);
		updateCookieStore(cStore);
		YAdLog.v("yadsdk_log", "YqlAdFetcher: The ad string response is:" + adDataString, Constants.LogSensitivity.YAHOO_SENSITIVE);
		return adDataString;
	}

	/*
	 * Creates the HTTP headers: User-Agent, X-Client-Info, X-Mas-Parameters
	 * and, when a location is known, X-Geo-Location.
	 * 
	 * @param adFetchParamsMap Map containing the ad call parameters passed by the caller.
	 * 
	 * @param userAgent represents the user agent for the app/browser using the Ad SDK library.
	 * 
	 * @param geoServiceManager represents the object to fetch the location of the device.
	 */
	protected HashMap<String, String> createPostMethodHeaderMap(HashMap<String, String> adFetchParamsMap, String userAgent,
			YGeoServiceManager geoServiceManager) 
	{
		// adFetchParamsMap must hold AdFormat; a null format throws at the accept_adtype step.
		HashMap<String, String> headerMap = new HashMap<String, String>();

		headerMap.put("User-Agent", userAgent);
		headerMap.put(clientInfoHeader, "vendor='Yahoo!'; model='Web'; version='1.0';channel='android'");
		String key = "ApplyOffset";
		String applyOffsetValue = adFetchParamsMap.get(key);
		key = "AdFormat";
		String adFormat = adFetchParamsMap.get(key);
		String xMasParameters = (applyOffsetValue != null &&
				applyOffsetValue.equalsIgnoreCase("true")) ?
						"apply_offset" + "=" + "true" : "apply_offset"+"="+"false";

		xMasParameters += ";ad_sdk=3.10;pixeltrack=true";
		// For a banner with ApplyOffset "true":
		// "apply_offset=true;ad_sdk=3.10;pixeltrack=true;accept_adtype=display,custom;ad_vendor=yahoo,adinterax".
		// Interstitials accept only custom; any other format sends an empty accept_adtype.
		xMasParameters += (adFormat.equalsIgnoreCase("banner") ? ";accept_adtype=display,custom" : 
			((adFormat.equalsIgnoreCase("interstitial"))? ";accept_adtype=custom" : ";accept_adtype="));
		xMasParameters += ";ad_vendor=yahoo,adinterax"; 
		headerMap.put(masParametersHeader, xMasParameters);

		if (geoServiceManager != null) 
		{
			YAdLog.v("yadsdk_log", "YqlAdFetcher: Using GeoServiceManager utility now...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			Address addr = geoServiceManager.getCurrentAddress();
			if (addr != null) 
			{
				// E.g. "lat=37.5; long=-122.0; country=US; state=CA". Null or empty parts are left
				// out, and the header is absent when no address is known.
				String value = "lat=" + Double.valueOf(addr.getLatitude()).toString() +"; long=" + Double.valueOf(addr.getLongitude()).toString();
				String country = addr.getCountryCode();
				String city = addr.getLocality();
				String state = addr.getAdminArea();

				if (country != null && !country.equals("")) 
				{
					value += "; country=" + country;
				}
				if (state != null && !state.equals("")) 
				{
					value += "; state=" + state;
				}
				if (city != null && !city.equals("")) 
				{
					value += "; city=" + city;
				}
				headerMap.put(geoLocationHeader, value);
			}
			else 
			{
				YAdLog.i("yadsdk_log", "YqlAdFetcher: Not able to get current address..", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}

		return headerMap;
	}
	
	/*
	 * Utility function to fetch the "leaf level" value of a tag using the Map data structure. 
	 * Note that this works well for cases where the tag is not repeated in the XML with different values.
	 * If the tag is repeated multiple times, then use the getValueList() method.
	 */
	protected String getValue(Map<String, ArrayList<String>> parsedMap, String tagName)
	{
		// Only the first occurrence is returned. Null when the map is null, the tag was not
		// requested, or it never appeared.
		String retVal = null;
		if(parsedMap != null && parsedMap.containsKey(tagName))
		{
			ArrayList<String> list = parsedMap.get(tagName);
			if(list != null && list.size() > 0)
			{
				retVal = list.get(0);
			}
		}
		return retVal;
	}

	/*
	 * Utility function to fetch the list value of a tag using the Map data structure. 
	 * Note that this will be used for cases where there are multiple occurrences the tag. For instance,
	 * pixel_track tags.
	 */
	protected ArrayList<String> getValueList(Map<String, ArrayList<String>> parsedMap, String tagName)
	{
		// Null both when the tag was not requested and when it was requested but never appeared,
		// because parser keys start with null lists.
		if(parsedMap != null && parsedMap.containsKey(tagName))
		{
			return parsedMap.get(tagName);
		}
		else
		{
			return null;
		}
	}
	
	// This method construct a YAd object given a response string from the MAS server. Also the conversion of response string into a Yad object varies based on adFormat.
	protected YAd constructAdObjectFromAdResponseString(String masResponseString, String adFormat, Context context, HashMap<String, String> adFetchParamsMap) throws Exception
	{
		YAd adObject = null;
		
		YSimpleXMLParser parser = null;
		Map<String, ArrayList<String>> parsedMap = null;
		
		//Let's identify and parse ENVELOPE, BEACON, masyql, ADS and CONTENT tags, using SAX parser..
		Set<String> tags = new HashSet<String>();
		// The first pass reads the outer response. The ad body arrives as the text of the content
		// element and is parsed again below with a second tag set.
		tags.add(envelopeTag);
		tags.add(contentTag);
		tags.add(beaconTag);
		tags.add(masYqlErrorTag);
		tags.add(adsTag);
		parser = new YSimpleXMLParser(tags);
		parsedMap = parser.parse(masResponseString);
		// envelope and ads normally hold their attribute strings, because the handler records
		// attributes as the first entry.
		String envelope = getValue(parsedMap, envelopeTag);
		String beacon = getValue(parsedMap, beaconTag);
		String content = getValue(parsedMap, contentTag);
		String masError = getValue(parsedMap, masYqlErrorTag);
		String ads = getValue(parsedMap, adsTag);
		
		if(content != null && content.length() > 0)
		{
			// The content text is parsed as its own XML document in the second pass.
			content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n" + content;
		}

		// A MAS error takes precedence over content and ad count. 601, 602 and 604 give a
		// non-retryable invalid ad. Any other code leaves adObject null, which becomes a retryable
		// invalid ad below.
		if(masError != null && masError.length() > 0)
		{
			//Here, we will see if the error is transient or not.
			if(masError.equals("604") || masError.equals("602") || masError.equals("601"))
			{
				YAdLog.w("yadsdk_log", "YMASInvalidAdParser: Received a MAS error code, which makes the error as non-transient, hence no retry would happen!!!", 
						Constants.LogSensitivity.WHOLE_WORLD);
				adObject = new YInvalidAd(false);
				adObject.mCscBeaconURL = beacon;
				MiscUtils.sendEventBasedOnType(context, "ade_invArgs", adFetchParamsMap);
			}
			else
			{
				YAdLog.w("yadsdk_log", "YMASInvalidAdParser: Received a MAS error code(which is not marked as FATAL), which makes the error as transient, hence retry would happen!!!", 
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		else if(content != null && content.length() > 0)
		{
			// The tag set is reused; the outer results were already copied into local strings.
			tags.clear();
			tags.add(urlTag);
			tags.add(imageTag);
			tags.add(customTag);
			tags.add(pixelTrackTag);
			parser = new YSimpleXMLParser(tags);
			parsedMap = parser.parse(content);

			String ctaURL = getValue(parsedMap, urlTag);
			String imageURL = getValue(parsedMap, imageTag);
			String customDataType = getValue(parsedMap, customTag);
			ArrayList<String> pixelTrackURLList = getValueList(parsedMap, pixelTrackTag);

			// Click URL plus image URL wins over custom data and is built whatever adFormat is.
			// Only custom data depends on the format.
			if(ctaURL != null && ctaURL.length() > 0 && imageURL != null && imageURL.length() > 0)
			{
				YAdLog.i("yadsdk_log", "YqlAdFetcher: Creating an image banner ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);
				adObject = new YImageBannerAd(imageURL, ctaURL);
				adObject.mActualAdType = "image_banner";
				// Only image banners take the pixel_track list; it is null when none appeared.
				adObject.mPixelTrackURLList = pixelTrackURLList;
				adObject.mCscBeaconURL = beacon;
			}
			else if(customDataType != null && customDataType.length() > 0)
			{
				if(adFormat.equalsIgnoreCase("banner"))
				{
					YAdLog.i("yadsdk_log", "YqlAdFetcher: Creating a custom banner ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);
					adObject = new YCustomBannerAd(customDataType);
					adObject.mActualAdType = "custom_banner";
					adObject.mCscBeaconURL = beacon;
				}
				else if(adFormat.equalsIgnoreCase("interstitial"))
				{
					YAdLog.i("yadsdk_log", "YqlAdFetcher: Creating an interstitial ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);
					adObject = new YInterstitialAd(customDataType);
					adObject.mActualAdType = "interstitial";
					adObject.mCscBeaconURL = beacon;
				}
				else
				{
					YAdLog.e("yadsdk_log", "YqlAdFetcher: Invalid AdFormat Provided! Please check input parameters!", Constants.LogSensitivity.WHOLE_WORLD);
					adObject = new YInvalidAd(false);
					MiscUtils.sendEventBasedOnType(context, "ade_invArgs", adFetchParamsMap);
				}
			}
			else
			{
				// adObject stays null here, so the result is a retryable invalid ad.
				YAdLog.e("yadsdk_log", "YqlAdFetcher: The ad tag neither contains image URL nor custom tag!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			} 			
		}
		//If we do not get any content, then we assume that MAS could not find anything.
		else if(ads != null && ads.trim().length() != 0)
		{
			// The ads string is "count=N;", and the number lies between the first '=' and the
			// final character. E.g. "count=0;" gives "0". A non-numeric value throws, and getAd
			// turns that into a retryable invalid ad.
			int count = Integer.parseInt(ads.substring(ads.indexOf("=")+1, ads.length()-1));
			// A non-zero count without content leaves adObject null, so it is retried.
			if(count == 0)
			{
				YAdLog.w("yadsdk_log", "YqlAdFetcher: No Ads returned from MAS, which makes the error as non-transient, hence no retry would happen!!!", 
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				adObject = new YInvalidAd(false);
				adObject.mCscBeaconURL = beacon;
				MiscUtils.sendEventBasedOnType(context, "ade_unAvlbl", adFetchParamsMap);
			}
		}
		else
		{
			//No ad count in the response: treated as non-transient, no retry.
			YAdLog.w("yadsdk_log", "YqlAdFetcher: Ad count string is not present, which makes the error as non-transient, hence no retry would happen!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			adObject = new YInvalidAd(false);
			adObject.mCscBeaconURL = beacon;
			MiscUtils.sendEventBasedOnType(context, "ade_unAvlbl", adFetchParamsMap);
		}
		
		//Not able to determine an appropriate error, probably the response string could not be rendered.
		//Lets mark it as transient error, so that a retry happens.
		if(adObject == null)
		{
			YAdLog.w("yadsdk_log", "YqlAdFetcher: Got response from MAS, probably it can not be rendered, marking this error as transient, hence retry would happen!!!", 
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			adObject = new YInvalidAd(true);
			MiscUtils.sendEventBasedOnType(context, "ade_unAvlbl", adFetchParamsMap);
		}
		
		// Pick the ad id and match id out of the envelope attributes.
		if (envelope != null && envelope.length() > 0) 
		{
			// E.g. envelope "adid=42;matchid=7;" gives mAdId "42" and mMatchId "7". This applies
			// to every result, invalid ads included. Pairs with nothing before '=' are skipped.
			String keyValuePairs[] = envelope.split(";");
			if (keyValuePairs.length > 0) 
			{
				for (String pair : keyValuePairs) 
				{
					if (pair.indexOf('=') > 0) 
					{
						String key = pair.substring(0, pair.indexOf('='));
						String value = pair.substring((pair.indexOf('=') + 1));
						if (adIdTag.equals(key)) 
						{
							adObject.mAdId = value;
						}
						if (matchIdTag.equals(key)) 
						{
							adObject.mMatchId = value;
						}
					}
				}
			}
		}
		return adObject;
	}

	/*
	 * The external API to fetch ad by adFormat string.
	 * 
	 * @param context context of the application using SDK call.
	 * 
	 * @param adFetchParamsMap map having all the user passed input parameters for
	 * the Ad call.
	 * 
	 * @param userAgent represents the user agent for the app/browser using the
	 * Ad SDK library.
	 * 
	 * @param masServer Represents the naming of the Mas server being hit for
	 * the Ad.
	 * 
	 * @param cookieManager Represents the cookie manager object to manage the
	 * cookies.
	 * 
	 * @param geoServiceManager Represents the object to fetch the location of
	 * the device.
	 */
	@Override
	public YAd getAd(Context context, HashMap<String, String> adFetchParamsMap,
			String userAgent, String masServer, CookieManager cookieManager, YGeoServiceManager geoServiceManager) 
	{
		// adFetchParamsMap must not be null; AdFormat and SpaceId are read from it.
		String key = "AdFormat";
		String adFormat = adFetchParamsMap.get(key);
		String adDataString;
		YAd ad = null;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("adType", MiscUtils.getAdTypeUniqueId(adFetchParamsMap));
		// The ad call event is sent before the request, so it is counted even when the fetch
		// fails.
		YEventManager.getInstance().sendEvent(context, null, "adc", params);
		
		YAdLog.v("yadsdk_log",  "YqlAdFetcher: Attempting to fetch an Ad!", Constants.LogSensitivity.WHOLE_WORLD);
		adDataString = fetchAdResponseString(adFetchParamsMap, userAgent, masServer, geoServiceManager, context);
		YAdLog.v("yadsdk_log", "YqlAdFetcher: Received response for Ad request!", Constants.LogSensitivity.WHOLE_WORLD);

		if(adDataString != null && adDataString.length() > 0) 
		{	
			try 
			{
				ad = constructAdObjectFromAdResponseString(adDataString, adFormat, context, adFetchParamsMap);
			}
			catch(Exception e)
			{
				//Something wrong with the construction logic of the ad from the MAS response string. Marked as transient, so a retry happens later.
				YAdLog.w("yadsdk_log", "YqlAdFetcher: Something wrong with Ad object construction! Exiting gracefully...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
				// Parsing exceptions, such as a non-numeric ad count, land here and are retried;
				// no ade_ event is sent on this path.
				ad = new YInvalidAd(true);
			}

		} 
		else 
		{
			//Something went wrong at the connectivity level. We mark this error as transient failure, hence retry would commence.
			YAdLog.w("yadsdk_log", "YqlAdFetcher: Not able to get a valid response from MAS. May be a connection problem...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			ad = new YInvalidAd(true);
			MiscUtils.sendEventBasedOnType(context, "ade_srvrUnrchbl", adFetchParamsMap);
		}
		
		// ad is never null here, since every branch above assigns one.
		if(ad.mActualAdType.equalsIgnoreCase("invalid"))
		{
			YAdLog.w("yadsdk_log", "YqlAdFetcher: Not able to get a valid Ad!", Constants.LogSensitivity.WHOLE_WORLD);
			MiscUtils.sendEventBasedOnType(context,"beacon", ad, null);
		}
		else
		{
			YAdLog.i("yadsdk_log", "YqlAdFetcher: Got a valid Ad!", Constants.LogSensitivity.WHOLE_WORLD);
		}
		
		ad.mFormat = adFormat;
		key = "SpaceId";
		ad.mSpaceId = adFetchParamsMap.get(key);
		// Times are in seconds, and expiry is 1500 s (25 minutes) after insertion: inserted at
		// 1000 expires at 2500. The clock is read twice, so the two values can differ slightly.
		ad.mInsertionTime = System.currentTimeMillis()/1000;
		ad.mExpiryTime = System.currentTimeMillis()/1000 + 1500L;

		return ad;
	}
}
