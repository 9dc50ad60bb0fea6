/*
 * Holds the SDK's fixed values as static fields in nested static classes and enums, so callers
 * read them as Constants.Group.NAME without creating an object. Most fields are compile-time
 * constants (primitives or string literals), which the Java compiler copies into every class that
 * reads them; changing one only takes effect in classes that are recompiled.
 * DEFAULT_EXPAND_BACKGROUND_COLOUR and mraidErrors are the exceptions and are built when the class
 * is initialized, the map by the static block. Several groups reuse the same field names with
 * different strings, so the group a caller picks decides the exact text used.
 */
package com.yahoo.yadsdk;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class Constants {

	public static final String ANDROID_MARKET_REGEX = "\\S*(\\/\\*)(http|https)\\://(market\\.android|play\\.google).com(/\\S*)?$";
	/**
	 * Anchored at both ends. After the http or https scheme, the host is a run of letters, digits,
	 * hyphens or dots, then a dot, an optional single letter and one or more copies of the fixed
	 * redirect domain group. An optional whitespace-free path starting with "/" may follow.
	 */
	public static final String REDIRECT_REGEX = "^(http|https)\\://[a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]?(rd.yahoo.com)+(/\\S*)?$";

	public static class Version {
		/**
		 * Held as a string, so "3.10" keeps its trailing zero; it is not the number 3.1.
		 */
		public static final String SDK_VERSION = "3.10";
	}
	
	/**
	 * Different levels by which the log can be filtered
	 * 
	 *
	 */
	public enum LogSensitivity {
		WHOLE_WORLD, YAHOO_SENSITIVE;
		
		/**
		 * Returns WHOLE_WORLD no matter what, so this method never yields YAHOO_SENSITIVE.
		 */
		public static LogSensitivity getCurrentLogSensitivity() {
			return WHOLE_WORLD;
		}
	}
	
	/**
	 * Different ways in which the ads can be fetched
	 * 
	 *
	 */
	public enum AdFetcherType {
		DIRECT_FROM_MAS,
		THROUGH_YQL,
		THROUGH_RMX, 	 // through RMX
		UNKNOWN; 		 // Unknown Fetcher type
	}
	public static class ManifestEntries {
		public static final String APP_ID = "YAdSdkAppId";
		public static final String EVENT_TRACKING_ENABLED = "YAdSdkEventTrackingEnabled";
		public static final String PROJECT_ID = "YAdSdkProjectId";
		public static final String GEO_TRACKING_ENABLED = "YAdSdkGeoTrackingEnabled";
	}

	public static class ConfigurationParams {
		public static final int AD_SERVING_NUM_IMPRESSIONS = 1;

		public static final int HTTP_TIMEOUT = 30000;
		public static final int RMX_MAX_AD_FETCH_TRIES = 1;
		public static final int MAX_AD_FETCH_FAILURE_COUNT = 2;
		public static final int PRE_LOAD_AD_ASSET_COUNT = 2;
		public static final int YADSERVICE_THREADPOOL_SIZE = 3;
		public static final int YEVENTDISPATCHER_THREADPOOL_SIZE = 1;
		public static final int YADSERVICEDISPATCHER_THREADPOOL_SIZE = 2;
		public static final int YADFETCHER_THREADPOOL_SIZE = 3;
		public static final int EVENT_CACHE_MAX_COUNT = 30;
		/**
		 * These two counts match by name the two states in EventConsolidatibleState: 10 for
		 * consolidatible events and 1 for non-consolidatible ones.
		 */
		public static final int CONSOLIDATIBLE_EVENT_DISPATCH_COUNT = 10;
		public static final int NON_CONSOLIDATIBLE_EVENT_DISPATCH_COUNT = 1;
		/**
		 * 5 * 60 * 1000 evaluates to 300000, well within int range.
		 */
		public static final int MIN_TIME_FOR_GEO_UPDATES = 5 * 60 * 1000;
		public static final int MIN_DISTANCE_FOR_GEO_UPDATES = 10000;

		/**
		 * 1 * 1024 * 1024 evaluates to 1048576.
		 */
		public static final int IMAGE_HTTP_CACHE_SIZE = 1 * 1024 * 1024;
		public static final int CONFIG_MANAGER_FETCH_TRIES = 2;
		public static final int SLEEP_DURATION_FOR_ADFETCHER_RETRY = 3;
		/**
		 * 5 * 60 gives 300 seconds.
		 */
		public static final int EVENT_DISPATCH_TRIGGER_TIMEOUT = 5 * 60; // in seconds
		public static final long WAITING_TIME_FOR_THREAD_POOLS_SHUTDOWN = 15;
		// Event dispatch retry timing configuration
		public static final int RETRY_COUNT_FOR_EVENT_SEND = 2;
		public static final int SLEEP_DURATION_FOR_EVENT_SEND_RETRY = 15; //seconds
		
		// BEAP Events Size
		public static final int BEAP_EVENT_MAX_SIZE = 2*1000;
		
		// This is the max count for each and every ad type.
		public static final int MAX_COUNT_FOR_ADS = 1;

		public static final int FREQUENCY_FOR_ADS = 1;

		/**
		 * 25 * 60 gives 1500 seconds, computed as a long.
		 */
		public static final long EXPIRY_TIME_FOR_ADS = 25 * 60; // seconds
		/**
		 * 5 * 2 * 60 gives 600 seconds.
		 */
		public static final long EXPIRY_THREAD_SLEEP_DURATION = 5 * 2 * 60; // seconds
	}

	public static class Defaults {
		public static final int RMX_MAX_INPUT_PARAMS = 16;
		public static final float AD_CLOSE_BUTTON_SIZE = 30.0f;
		/**
		 * A String rather than a boolean, like DEFAULT_APPLY_OFFSET and DEFAULT_PRE_LOADED;
		 * Boolean.parseBoolean("true") gives true and "false" gives false.
		 */
		public static final String DEFAULT_INTERSTITIAL_CLOSE_BUTTON_REQUIRED = "true";
		public static final int INVISIBLE_CLOSE_BUTTON_DIMENSION = 50;
		/**
		 * Sizes are strings, so they need parsing before arithmetic; the default is 300 by 50, and
		 * the splash pair below is 320 by 480.
		 */
		public static final String DEFAULT_WIDTH = "300";
		public static final String DEFAULT_HEIGHT = "50";
		public static final String DEFAULT_SPLASH_WIDTH = "320";
		public static final String DEFAULT_SPLASH_HEIGHT = "480";
		public static final String DEFAULT_AD_POSITION = "WP";
		public static final String DEFAULT_APPLY_OFFSET = "false";
		public static final String DEFAULT_PRE_LOADED = "false";
		public static final String DEFAULT_PARTNER_NAME = "yahoo_mobile_us_app";
		public static final int DEFAULT_SPLASH_DISMISS_TIME = 5; // seconds
		public static final int DEFAULT_SPLASH_CANCEL_TIME = 5; // seconds
		/**
		 * Values ending in "id=" are prefixes that take an application id appended after them;
		 * values ending in "://" or "/", and the bare play hosts, are scheme or host prefixes with
		 * nothing to append.
		 */
		public static final String MARKET_APP_ID_URL = "market://details?id=";
		public static final String MARKET_HTTP_ID_URL = "http://market.android.com/details?id=";
		public static final String MARKET_HTTPS_ID_URL = "https://market.android.com/details?id=";
		public static final String MARKET_PLACE_APP_URL = "market://";
		public static final String MARKET_PLACE_HTTP_URL = "http://market.android.com/";
		public static final String MARKET_PLACE_HTTPS_URL = "https://market.android.com/";
		public static final String PLAY_HTTP_URL = "http://play.google.com";
		public static final String PLAY_HTTPS_URL = "https://play.google.com";
		public static final String PLAY_HTTPS_ID_URL = "https://play.google.com/store/apps/details?id=";
		public static final String PLAY_HTTP_ID_URL = "http://play.google.com/store/apps/details?id=";
		public static final String AD_YIELDMANAGER_COOKIE_URL = "ad.yieldmanager.com";
		public static final String COOKIE_URL = "yahoo.com";
		public static final int ANIMATION_DURATION_MILLIS = 250;
		public static final int AD_LOADING_DELAYED_MILLIS = 5000;
		public static final int TIME_CAP_ON_REFRESH = 12000;
		/**
		 * The default lies inside its own range: 30 <= 60 <= 300 seconds.
		 */
		public static final int DEFAULT_AUTO_REFRESH_INTERVAL = 60; // seconds
		public static final int AUTO_REFRESH_INTERVAL_MAX = 300; // seconds
		public static final int AUTO_REFRESH_INTERVAL_MIN = 30; // seconds
		/**
		 * The default of 15 equals AUTO_DISAPPEAR_INTERVAL_MIN, so it sits at the lower edge of
		 * the 15 to 60 second range.
		 */
		public static final int DEFAULT_AUTO_DISAPPEAR_INTERVAL = 15; // seconds
		public static final int AUTO_DISAPPEAR_INTERVAL_MAX = 60; // seconds
		public static final int AUTO_DISAPPEAR_INTERVAL_MIN = 15; // seconds
		public static final int REREGISTER_CHECK_TIMEOUT = 15; // seconds
		/**
		 * Color.rgb sets alpha to 0xff, giving 0xFFC0C0C0, an opaque grey with equal channels.
		 * Because this is a method call, the value is not a compile-time constant and is computed
		 * when the class initializes.
		 */
		public static final int DEFAULT_EXPAND_BACKGROUND_COLOUR = Color.rgb(0xc0, 0xc0,
				0xc0);
		public static final int PAGE_FINISHED_LOADING_POST_DELAYED_MILLIS = 2000;
		public static final int ONDRAW_POST_DELAYED_MILLIS = 500;
		public static final int ONDRAW_CALL_THRESHOLD = 100;
		/**
		 * Plain file names with no directory part.
		 */
		public static final String FIRST_LAUNCH_PREF_FILE_NAME = "YFirstLaunch.dat";
		public static final String EVENTS_FILE_NAME = "YEventsData.dat";
	}

	public static class Resources {
		/**
		 * Every path starts with "/", which Class.getResource and getResourceAsStream treat as
		 * relative to the classpath root rather than to this package.
		 */
		public static final String CLOSE_BUTTON_IMAGE_LOC = "/closebutton.png";
		public static final String MRAID_FILE_LOC = "/js/mraid.js";
		public static final String LP_FORWARD_ACTIVE = "/ra-88-wht.png";
		public static final String LP_BACK_ACTIVE = "/la-88-wht.png";
		public static final String LP_CLOSE = "/x-88-wht.png";
		public static final String LP_NAV_BAR_BACKGROUND = "/nav_bar.9.png";
		public static final String LP_FORWARD_INACTIVE = "/ra-88-gra.png";
		public static final String LP_BACK_INACTIVE = "/la-88-gra.png";
	}

	public static class EventType {
		/**
		 * These are short codes. BeapDispatcher.EventType repeats the same field names with longer
		 * strings; only BEACON_EVENT and INTERNAL have identical values in both groups.
		 */
		public static final String AD_CALL = "adc";
		public static final String AD_RECEIVED = "adr";
		public static final String AD_IMPRESSION = "adi";
		public static final String AD_EXPAND = "adexp";
		public static final String AD_LANDING_PAGE = "adlp";
		public static final String AD_ERROR_SERVER_UNREACHABLE = "ade_srvrUnrchbl";
		public static final String AD_ERROR_MAX_RETRIES = "ade_mxRtrs";
		public static final String AD_ERROR_BAD_ASSETS = "ade_bdAst";
		public static final String AD_ERROR_INVALID_ARGUMENTS = "ade_invArgs";
		public static final String AD_ERROR_AD_UNAVAILABLE = "ade_unAvlbl";
		public static final String AD_EXPIRED = "adex";
		public static final String APP_FIRST_LAUNCH = "apf";
		public static final String APP_USAGE = "apu";
		public static final String APP_DOWNLOAD = "apd";
		public static final String APP_EVENT = "appd";
		public static final String BEACON_EVENT = "beacon";
		public static final String INTERNAL = "internal";
	}
	
	/**
	 * Different event states which can be set to the events
	 */
	public static class EventConsolidatibleState {
		/**
		 * The second value contains a hyphen, so it is not a valid Java identifier and cannot be
		 * turned into an enum constant by name.
		 */
		public static final String CONSOLIDATIBLE = "Consolidatible";
		public static final String NON_CONSOLIDATIBLE = "Non-Consolidatible";
	}
	
	public static class EventParameter {
		/**
		 * BeapDispatcher.EventParams declares KEY_SOURCE_APP_MARKET_ID, KEY_TARGET_APP_MARKET_ID,
		 * KEY_POST_DOWNLOAD_EVENT_ID, KEY_DEVICE_TIMESTAMP and KEY_AD_TYPE under the same names
		 * with different strings; for example, "srcId" here corresponds by name to "value" there.
		 */
		public static final String KEY_BEACON_URL = "url";
		public static final String KEY_DEVICE_TIMESTAMP = "dts";
		public static final String KEY_USAGE_ACTION = "usage";
		public static final String KEY_SCREEN_ORIENTATION = "ori";
		public static final String KEY_AUTHORING_TOOL = "auth";
		public static final String KEY_POST_DOWNLOAD_EVENT_ID = "pdEvId";
		public static final String KEY_TARGET_APP_MARKET_ID = "tarId";
		public static final String KEY_SOURCE_APP_MARKET_ID = "srcId";
		public static final String KEY_AD_TYPE = "adType";
	}
	
	public static class AdType {
	    /**
	     * These strings are the values for EventParameter.KEY_AD_TYPE and
	     * BeapDispatcher.EventParams.KEY_AD_TYPE in their respective groups.
	     */
	    public static final String MAS_AD = "MAS";
	    public static final String RMX_AD = "RMX";
	    public static final String UNKNOWN_AD = "UNKNOWN";
	}


	public static class BeapDispatcher {
		public static class EventParams {
			/**
			 * The keys are short generic words, so the value behind each field name is the only
			 * guide to its meaning. The two identifiers below contain a "$" and are ordinary
			 * string content here.
			 */
			public static final String KEY_SOURCE_APP_MARKET_ID = "value";
			public static final String KEY_TARGET_APP_MARKET_ID = "label";
			public static final String KEY_POST_DOWNLOAD_EVENT_ID = "seq";
			public static final String KEY_DEVICE_HASH = "cid";
			public static final String KEY_YADSDK_APP_ID = "pid";
			public static final String KEY_EVENT_NAME = "component";
			public static final String KEY_EVENT_COUNT = "kid";
			public static final String KEY_AD_TYPE = "type";
			public static final String KEY_SDK_VERSION = "cmpid";
			public static final String KEY_DEVICE_TIMESTAMP = "time";
			public static final String RMX_IDENTIFIER = "aid$rightads";
			public static final String NAPMON_IDENTIFIER = "aid$napmon";
		}
		public static class EventType {
			public static final String AD_CALL = "adCall";
			public static final String AD_RECEIVED = "adReceived";
			public static final String AD_IMPRESSION = "adImpression";
			public static final String AD_EXPAND = "adExpand";
			public static final String AD_LANDING_PAGE = "adLandingPage";
			public static final String AD_ERROR_SERVER_UNREACHABLE = "serverUnreachable";
			public static final String AD_ERROR_MAX_RETRIES = "maxRetries";
			public static final String AD_ERROR_BAD_ASSETS = "badAssets";
			public static final String AD_ERROR_INVALID_ARGUMENTS = "invalidArguments";
			public static final String AD_ERROR_AD_UNAVAILABLE = "adUnavailable";
			public static final String AD_EXPIRED = "adExpired";
			public static final String APP_FIRST_LAUNCH = "firstLaunch";
			public static final String APP_USAGE = "appUsage";
			public static final String APP_DOWNLOAD = "appDownload";
			public static final String APP_EVENT = "appEvent";
			public static final String BEACON_EVENT = "beacon";
			public static final String INTERNAL = "internal";
		}
	}

	public static class AdSubType {
		/**
		 * INTERSTITIAL_AD has the same string as AdFormat.INTERSTITIAL_AD, so an equality check
		 * cannot tell a subtype from a format by value alone.
		 */
		public static final String CUSTOM_BANNER_AD = "custom_banner";
		public static final String IMAGE_BANNER_AD = "image_banner";
		public static final String RMX_CUSTOM_BANNER_AD = "rmx_custom_banner";
		public static final String INTERSTITIAL_AD = "interstitial";
		public static final String RMX_INTERSTITIAL_AD = "rmx_interstitial";
		public static final String INVALID_AD = "invalid";
	}

	public static class AdFormat {
		public static final String BANNER_AD = "banner";
		public static final String INTERSTITIAL_AD = "interstitial";
		/**
		 * An alias, not a separate value: DEFAULT equals "banner", and changing BANNER_AD changes
		 * it too.
		 */
		public static final String DEFAULT = BANNER_AD;
	}

	public static class AdAcceptType {
		public static final String DISPLAY_AD = "display";
		public static final String CUSTOM_AD = "custom";
	}


	public static class YAdsBridgeSchemes {
		/**
		 * Bare scheme names without "://". HashKeys.YAD has the same "yad" string.
		 */
		public static final String YMRAID = "ymraid";
		public static final String YAD = "yad";
	}

	public static class ServiceDispatcherResultStatus {
		/**
		 * Status values are uppercase strings compared as text, not enum constants.
		 */
		public static final String SUCCESS = "SUCCESS";
		public static final String FAILURE = "FAILURE";
	}
	
	public static class ServiceProviderCommand {
		public static class HybridService {
			/**
			 * The field names differ from the strings they hold, for example GETAD holds
			 * "getAdTag" and INIT holds "initAd", so search by string when matching these against
			 * script-side names.
			 */
			public static final String GETAD = "getAdTag";
			public static final String REFRESHAD = "refreshAd";
			public static final String INIT = "initAd";
			public static final String CLEANUP_SLOT = "cleanupSlot";
			public static final String LOADERFILECONTENT = "loaderFileContent";
			public static final String LOADJSFILE = "loadjsfile";
		}
		public static class MRAIDService {
			public static final String EXPAND ="expand";
			public static final String OPEN = "open";
		}	
	}

	public static class HashKeys {
		public static final String YAD = "yad";
		public static final String URL = "url";
		public static final String ERROR_CODE = "err_code";
		public static final String ERROR_DESC = "err_desc";
	}

	public static class JSNameSpace {
		/**
		 * Each value is a dotted JavaScript path under the window global object, not just a bare
		 * name.
		 */
		public static final String YAdAPI = "window.YAdAPI";
		public static final String YADSBRIDGE = "window.YAdsBridge";
	}

	public static class JSAPIs {
		public static class YAdsBridgeAPIs {
			public static final String RESIZE_FRAME = "resizeFrame";
		}
	}

	public static class MRAIDErrorCodes {
		/**
		 * Codes are grouped by hundreds: -1xx photo storing and network, -2xx disk and picture
		 * download or save, -3xx calendar, and -400 orientation, as the mraidErrors texts show.
		 */
		public static final int USER_CANCELLED_STORE_PICTURE = -100;
		public static final int NO_NETWORK = -101;
		public static final int SDCARD_NOT_WRITABLE = -200;
		public static final int PICTURE_DOWNLOAD_FAILED = -201;
		public static final int PICTURE_SAVE_FAILED = -202;
		public static final int USER_CANCELLED_CALENDAR = -300;
		public static final int CALENDAR_EVENT_WRONG = -301;
		public static final int CALENDAR_EVENT_MISSING_PERMISSION = -302;
		public static final int CANT_FORCE_ORIENTATION = -400;
	}

	/**
	 * Keyed only by MRAIDErrorCodes. ErrorCodes reuses -100 and -101 with other meanings, so
	 * looking up ErrorCodes.AD_NOT_AVAILABLE_NETWORK here returns the MRAID photo text instead.
	 */
	public static final Map<Integer, String> mraidErrors = new HashMap<Integer, String>();
	static {
		mraidErrors.put(MRAIDErrorCodes.USER_CANCELLED_STORE_PICTURE,
				"User canceled storing photo");
		mraidErrors.put(MRAIDErrorCodes.NO_NETWORK,
				"No internet connectivity - Unable to download photo");
		mraidErrors.put(MRAIDErrorCodes.SDCARD_NOT_WRITABLE,
				"No space on disk");
		mraidErrors.put(MRAIDErrorCodes.PICTURE_DOWNLOAD_FAILED,
				"Unable to download photo");
		mraidErrors.put(MRAIDErrorCodes.PICTURE_SAVE_FAILED,
				"Unable to save photo");
		mraidErrors.put(MRAIDErrorCodes.USER_CANCELLED_CALENDAR,
				"User canceled saving calendar event");
		mraidErrors.put(MRAIDErrorCodes.CALENDAR_EVENT_WRONG,
				"Invalid calendar event inputs");
		mraidErrors.put(MRAIDErrorCodes.CALENDAR_EVENT_MISSING_PERMISSION,
				"Unable to add calender event. Please check the permissions");
		mraidErrors.put(MRAIDErrorCodes.CANT_FORCE_ORIENTATION,
				"App has locked orientation - cannot support force orientation property");
	}

	/**
	 * We should use this for the state value in MRAID
	 */
	public enum MRAID_STATE {
		/**
		 * Each constant carries an explicit value starting at 1, while ordinal() starts at 0.
		 */
		LOADING(1), DEFAULT(2), EXPANDED(3), RESIZED(4), HIDDEN(5);

		private int value;

		private MRAID_STATE(int value) {
			this.value = value;
		}

		/**
		 * Returns the explicit value, not the ordinal: LOADING gives 1 here but ordinal() gives 0,
		 * and HIDDEN gives 5 against 4.
		 */
		public int getValue() {
			return value;
		}
	}

	public static class AdCallParameterName {
		/**
		 * Several keys have a matching default in Defaults: WIDTH/DEFAULT_WIDTH,
		 * HEIGHT/DEFAULT_HEIGHT, AD_POSITION/DEFAULT_AD_POSITION, PRE_LOADED, APPLY_OFFSET,
		 * PARTNER_NAME, SPLASH_CANCEL_TIME and the interstitial close button. Only the last two
		 * keys differ in style from the field names, holding "tsrc" and "closeButton".
		 */
		public static final String AD_FORMAT = "AdFormat";
		public static final String AD_POSITION = "AdPosition";
		public static final String HEIGHT = "Height";
		public static final String WIDTH = "Width";
		public static final String PRE_LOADED = "PreLoaded";
		public static final String SPACE_ID = "SpaceId";
		public static final String SECTION_ID = "SectionId";
		public static final String SECTION_CODE = "SectionCode";
		public static final String SITE_ID = "SiteId";
		public static final String PARTNER_NAME = "PartnerName";
		public static final String AFFILIATE_PARTNER = "tsrc";
		public static final String APPLY_OFFSET = "ApplyOffset";
		public static final String SPLASH_CANCEL_TIME = "SplashCancelTime";
		public static final String INTERSTITIAL_CLOSE_BUTTON_REQUIRED = "closeButton";
		public static final String PROPERTY_ID = "PropertyId";
	}

	public static class RMXEventIdentifier {
		/**
		 * Each value ends in an underscore, so text appended to it stays visibly separate.
		 */
		public static final String SECTION_ID = "SecId_";
		public static final String SECTION_CODE = "SC_";
		public static final String SITE_ID = "SiteId_";
	}

	public static class Provider {
		public static final String CONTENT_URI = "content://com.yahoo.provider.tamperapp/settings";
		public static final String COLUMN_SPACEID = "spaceid";
		public static final String COLUMN_LOGLEVEL= "loglevel";
	}

	
	public static class PROTOCOL {
		/**
		 * 80 and 443 are the standard ports for HTTP and HTTPS, paired with the scheme strings
		 * below.
		 */
		public static final int HTTP_PORT = 80;
		public static final int HTTPS_PORT = 443;
		public static final String HTTP_PROTOCOL = "http";
		public static final String HTTPS_PROTOCOL = "https";
	}
	
	public static class SDKSETTINGS {
		public static final String SETTINGS_SSL_KEY = "enableSSL";
	}

	public static class SDKStrings {
		/**
		 * User-facing dialog text is fixed English here and is not looked up from Android
		 * resources.
		 */
		public static final String CALENDAR_DIALOG_MESSAGE = "Add event to calendar?";
		public static final String CALENDAR_DIALOG_TITLE = "Add Calendar Event";
		public static final String DIALOG_NEGATIVE_LABEL = "Cancel";
		public static final String DIALOG_POSITIVE_LABEL = "Confirm";
		public static final String PHOTO_DIALOG_MESSAGE = "Add photo to album?";
		public static final String PHOTO_DIALOG_TITLE = "Add Photo";
	}
	
	public static class ErrorCodes {
	    /**
	     * The code values pair with ErrorDescriptions only by matching field names; no map links
	     * them, so a new code needs a description added by hand under the same name.
	     */
	    public static final int AD_NOT_AVAILABLE_NETWORK = -100;
	    public static final int AD_NOT_AVAILABLE_NETWORK_HYBRID = -101;
	    public static final int AD_NOT_AVAILABLE_REFRESH_FAILED = -200;
	    public static final int AD_NOT_AVAILABLE_BAD_INPUT = -201;
	    public static final int AD_NOT_AVAILABLE_BAD_ASSET = -202;
	    public static final int AD_NOT_AVAILABLE_NO_CONFIGS = -301;
	    public static final int AD_NOT_AVAILABLE_NO_ADS_CONFIGURED = -302;
	    public static final int AD_NOT_AVAILABLE_NO_ADS = -601;
	    public static final int INTERNAL_SDK_ERROR = -501;
	    public static final int MULTIPLE_SPLASH_AD_NOT_SUPPORTED = -700;
	    public static final int SPLASH_AD_CANCEL_TIMER_ELAPSED = -701;
	}

	public static class ErrorDescriptions {
	    /**
	     * Each description sits under the same field name as its code in ErrorCodes, so the two
	     * classes must be kept in step.
	     */
	    public static final String AD_NOT_AVAILABLE_NETWORK = "No internet connectivity - Unable to fetch ad, will retry when the network is available";
	    public static final String AD_NOT_AVAILABLE_NETWORK_HYBRID = "No internet connectivity - Unable to perform operation";
	    public static final String AD_NOT_AVAILABLE_REFRESH_FAILED = "Unable to refresh ad";
        public static final String AD_NOT_AVAILABLE_BAD_INPUT = "Unable to fetch ad - Bad input";
        public static final String AD_NOT_AVAILABLE_BAD_ASSET = "Unable to fetch ad - Bad ad assets";
        public static final String AD_NOT_AVAILABLE_NO_CONFIGS = "Unable to fetch ad - Configurations not available for the app";
        public static final String AD_NOT_AVAILABLE_NO_ADS_CONFIGURED = "Unable to fetch ad - Ads disabled for the app";
        public static final String AD_NOT_AVAILABLE_NO_ADS = "Unable to fetch ad - No Ads scheduled";
        public static final String INTERNAL_SDK_ERROR = "Unable to perform operatioon - SDK Internal error";
        public static final String MULTIPLE_SPLASH_AD_NOT_SUPPORTED = "Only one splash ad supported";
        public static final String SPLASH_AD_CANCEL_TIMER_ELAPSED = "No Splash Ad - cancel timer elapsed";
	}
	
	// Keys of the configuration entries
	public static class ConfigurationEntries {
		/**
		 * Field names and key strings differ in places: LOW_WATER_MARK holds "NumAdsToPrefetch"
		 * and ENABLE_PRE_RENDER_ADS holds "EnabledPreLoadedViews", so match configuration keys by
		 * the string value.
		 */
		public static final String ENABLE_EVENTS = "EnableEvents";
		public static final String LOW_WATER_MARK = "NumAdsToPrefetch";
		public static final String ENABLE_ADS = "EnableAds";
		public static final String ENABLE_CSC_ADS = "EnableCSCAds";
		public static final String ENABLE_PRE_RENDER_ADS = "EnabledPreLoadedViews";
		public static final String YWA_APP_PROJECT_ID = "YWAAppProjectId";
		public static final String YWA_COMMON_PROJECT_ID = "YWACommonProjectId";
		public static final String ENABLE_BEACON_EVENTS = "EnableBeaconEvents";
		public static final String HYBRID_APP = "HybridApp";
		public static final String ENABLE_NAPMON_BEAP_EVENTS = "EnableNapmonBeapEvents";
		public static final String NAPMON_BEAP_PLUGIN = "NapmonBeapPlugin";
		public static final String NAPMON_BEAP_HOST = "NapmonBeapHost";
		public static final String MAS_SDK_VERSION = "MASSDKVersion";
		public static final String NAPMON_BEAP_VERSION = "NapmonBeapVersion";
	}
	
	public static class Util {
		/**
		 * Two separate log tags, so output under each can be filtered on its own.
		 */
		public static final String LOG_TAG = "yadsdk_log";
		public static final String LOG_TAG_SHARE = "yadsdk_share_log";
		/**
		 * Short codes for the application's background and foreground states, alongside the
		 * application, SDK and release markers below.
		 */
		public static final String BACKGROUND = "bgd";
		public static final String FOREGROUND = "fgd";
		public static final String APPLICATION_EVENT = "app";
		public static final String YADSDK_EVENT = "ad";
		public static final String AD_RELEASE = "rel";
		public static final String AD_TAG = "YAd";
		public static final String AD_VERIFIER_APP_ID = "YAdVerifierApp";
		
		public static final int VERIZON_4G_SOCKET_BUFFER_SIZE = 8192;
		public static final String VERIZON_WIRELESS_CARRIER = "Verizon Wireless";
		
	}
}
