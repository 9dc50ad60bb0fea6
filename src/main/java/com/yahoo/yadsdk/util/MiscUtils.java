package com.yahoo.yadsdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.ImageView;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.Constants.LogSensitivity;
import com.yahoo.yadsdk.RMXAdFetcher;
import com.yahoo.yadsdk.YAdFetcher;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.YqlAdFetcher;
import com.yahoo.yadsdk.activity.YAdLandingPage;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.events.YEventManager;
import com.yahoo.yadsdk.view.YAdView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiscUtils {

	/**
	 * To source a particular metadata information from application's
	 * manifest file.
	 * @param context
	 * @param key
	 * @return - returns the metadata value for the given key if it's present
	 * 			 in the application's manifest file.
	 */
	public static Object getStringFromManifestMetadata(Context context, String key) {
		
		// The result is null when the context is null, the key is absent, or the lookup fails.
		Object value = null;
		
		YAdLog.d("yadsdk_log", 
				"MiscUtils: Getting Key from manifest file " +
					key, LogSensitivity.YAHOO_SENSITIVE);
		
		if (context != null) {
			
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				// metaData is null when the manifest declares no meta-data. The generic catch
				// below then logs a warning and null is returned.
				value = ai.metaData.get(key);
			} catch(PackageManager.NameNotFoundException nne) {
				
				YAdLog.e("yadsdk_log", "MiscUtils: " +
						"Key '" + key + "' is not found in the application's " +
							"manifest file!", LogSensitivity.WHOLE_WORLD, nne);
			} catch (Exception e) {
				
				YAdLog.w("yadsdk_log", "MiscUtils: " + 
						"No metadata information is available in the " +
							"manifest file!", LogSensitivity.WHOLE_WORLD);
			}
		}
		
		return value;
	}
	
	/**
	 * Recycling the bitmaps associated with an image view.
	 * 
	 * This API can be used to recycle the bitmap associated with the given
	 * image view.
	 * 
	 * @param cb
	 * @throws Exception
	 */
    public static void recycleBitmap(ImageView cb) throws Exception {
        
    	Drawable d = cb.getDrawable();
        // The view is cleared before recycling so it never draws a recycled bitmap. A drawable
        // that is not a BitmapDrawable throws ClassCastException to the caller.
        cb.setImageDrawable(null);
        if(d != null) {
            Bitmap bm = ((BitmapDrawable) d).getBitmap();
            if(!bm.isRecycled()) {
                bm.recycle();
                YAdLog.i("yadsdk_log", "MiscUtils: " + 
        				"Bitmap got recycled.", LogSensitivity.YAHOO_SENSITIVE);
            }
        }
        else {
        	YAdLog.i("yadsdk_log", "MiscUtils: " + 
    				"No drawable present, which can be recycled.", LogSensitivity.YAHOO_SENSITIVE);
        }
    }

    /**
     * Utility method for converting dip into pixels.
     * @param dip
     * @param context
     * @return - returns equivalent values of dip in Pixel.
     */
	public static int convertDipToPixels(int dip, Context context) {
		
		int px = 0;
		
		// Convert to pixels
		try {
			float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input.
			// For example 3 dip at density 1.5 gives 4.5 + 0.5 = 5. A null context or failed
			// lookup returns 0.
			px = (int) (dip * scale + 0.5f);
		} catch (Exception e) {
			
			YAdLog.e("yadsdk_log", "MiscUtils: " + 
					"Some problem occured while converting dips to Pixel!",
						LogSensitivity.YAHOO_SENSITIVE, e);
		}
		return px;
	}

	/**
	 * Utility method for converting pixels into dips.
	 */
	public static int convertPixelsToDip(int px, Context context) {
		// Convert to dip based on screen resolution
		float screenPixelDensity = 
				context.getResources().getDisplayMetrics().density;
		// This rounds to the nearest dip. For example 5 px at density 1.5 gives 3.33, which
		// becomes 3. Unlike the dip-to-pixel method, a null context throws here.
		int dip = Math.round(px / screenPixelDensity);
		return dip;
	}
	
	/**
	 * This method returns the Unique Identifier for the Device on which the request 
	 * is being called. It is not ideal to call this method for each outgoing request 
	 * since the UUID is generated on the fly.
	 * Please make sure to call this API only for the following scenarios:
	 * 			1. For creating user cookies
	 * 			2. For Ad call requests once Ad call is successfull 
	 * @param appContext
	 * @return String depends upon the input given to the param
	 */
	public static String getUniqueIdentifierForDevice(Context appContext) {
        
		UUID uuid = null;
        
        try{
        	if (appContext == null) {
        			uuid = UUID.randomUUID();
        	} else {
            String androidId = Settings.Secure.getString( appContext.getContentResolver(), Settings.Secure.ANDROID_ID );
	            // This one ANDROID_ID value is treated as unusable and falls through to the
	            // telephony device id. nameUUIDFromBytes gives a name-based UUID, so the same id
	            // always yields the same string across calls.
	            if ( androidId != null && !"9774d56d682e549c".equals( androidId ) ) {
		                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
	            } else {
		                final String deviceId2 = ( (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE ) ).getDeviceId();
		                if (deviceId2 != null) {
			                uuid = UUID.nameUUIDFromBytes(deviceId2.getBytes("utf8"));
		                }
	            }
        	}
            
        } catch (Exception e) {
        	YAdLog.e("yadsdk_log", "MiscUtils: " + 
    				"Some problem occured while getting UUID!!!",
    					LogSensitivity.YAHOO_SENSITIVE, e);
        }

        // Any failed or missing id ends in a random UUID. On that path the result differs on every
        // call and cannot serve as a stable device id.
        if (uuid == null || uuid.toString().length() == 0) {
        	uuid = UUID.randomUUID();
        }
        
        return uuid.toString();
    }
	
	/**
	 * Returns the application id if url is a market place url, to which they reference,
	 * else returns null. 
	 * @param url
	 * @return
	 */
	public static String getAppIdIfMarketURL(String url) {
		
		String applicationId = null;
		
		// url must be non-null. A market or Play URL that is not in one of the "details?id=" forms
		// below is logged as a market URL but still returns null.
		if (url.startsWith("market://") ||
			// Some applications are posting direct market url. So checking here for those applications also.
			url.startsWith("http://market.android.com/") ||
			url.startsWith("https://market.android.com/") ||
			url.startsWith("https://play.google.com") ||
			url.startsWith("http://play.google.com")	) {
			
			YAdLog.i("yadsdk_log", "MiscUtils: " + 	
					"Detected a market place URL: " + url,
							LogSensitivity.YAHOO_SENSITIVE);
			
			if (url.startsWith("market://details?id=")) {
				applicationId = url.substring(
						"market://details?id=".length());
			} else if (url.startsWith("http://market.android.com/details?id=")) {
				applicationId = url.substring(
						"http://market.android.com/details?id=".length());
			} else if (url.startsWith("https://market.android.com/details?id=")) {
				applicationId = url.substring(
						"https://market.android.com/details?id=".length());
			} else if (url.startsWith("http://play.google.com/store/apps/details?id=")) {
				applicationId = url.substring(
						"http://play.google.com/store/apps/details?id=".length());
			} else if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
				applicationId = url.substring(
						"https://play.google.com/store/apps/details?id=".length());
			}
			
			YAdLog.i("yadsdk_log", "MiscUtils: " + 	
					"The market place URL is for the application: " + applicationId,
							LogSensitivity.YAHOO_SENSITIVE);
		} else {
			YAdLog.i("yadsdk_log", "MiscUtils: " + 	
					"Doesn't seem a market place URL: " + url,
							LogSensitivity.YAHOO_SENSITIVE);			
		}
		
		return applicationId;
	}
	
	/**
	 * Update given URL to Market URL
	 * @param url
	 * @return
	 */
	public static String updateURLToMarketURL(String url) {
		
		// This never returns null. Null or unrecognised input gives "".
		String marketURL = "";
		
		if (url != null) {
		
			if (url.startsWith("market://details?id=")) {
				marketURL = url;
			} else if (url.startsWith("http://market.android.com/details?id=")) {
			
				marketURL = url.replace("http://market.android.com/details?id=",
											"market://details?id=");
			} else if (url.startsWith("https://market.android.com/details?id=")) {
				marketURL = url.replace("https://market.android.com/details?id=",
						"market://details?id=");
			} else if (url.startsWith("http://play.google.com/store/apps/details?id=")) {
				marketURL = url.replace("http://play.google.com/store/apps/details?id=",
						"market://details?id=");
			} else if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
				marketURL = url.replace("https://play.google.com/store/apps/details?id=",
						"market://details?id=");
			} else {
				marketURL = "";
			}
			
			YAdLog.i("yadsdk_log", "MiscUtils: " + 	
					"The market place URL is for the application: " + marketURL,
							LogSensitivity.YAHOO_SENSITIVE);
		}
		
		return marketURL;
	}
	
	/**
	 * Utility method to find out whether the given Url is a media file 
	 * video link. Ex: bellow are the samples which are called video file links.
	 *    "http://video.xyz.mp4"
	 *    "http://video.xyz.m4v"
	 *    "http://video.xyz.3gp"
	 *    "http://video.xyz.ts"
	 *    "http://video.xyz.webm"
	 *    "http://video.xyz.mkv"
	 * @param url
	 * @return - true if see case the given url is a video file link
	 * 			else will send false.
	 */
	public static boolean isUrlAVideoFileLink(String url) {
		
		if (url != null && !url.equalsIgnoreCase("")) {
		
			// The whole URL must end in the extension, ignoring case, so "a.MP4" matches but
			// "a.mp4?x=1" does not.
			if (url.toLowerCase().endsWith(".mp4") ||
				url.toLowerCase().endsWith(".m4v") ||
					url.toLowerCase().endsWith(".3gp") ||
						url.toLowerCase().endsWith(".ts")  ||
							url.toLowerCase().endsWith(".webm") ||
								url.toLowerCase().endsWith(".mkv")) {
			
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Method to open a particular intent for the given URL. 
	 */
	public static void startActivity(String url, String mimeType, Context context) {
		
        YAdLog.i("yadsdk_log", "MiscUtils: " + 
				"Trying to open the default viewer for the given url: " + url,
				LogSensitivity.YAHOO_SENSITIVE);
        
		Intent intent= new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the context may be an application context rather than an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(mimeType != null) {
        	intent.setDataAndType(Uri.parse(url), mimeType);
        }
        else {
        	intent.setData(Uri.parse(url));
        }
        try {
            // Resolving first avoids starting an intent no app can handle. The catch blocks below
            // still cover a failure at start time.
            if(intent.resolveActivity(context.getPackageManager()) != null) {
            	context.startActivity(intent);
            }
            else {
            	YAdLog.w("yadsdk_log", "MiscUtils: " +
    					"There's no app present for viewing the given URL!!!",
    					LogSensitivity.YAHOO_SENSITIVE);
            }
        } catch (ActivityNotFoundException e) {
        	YAdLog.w("yadsdk_log", "MiscUtils: " +
					"There's no default matching activity for viewing the given URL!!!",
					LogSensitivity.YAHOO_SENSITIVE, e);
        } catch (Exception e) {
        	YAdLog.w("yadsdk_log", "MiscUtils: " +
					"Following exception occured while starting activity!!!",
					LogSensitivity.YAHOO_SENSITIVE, e);
        }
	}
	
	/**
	 * Method to open YAdLandingPage activity.
	 * 
	 * @return
	 */
	public static boolean startYAdActivity(String clickURL, YAd yAd, Context context, 
			YAdView yAdView, YAdViewListener yAdl) {

		boolean isSuccess = false;
		
		YAdLandingPage landingPage = YAdLandingPage.getInstance();
		// Without a landing page instance the method returns false.
		if (landingPage != null) {
			isSuccess = landingPage.open(clickURL, yAd, context, yAdView, 
					yAdl);
		}

		return isSuccess;
	}
	
	/**
	 * This API will trigger the given event type based on the provided YAd.
	 * @param eventType
	 * @param yAd
	 * @param targetId
	 */
	public static void sendEventBasedOnType(Context context, String eventType, YAd yAd, 
			String targetId) {
		
		HashMap<String, String> eventDataHashMap = new HashMap<String, String>();
		if (eventDataHashMap != null) {
			_sendEventBasedOnType(context, eventType, yAd, targetId, null, eventDataHashMap);
		}
	}

	/**
	 * This API will trigger the given event type based on the provided AdCall 
	 * parameters.
	 * @param eventType
	 * @param adCallParameters
	 */
	public static void sendEventBasedOnType(Context context, String eventType, HashMap<String, String> adCallParameters) {
		
		HashMap<String, String> eventDataHashMap = new HashMap<String, String>();
		if (eventDataHashMap != null) {
			_sendEventBasedOnType(context, eventType, adCallParameters, 
					null, eventDataHashMap);
		}
	}

	
	/**
	 * This API will trigger the given event type based on the provided AdCallParameters.
	 * @param eventType
	 * @param adCallParameters
	 * @param eventManager
	 * @param eventDataHashMap
	 */
	public static void _sendEventBasedOnType(Context context, String eventType, 
							HashMap<String, String> adCallParameters, YEventManager eventManager, 
							HashMap<String, String> eventDataHashMap) {
		
		try {
			// A null manager falls back to the shared instance, so callers may supply their own.
			if (eventManager == null) {
				eventManager = YEventManager.getInstance();
			}
			
			// A beacon is sent whenever "url" is already in the map, even with null
			// adCallParameters. Every other event type needs the parameters to compute "adType".
			if ((eventType.equals("beacon")) &&
					(eventDataHashMap.get("url") != null)) {
				
				eventManager.sendEvent(context, null, "beacon", eventDataHashMap);
			} else if (adCallParameters != null) {
			
				// Set the AdType value
				eventDataHashMap.put("adType", 
						getAdTypeUniqueId(adCallParameters));
				
				// This list of accepted event types is duplicated in the YAd overload. A new type
				// must be added to both.
				if (eventType.equals("adc") ||
						eventType.equals("adi") ||
							eventType.equals("adr") ||
								eventType.equals("ade_unAvlbl") ||
									eventType.equals("ade_invArgs") ||
										eventType.equals("ade_mxRtrs") ||
											eventType.equals("ade_srvrUnrchbl") ||
												eventType.equals("ade_bdAst") ||
													eventType.equals("adlp") ||
														eventType.equals("adex")) {
										
					eventManager.sendEvent(context, null, eventType, eventDataHashMap);
				} else {
					YAdLog.w("yadsdk_log", "MiscUtils: " + 
							"Unable to send the current event due to unknown event" +
								" type!!!", LogSensitivity.YAHOO_SENSITIVE);
				}
			} else {
				YAdLog.w("yadsdk_log", "MiscUtils: " + 
						"Unable to send the current event since provided" +
							" AdCallParamaters is null!!!", LogSensitivity.YAHOO_SENSITIVE);
			}
		} catch (Exception e) {
			YAdLog.w("yadsdk_log", "MiscUtils: " + 
					"Unable to send the current event to the event manager!",
					LogSensitivity.YAHOO_SENSITIVE, e);
		}
	}
	
	/**
	 * This API will trigger the given event type based on the provided YAd.
	 * @param eventType
	 * @param yAd
	 * @param targetId
	 * @param eventManager
	 * @param eventDataHashMap
	 */
	public static void _sendEventBasedOnType(Context context, String eventType, YAd yAd, String targetId,
							YEventManager eventManager, HashMap<String, String> eventDataHashMap) {
		
		try {
			if (eventManager == null) {
				eventManager = YEventManager.getInstance();
			}
			
			// "apf" and "internal" need no YAd and are handled before the null-YAd check.
			if (eventType.equals("apf")) {
				// Send app first launch event
				//This is for the package name of the app
				String appName = context.getPackageName();
				if (appName != null &&
						!appName.equalsIgnoreCase("")) {
					YAdLog.i("yadsdk_log", "MiscUtils: " + 
							"App name : " + appName, LogSensitivity.YAHOO_SENSITIVE);
					
					eventDataHashMap.put("tarId",appName);
					eventManager.sendEvent(context, null, eventType, eventDataHashMap);
				} else {
					YAdLog.w("yadsdk_log", "MiscUtils: " + 
							"Unable to send first launch event because not able " +
								"to extract package name\t!!!", LogSensitivity.YAHOO_SENSITIVE);
				}
			} else if (eventType.equals("internal")) {
				// This is for the SDk internal event
					eventDataHashMap.put("usage", "rel");
					eventManager.sendEvent(context, null, 
							"internal", eventDataHashMap);
			}else if (yAd != null) {
			
				// Set the AdType value
				eventDataHashMap.put("adType", 
						yAd.getAdTypeUniqueId());
				
				if (eventType.equals("adc") ||
						eventType.equals("adi") ||
							eventType.equals("adr") ||
								eventType.equals("ade_unAvlbl") ||
									eventType.equals("ade_invArgs") ||
										eventType.equals("ade_mxRtrs") ||
											eventType.equals("ade_srvrUnrchbl") ||
												eventType.equals("ade_bdAst") ||
													eventType.equals("adlp") ||
														eventType.equals("adex")) {
										
					eventManager.sendEvent(context, null, eventType, eventDataHashMap);
				} else if (eventType.equals("apd")) {
					// Send app download details event with source and target package names
					eventDataHashMap.put("srcId", context.getPackageName());
					// targetId is passed through as given and may be null.
					eventDataHashMap.put("tarId", targetId);
					eventManager.sendEvent(context, null, 
							eventType, eventDataHashMap);
				}else if (eventType.equals("beacon")) {
				
					if (yAd.mPixelTrackURLList != null && yAd.mPixelTrackURLList.size() > 0) {
						
						Iterator<String> keyIter = yAd.mPixelTrackURLList.iterator();
						
						while (keyIter.hasNext()) {
							String beaconURL = keyIter.next();
							
							if (beaconURL != null && beaconURL.length() > 0) {
								// A fresh map is started for each further URL instead of
								// overwriting the one just handed to sendEvent, so every sent
								// event keeps its own "url". The fresh map holds only "url", so
								// the "adType" put above travels with the first beacon only.
								if (eventDataHashMap.containsKey("url")) {
									eventDataHashMap = new HashMap<String, String>();
								}
								
								eventDataHashMap.put("url", 
										beaconURL);
								
								eventManager.sendEvent(context, null, eventType, eventDataHashMap);
							}
						}
					}
					
					if (yAd.mCscBeaconURL != null && 
							!yAd.mCscBeaconURL.equals("")) {
					
						// The same fresh-map rule applies to the CSC beacon, which is always sent
						// after every pixel-track URL.
						if (eventDataHashMap.containsKey("url")) {
							eventDataHashMap = new HashMap<String, String>();
						}
						eventDataHashMap.put("url", 
								yAd.mCscBeaconURL);
						
						eventManager.sendEvent(context, null, eventType, eventDataHashMap);
					}
				} else {
					YAdLog.w("yadsdk_log", "MiscUtils: " + 
							"Unable to send the current event due to unknown event" +
								" type passed!!!", LogSensitivity.YAHOO_SENSITIVE);
				}
			} else {
				YAdLog.w("yadsdk_log", "MiscUtils: " + 
						"Unable to send the current event due to provided yAd is" +
							" null!!!", LogSensitivity.YAHOO_SENSITIVE);
			}
		} catch (Exception e) {
			YAdLog.w("yadsdk_log", "MiscUtils: " + 
					"Unable to send the current event to the event manager!",
					LogSensitivity.YAHOO_SENSITIVE, e);
		}
	}
	
	/**
	 * Returns the AdType unique identifier. 
	 * e.g. 320-MAS-xxxxxxxx or -MAS-xxxxxxxx or 320-RMX-SecId_xxxxxxx
	 * @param adCallParameters
	 * @return
	 */
	public static String getAdTypeUniqueId(HashMap<String, String> adCallParameters) {
		
		String adFormatType = adCallParameters.get("AdFormat");
		String spaceId = adCallParameters.get("SpaceId");
		String sectionId = adCallParameters.get("SectionId");
		String sectionCode = adCallParameters.get("SectionCode");
		String siteId = adCallParameters.get("SiteId");

		String adInventoryType = "";
		// adCallParameters must be non-null. The fetcher type only picks "RMX" versus other for
		// the identifier built below.
		Constants.AdFetcherType adFetcherType = YAdFetcher.getAdFetcherType(adCallParameters);
		if (adFetcherType.equals(Constants.AdFetcherType.THROUGH_YQL)) {
			adInventoryType = "MAS";
		} else if (adFetcherType.equals(Constants.AdFetcherType.THROUGH_RMX)) {
			adInventoryType = "RMX";
		} else {
			adInventoryType = "UNKNOWN";
		}
	
		return constructBeapEventIdentifier(adFormatType, adInventoryType, spaceId, sectionId, sectionCode, siteId);
	}

	/**
	 * Construct BEAP Event Identifier for the AdType unique identifier. 
	 * e.g. 320-MAS-xxxxxxxx or -MAS-xxxxxxxx
	 * 320-RMX-SecId_xxxxxxx-SC_xxx-SiteId_xxxx
	 * 320-RMX-SC_xxx-SiteId_xxxx

	 * @param adFormatType
	 * @param adInventoryType
	 * @param spaceId
	 * @param sectionId
	 * @param sectionCode
	 * @param siteId
	 *
	 * @return
	 */
	public static String constructBeapEventIdentifier(String adFormatType,String adInventoryType, String spaceId,
			 String sectionId, String sectionCode, String siteId) {
		String adTypeUniqueId = "";

		String adFormatPrefix = "";
		if (adFormatType != null && adFormatType.length() > 0) {
			// Just take the first part of the adFormat value
			adFormatPrefix = adFormatType.substring(0,3) + "-";
		} else {
			adFormatPrefix = "-";
		}

		// A non-empty spaceId always yields the MAS form, whatever adInventoryType says. For
		// example format "320x50", no space id, RMX, sectionId "12" and siteId "9" give
		// "320-RMX-SecId_12-SiteId_9". No format, no space id and MAS give "-UNKNOWN".
		if (spaceId != null &&
				!spaceId.equalsIgnoreCase("")) {

			adTypeUniqueId = adFormatPrefix 
							+ "MAS-"
								+ spaceId;
		} else if (adInventoryType.equalsIgnoreCase("RMX")){
			adTypeUniqueId = adFormatPrefix 
						+ "RMX";
			if (sectionId != null &&
					!sectionId.equalsIgnoreCase("")) {
				adTypeUniqueId +=  "-SecId_" + sectionId;
			}
			if (sectionCode != null &&
					!sectionCode.equalsIgnoreCase("")) {
				adTypeUniqueId +=  "-SC_" + sectionCode;
			}
			if (siteId != null &&
					!siteId.equalsIgnoreCase("")) {
				adTypeUniqueId +=  "-SiteId_" + siteId;
			}

		} else {
			adTypeUniqueId = adFormatPrefix 
						+ "UNKNOWN"; // Unknown inventory type
		}

		return adTypeUniqueId;
	}

	
	/**
	 * This API will read the given named file into a string and returns it back
	 * to the caller.
	 * 
	 * @param appContext
	 * @param htmlContentFile
	 * 
	 * @return the read html content would be returned back.
	 */
	public static String readFileAsString(Context appContext, String htmlContentFile) {
		
		String htmlContent = null;
		
		if (appContext != null &&
				htmlContentFile != null &&
					htmlContentFile.length() != 0) {
			
			FileInputStream fIn = null;
			BufferedReader br = null;
		    StringBuilder sb = new StringBuilder();

		    try {
		    	fIn = appContext.openFileInput(htmlContentFile);
		    	br = new BufferedReader(new InputStreamReader(fIn,"UTF-8"));
		    	String line = null;
		    	while ((line = br.readLine()) != null) {
		    		// A separator is appended after every line, the last included, so original
		    		// line endings are normalised. A missing or unreadable file yields "" (or what
		    		// was read so far), not null. Null is only returned for a null context or an
		    		// empty name.
		    		sb.append(line).append(System.getProperty("line.separator"));
		    	}
		    } catch (FileNotFoundException fe) {
		    	
		    	YAdLog.e("yadsdk_log",
						"MiscUtils: " +
							"The given file " + htmlContentFile + " is not present!",
								LogSensitivity.YAHOO_SENSITIVE, fe);
		    } catch (Exception e) {
		    	
		    	YAdLog.e("yadsdk_log",
						"MiscUtils: " +
							"The given file " + htmlContentFile + " reading encountered an excpetion!",
								LogSensitivity.YAHOO_SENSITIVE, e);
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch(IOException ie) {
						YAdLog.w("yadsdk_log",
								"MiscUtils: " +
									"Encountered an IOException while closing the buffered reader connection",
										LogSensitivity.YAHOO_SENSITIVE, ie);
					}
				}
				// The stream is closed separately because the reader may never have been created,
				// for example if the reader constructor failed after the file was opened.
				if (fIn != null) {
					try {
						fIn.close();
					} catch(IOException ie) {
						YAdLog.w("yadsdk_log",
								"MiscUtils: " +
									"Encountered an IOException while closing the file input stream connection",
										LogSensitivity.YAHOO_SENSITIVE, ie);
					}
				}
			}
			htmlContent = sb.toString();
		}
		
		return htmlContent;
	}
	
	/**
	 * The given byte stream content would be banked to Drawable and would be
	 * returned back.
	 * 
	 * @param inputStream
	 * @return the Drawable created from the provided input stream.
	 */
	public static Drawable loadImageFromInputStream(InputStream inputStream) {
	    
		Drawable d = null;
		if (inputStream != null) {
			// The caller still owns the stream and must close it.
			d = Drawable.createFromStream(inputStream, "xyz");
		}
		return d;
	}
	
	/**
	 * This API builds the user agent string of the device, falling back to a
	 * default one if the system web user agent is not available.
	 * 
	 * @return
	 */
	public static String getUserAgentString() {
		
		String uaString = "";
		
		// Any failure here, for example the system resource not being found, drops to the fallback
		// string below. In that string the SDK level's name stands in the Build/ position.
		try {
	        Locale localeInfo = Locale.getDefault();
	        
	        StringBuffer sbUserAgent = new StringBuffer();
	
	        // Initiate the Android OS version
	        String androidOS = Build.VERSION.RELEASE;
	        if (androidOS.length() > 0) {
	        	sbUserAgent.append(androidOS);
	        } else {
	        	sbUserAgent.append("1.0");
	        }
	        sbUserAgent.append( "; " );
	
	        // Initialize the language related information
	        final String language = localeInfo.getLanguage();
	
	        if ( language != null ) {
	            sbUserAgent.append( language.toLowerCase() );
	            
	            final String country = localeInfo.getCountry();
	            if ( country != null && country.length() > 0 ) {
	                sbUserAgent.append( "-" );
	                sbUserAgent.append( country.toLowerCase() );
	            }
	        } else {
	            sbUserAgent.append( "en" );
	        }
	        
	        // Add Android OS device name as well
	        if ( "REL".equals( Build.VERSION.CODENAME )) {
	            String model = getDeviceName();
	            if ( model.length() > 0 ) {
	                sbUserAgent.append("; ");
	                sbUserAgent.append( model );
	            }
	        }
	        
	        // Add Build details as well
	        String id = Build.ID;
	        if ( id.length() > 0 ) {
	            sbUserAgent.append( " Build/" );
	            sbUserAgent.append( id );
	        }
	
	        Resources systemResources = Resources.getSystem();
	        int webViewId = systemResources.getIdentifier(
	                "web_user_agent", "string",
	                 "android" );
	
	        String webUserAgent = Resources.getSystem().getString( webViewId );
	
	        // The system "web_user_agent" resource is used as a format pattern, and the string
	        // built above fills its placeholder. The built string looks like "4.4; en-us; MAKER X1
	        // Build/ABC".
	        uaString = String.format( webUserAgent, sbUserAgent );
	        
		} catch (Exception e) {
			
			// In case of any other exception just send the below default user-agent string
			uaString = "Mozilla/5.0(YAdSDK; 3.10); " +
		            "(Linux; U; Android " + Build.VERSION.RELEASE +
	            	"; " + getDeviceName() + " Build/" + versionCodeForSDK(Build.VERSION.SDK_INT) + ");";
			
			YAdLog.v("yadsdk_log", 
					"MiscUtils: " +
						"Constructed User Agent:" + uaString,
							LogSensitivity.YAHOO_SENSITIVE);
		}
        
        return uaString;
   }
	
	/**
	 * Maps an SDK version code to its version code name.
	 * @param sdkCodeVersion
	 * @return
	 */
	public static String versionCodeForSDK(int sdkCodeVersion) {
		
		String versionName = "Unknown";
		
		// Levels above 18, other than CUR_DEVELOPMENT, map to "Unknown".
		switch(sdkCodeVersion) {
			case 1: 
				versionName = "BASE";
				break;
			case 2:
				versionName = "BASE_1_1";
	            break;
			case 3:
	            versionName = "CUPCAKE";
	            break;
			case 4:
	            versionName = "DONUT";
	            break;
			case 5:
	            versionName = "ECLAIR";
	            break;
			case 6:
	            versionName = "ECLAIR_0_1";
	            break;            	
			case 7:
	            versionName = "ECLAIR_MR1";
	            break;            	
	        case 8:
	            versionName = "FROYO";
	            break;           	
	        case 9:
	            versionName = "GINGERBREAD";
	            break;        	
	        case 10:
	            versionName = "GINGERBREAD_MR1";
	            break;     	
	        case 11:
	            versionName = "HONEYCOMB";
	            break;            	
	        case 12:
	        	versionName = "HONEYCOMB_MR1";
	            break;
	        case 13:
	        	versionName = "HONEYCOMB_MR2";
	            break; 
	        case 14:
	        	versionName = "ICE_CREAM_SANDWICH";
	            break; 
	        case 15:
	        	versionName = "ICE_CREAM_SANDWICH_MR1";
	            break;
	        case 16:
	        	versionName = "JELLY_BEAN";
	            break;
	        case 17:
	        	versionName = "JELLY_BEAN_MR1";
	            break;
	        case 18:
	        	versionName = "JELLY_BEAN_MR2";
	            break;
	        case Build.VERSION_CODES.CUR_DEVELOPMENT:
	            versionName = "CUR_DEVELOPMENT";
	            break;            	
		}
		
		return versionName;
	}
	
	/**
     * Is this device Verizon LTE
     * 
     * @param context
     * @return true if this is Verizon 4g LTE
     */
    public static boolean isVerizon4gLTE(final Context context) {
        // The context must be non-null. The operator name is only queried when WiMAX is the active
        // network.
        return isWimaxActive(context)
                && "Verizon Wireless".equalsIgnoreCase(getOperatorName(context).trim());
    }

    /**
     * Checks whether wimax mode is active
     * 
     * @param context
     * @return true if wimax mode is active
     */
    public static boolean isWimaxActive(final Context context) {
        final ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            final NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.getType() == ConnectivityManager.TYPE_WIMAX;
            }
        }
        return false;
    }
    
    /**
     * Get operator name
     * 
     * @param context
     * @return operator name
     */
    public static String getOperatorName(final Context context) {
        if (context != null) {
            final TelephonyManager teleMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (teleMgr != null) {
                return teleMgr.getNetworkOperatorName();
            }
        }
        // An empty string rather than null lets callers trim the result directly.
        return "";
    }

    
	/**
	 * This API would return the current application's version name.
	 * @param context
	 * @return
	 */
	public static String getAppVersionCode(Context context) {
		
	    String versionNumber = "";
	    PackageInfo pi;
	    
		try {
			pi = context.getPackageManager()
			        .getPackageInfo(context.getPackageName(), 0);
		    if (pi != null) {
			    YAdLog.v("yadsdk_log", "MiscUtils: " + 
			    		"PackageName = " + pi.packageName + 
		                " VersionCode = " + pi.versionCode + "\n" +
		                "VersionName = " + pi.versionName,
		            		LogSensitivity.YAHOO_SENSITIVE);
		        	// "" is returned only when the lookup fails. Otherwise the versionName is
		        	// returned as stored, which may be null.
		        	versionNumber = pi.versionName;
		    }
		    
		} catch (PackageManager.NameNotFoundException nne) {
			YAdLog.e("yadsdk_log",
					"MiscUtils: " + 
						"The package info is not retrievable!!!",
							LogSensitivity.YAHOO_SENSITIVE, nne);
		} catch (Exception e) {
			YAdLog.e("yadsdk_log",
					"MiscUtils: " + 
						"The package info is not retrievable!!!",
							LogSensitivity.YAHOO_SENSITIVE, e);
		}
	    
		return versionNumber;
   }
	
	/**
	 * This API returns the literal version of the Operating System used by the device.
	 * 
	 * @return
	 */
	public static String getAndroidReleaseVersion() {
	
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * This API returns the name of the device manufacturer and the model/build name.
	 * Sample formats:
	 * HTC X7 or HTC S11 or HTC S311 etc...
	 */
	public static String getDeviceName() {
		
	    final String model = android.os.Build.MODEL; 
	    final String manufacturer = android.os.Build.MANUFACTURER;     
	    // Only the manufacturer is upper-cased. For example "htc" and "X7" give "HTC X7".
	    return ((manufacturer != null) ? (manufacturer.toUpperCase() + " ") : "")  + model;      
	}
	
	/**
	 * This API would append necessary tags if they are missing in the provided HTML response.
	 * However it doesn't care the section of the appendages.
	 * @param htmlResponse
	 * @return
	 */
	public static String addNecessaryTags(String htmlResponse) {
		
		String updatedData = "";
		
		if ((htmlResponse != null) && !htmlResponse.trim().equalsIgnoreCase("")) {
			
			// Branches go from the most complete document to the least, and each check is
			// case-sensitive on the untrimmed text. Leading whitespace therefore skips the first
			// two. For example "<div>ad</div>" becomes "<!DOCTYPE html> <html><body
			// style=\"margin:0px\"><div>ad</div></body></html>". Null or blank input returns "".
			if (htmlResponse.startsWith("<!DOCTYPE")) {
				
				updatedData = htmlResponse;
			} else if ((htmlResponse.startsWith("<html>")) || 
					(htmlResponse.endsWith("</html>"))) {
				
				updatedData = "<!DOCTYPE html> " + htmlResponse;
			} else if ((htmlResponse.startsWith("<body")) || 
					(htmlResponse.endsWith("</body>"))) {
				
				updatedData = "<!DOCTYPE html> <html>" +
						htmlResponse.trim() + "</html>";
			} else {
				
				updatedData = "<!DOCTYPE html> <html><body " +
						"style=\"margin:0px\">" +
								htmlResponse.trim() + "</body></html>";
			}
			
		}
		
		return updatedData;
	}
	
	/**
	 * Returns the meta-viewport tag js, which can be injected into an existing page to update the meta-viewport tag.
	 * @return
	 */
	public static String getMetaViewportJS() {
		
		// The script fixes the first viewport meta it finds and adds at most one missing property
		// per run, then returns. It needs the document to have a head element.
		return "(function(doc) {" +
			"if(!doc){" +
			"\treturn;" +
			"}" +
			"var metas = doc.getElementsByTagName('meta'),meta,i;" +
			"for(i = 0; i < metas.length; i++) {" +
			"    if(metas[i].name === 'viewport') {" +
			"        if((metas[i].content === undefined) || (metas[i].content === '')){" +
			"\t\t\t console.log('In meta tag viewport is undefined. Setting it...');" +
			"            metas[i].content = 'width=device-width, height=device-height';" +
			"            return;" +
			"        }" +
			"        if(!metas[i].content.match(/width=/i)){" +
			"\t\t\t console.log('In meta tag viewport, width is undefined. Setting it...');" +
			"            metas[i].content = metas[i].content + ', width=device-width';" +
			"            return;" +
			"        }" +
			"        if(!metas[i].content.match(/height=/i)){" +
			"\t\t\t console.log('In meta tag viewport, height is undefined. Setting it...');" +
			"            metas[i].content = metas[i].content + ', height=device-height';" +
			"            return;" +
			"        }" +
			"    }" +
			"}" +
			"meta = doc.createElement('meta');" +
			"meta.name = 'viewport';" +
			"meta.id = 'YAdSdkviewport';" +
			"meta.content = 'width=device-width, height=device-height';" +
			"doc.getElementsByTagName('head')[0].appendChild(meta);" +
			"}(document));";
	}
	
	/**
	 * To validate whether the set of parameters are valid for the Ad call or with valid values for
	 * extra parameters.
	 * @param adCallParameters
	 * @param yqlUrlString
	 * @return
	 */
	public static boolean validateAdCallParameters(HashMap<String, String> adCallParameters, String yqlUrlString) {
		
		boolean isValid = false;
		
		Constants.AdFetcherType adFetcherType = YAdFetcher.getAdFetcherType(adCallParameters);
		
		// Validation is delegated by fetcher type. Any other type is rejected outright.
		if (adFetcherType.equals(Constants.AdFetcherType.THROUGH_YQL)) {
		
			if (!YqlAdFetcher.validateAdCallParameters(adCallParameters, yqlUrlString)) {
				
				YAdLog.e("yadsdk_log", "MiscUtils: " +
						"The set of Ad call parameters passed is not valid! " +
								"The YAdView cannot be initialized using these values.",
									LogSensitivity.WHOLE_WORLD);
				return isValid;
			}
		} else if(adFetcherType.equals(Constants.AdFetcherType.THROUGH_RMX)) {

			if (!RMXAdFetcher.validateAdCallParameters(adCallParameters, yqlUrlString)) {

				YAdLog.e("yadsdk_log", "MiscUtils: " +
								"The set of Ad call parameters passed is not valid! " +
								"The YAdView cannot be initialized using these values.",
						LogSensitivity.WHOLE_WORLD);
				return isValid;
			}
		} else{
			YAdLog.e("yadsdk_log", "MiscUtils: " +
					"Neither the spaceid or sectionid or siteId, sectionCode is present in the request. " +
						"The YAdView cannot be initialized.",
							LogSensitivity.WHOLE_WORLD);
			return isValid;
		}
		
		isValid = true;
		return isValid;
	}
	
	/**
	 * To trim null values of keys.
	 * @param requestParameters
	 * @param yqlUrlString
	 * @return
	 */
	public static boolean sanitizeAndValidateAdCallParameters(HashMap<String, String> requestParameters, String yqlUrlString) {
		
		boolean isValid = false;
		
		// To remove keys whose values are in null state
		if (requestParameters != null) {
			// Removing through the iterator is the only way to drop entries while iterating
			// without a ConcurrentModificationException.
			Iterator<Map.Entry<String, String>> it = requestParameters.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();
				if (pairs.getValue() == null) {
					it.remove(); // avoids a ConcurrentModificationException
				}
			}
			
			// The caller's map is changed in place. Keys with null values are gone before
			// validation.
			isValid = validateAdCallParameters(requestParameters, yqlUrlString);
		}
		return isValid;
	}
	
	/**
	 * API to send the first launch event to our BEAP server. Internally this would take care of
	 * checking whether the event is already occurred or not.
	 * 
	 * @param context
	 */
	public static synchronized void sendFirstLaunchEvent(Context context) {
		
		// The method is synchronized so two concurrent callers cannot both read the old stored
		// version and each send a first-launch event.
		if (context == null) {
			
			YAdLog.i("yadsdk_log", "MiscUtils: " +
					"Context referene is not provided. Not sending the App first launch event.",
							LogSensitivity.YAHOO_SENSITIVE);
			
			return;
		}
		
		SharedPreferences appFirstLaunchPrefs = 
				context.getSharedPreferences("YFirstLaunch.dat", 
				Context.MODE_PRIVATE);
		
	    // "First launch" is tracked per versionName, so an upgrade with a new version name sends
	    // the event again. If the package lookup fails, versionNumber stays null, the comparison
	    // below is never equal, and the event is sent.
	    String versionNumber = null;
	    PackageInfo pi;
	    
		try {
			pi = context.getPackageManager()
			        .getPackageInfo(context.getPackageName(), 0);
			versionNumber = pi.versionName;
			YAdLog.i("yadsdk_log", "MiscUtils: " +
					"App version number : " + versionNumber,
							LogSensitivity.YAHOO_SENSITIVE);
			
		} catch(PackageManager.NameNotFoundException nfe) {
			
			YAdLog.e("yadsdk_log", "MiscUtils: " +
					"No package information available for app: " + 
							context.getPackageName() + " . Not able to send first launch event!",
								LogSensitivity.YAHOO_SENSITIVE, nfe);
		}
		
		try {
			if (!(appFirstLaunchPrefs.getString("YAppVersionNumber", "").
					equalsIgnoreCase(versionNumber))) {

				YAdLog.i("yadsdk_log", "MiscUtils: " +
						"Sending app first launch event...",
								LogSensitivity.YAHOO_SENSITIVE);

				
				// "apf" needs no YAd, which is why null is passed. The send swallows its own
				// exceptions, so the version below is stored even if the event could not be
				// delivered.
				sendEventBasedOnType(context, "apf", null, null);
				
				SharedPreferences.Editor prefsEditor = appFirstLaunchPrefs.edit();
				prefsEditor.putString("YAppVersionNumber", versionNumber);
				// commit() writes synchronously, so the stored version is in place before the lock
				// is released.
				prefsEditor.commit();
				
			} else {
				
				YAdLog.i("yadsdk_log", "MiscUtils: " +
						"App first launch event is already recorded! Skipping it now.",
								LogSensitivity.YAHOO_SENSITIVE);
			}
		} catch (Exception e) {
			
			YAdLog.e("yadsdk_log", "MiscUtils: " +
					"Some problem occured while sending first launch event...",
							LogSensitivity.YAHOO_SENSITIVE, e);
		}
	}
	
	/**
	 * To check whether given input parameter is boolean flag or not.
	 * If it's not the method would set it to the default value as 
	 * mentioned by the caller.
	 * 
	 * @param requestParameters
	 * @param boolKey
	 * @param boolDefault
	 */
	public static void checkIfBoolean(HashMap<String, String> requestParameters, 
			String boolKey, String boolDefault) {
		
		if (requestParameters != null &&
				boolKey != null && boolKey.length() != 0 &&
				boolDefault != null && boolDefault.length() != 0) {
			
			String boolValue = requestParameters.get(boolKey);
			// A missing or blank value becomes the default. Any other value other than "true"
			// (trimmed, ignoring case) becomes "false". For example " TRUE " gives "true" and
			// "yes" gives "false".
			if (boolValue == null || boolValue.trim().length() == 0) {
				
				YAdLog.d("yadsdk_log",
						boolKey + " key is missing in the passed Ad call parameters. " +
						"Setting it to " + boolDefault + "!",
							LogSensitivity.WHOLE_WORLD);
				requestParameters.put(boolKey, boolDefault);
			} else {
				
				if (boolValue.trim().equalsIgnoreCase("true")) {
					
					requestParameters.put(boolKey, "true");
				} else {
					requestParameters.put(boolKey, "false");
				}
			}
		}
	}
	
	/**
	 * This API returns TRUE if the Ad is an app download Ad, else returns FALSE.
	 * @param landingPageUrl
	 * @return
	 */
	public static boolean isURLRedirectToMarketStore(String landingPageUrl) {
		
		// Just check if the url ends with the https?://(market.android|play.google).com, then it's
		// a App download Ad.
		Pattern pattern = Pattern
				.compile("\\S*(\\/\\*)(http|https)\\://(market\\.android|play\\.google)" +
						".com(/\\S*)?$");
		Matcher matcher = pattern.matcher(landingPageUrl);

		return matcher.matches();
	}
	
	/**
	 * To return the application id which can be used as part of the Ad requests.
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppId(Context context) {
		
		String appId = null;
		
		Object objAppId = getStringFromManifestMetadata(context, 
				"YAdSdkAppId");
		
		// Non-string metadata, such as an integer value, is returned through toString.
		if (objAppId == null || objAppId.equals("")) {
			
			YAdLog.i("yadsdk_log", 
					"MiscUtils: " + 
					"No valid application Id found!",
					LogSensitivity.WHOLE_WORLD);
		} else {
			appId = objAppId.toString();
		}
		
		return appId;
	}
	
	/**
	 * Utility method to check whether the external storage is accessible or not.
	 * 
	 * @return
	 */
	public static boolean isExternalStorageMountedAndWritable() {
		
		return (Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState()) &&
				       !Environment.MEDIA_MOUNTED_READ_ONLY.equals(
				    		   Environment.getExternalStorageState()));
	}

	/**
	 * Checks whether an activity is in full screen mode or not.
	 * Returns true if it's in full screen mode, else returns false
	 * @param context
	 * @return
	 */
	public static boolean isActivityInFullScreenMode(Context context) {
		
		try {
			// The context must be an Activity. Any other context is caught and reported as not
			// full screen.
			int flags = ((Activity)context).getWindow().getAttributes().flags;
	        if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
	        	YAdLog.v("yadsdk_log", "MiscUtils: "
	    		        + "Activity in full screen mode", 
	    		        LogSensitivity.YAHOO_SENSITIVE);
	            return true;
	        }
	        else {

	        	YAdLog.v("yadsdk_log", "MiscUtils: "
    		        + "Activity NOT in full screen mode", 
    		        LogSensitivity.YAHOO_SENSITIVE);
	            return false;
	        }
		}
		catch(Exception e) {
			YAdLog.e("yadsdk_log", "MiscUtils: "
    		        + "Exception while checking activity Window flag for "
    		        		+ "full screen", 
    		        LogSensitivity.YAHOO_SENSITIVE);
		}
		return false;
	}
	
    /** parses the url , for scheme pattern - (will look first if scheme wrapped with client click url beacons)
     */

    public static boolean raiseSchemeBasedIntent (String url , Context context) {

        boolean result = true;
        try {
            String clickUrl = null;
            String scheme = null;
            String schemeData = null;

            String pattern = "^(.*)/*(tel:|sms:|mailto:)(.*)$";
            Intent intent = null;
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(url);
            if (m.find()) {
                clickUrl = m.group(1);
                scheme = m.group(2);
                schemeData = m.group(3);

                // fire beacon event for clickUrl with separator "/"
                if (clickUrl != null && clickUrl.length() > 0) {
                    YAdLog.i("yadsdk_log", "MiscUtils: " + "clickUrl wrapped over the scheme added as beacon event" + clickUrl, LogSensitivity.YAHOO_SENSITIVE);
                    HashMap<String, String> localHandlerEventData = new HashMap<String, String>();
                    // The beacon carries the whole input URL, scheme part included, under "url".
                    // That key is all the beacon branch of the parameter-based overload checks.
                    localHandlerEventData.put("url", url);

                    // The AdCallParameters overload is used with null parameters on purpose. Its
                    // beacon branch is taken before the null check on adCallParameters, so the
                    // event is still sent.
                    MiscUtils._sendEventBasedOnType(context, "beacon", null, null, localHandlerEventData);
                }
                YAdLog.i("yadsdk_log", "MiscUtils: " + "clickUrl - " + clickUrl + " scheme - " + scheme + "schemeData - " + schemeData, LogSensitivity.YAHOO_SENSITIVE);

            }

            if ("tel:".equalsIgnoreCase(scheme)) {
                // ACTION_DIAL only opens the dialer with the number filled in. It does not place
                // the call.
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(scheme + schemeData));
            } else if ("mailto:".equalsIgnoreCase(scheme)) {
                intent = new Intent(Intent.ACTION_VIEW);
                // The data is the bare "mailto:" scheme. Address, subject, cc and body go in as
                // extras, and only when the full text parses as a mailto link.
                intent.setData(Uri.parse("mailto:"));
                if (MailTo.isMailTo(scheme + schemeData)) {
                	MailTo mailTo = MailTo.parse(scheme + schemeData);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                    intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                    intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
                    intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                }
            } else if ("sms:".equalsIgnoreCase(scheme)) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(scheme + schemeData));
            }
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                YAdLog.w("yadsdk_log", "MiscUtils: " + "Activity not resolved for the intent - " + url, LogSensitivity.YAHOO_SENSITIVE);
                result = false;
            }
        } catch (Exception exception) {
            YAdLog.w("yadsdk_log", "MiscUtils: " + "Exception while raising intent for scheme url", LogSensitivity.YAHOO_SENSITIVE, exception);
            result = false;
        }
        return result;
    }
}
