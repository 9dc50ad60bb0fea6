package com.yahoo.mobile.client.android.plus7;

import com.yahoo.mobile.client.android.plus7.model.TimeshiftViewingRegion;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings and the state it shares between screens.
 */
public class Config {

    /** The viewer's region, set once the location is known. */
    public static TimeshiftViewingRegion CURRENT_REGION = TimeshiftViewingRegion.UNKNOWN;

    /** The "ref" of the deep link the app was opened with; null when opened otherwise. */
    public static String APP_REFERRER;

    public static boolean ANDROID_VERSION_HAS_BROKEN_WIDEVINE = false;

    /** The Brightcove accounts whose episodes keep their watch state in the CDP lists. */
    public static Collection<String> CDP_ENABLED_BRIGHTCOVE_ACCOUNTS = Arrays.asList("5100000000001");

    /** A parameter added to the ad tag of cast videos; none when null. */
    public static String CHROMECAST_ADTAG_PARAM;
    public static boolean CHROMECAST_DISABLE_ADS = false;

    public static boolean SKIP_ADS_WHEN_CONTINUE_PLAY = true;
    public static long IMA_MAX_REDIRECTS = 4;

    /**
     * The base URLs (ending in "/") of the servers the app talks to. Each is a setting: the system
     * property of its name when it is set, else the production server. They are read when used, so
     * they can be set before the app starts.
     */
    public static String apiBaseUrl() {
        return System.getProperty("plus7.api_base_url", "https://api.plus7.example/");
    }

    public static String oauthApiBaseUrl() {
        return System.getProperty("plus7.oauth_api_base_url", "https://oauth-api.plus7.example/");
    }

    public static String overlayApiBaseUrl() {
        return System.getProperty("plus7.overlay_api_base_url", "https://overlay-api.example/");
    }

    public static String crashReportBaseUrl() {
        return System.getProperty("plus7.crash_report_base_url", "https://crash-reports.plus7.example/");
    }

    public static String imageResizerBaseUrl() {
        return System.getProperty("plus7.image_resizer_base_url", "https://s.media.example/lo/");
    }

    /** A Brightcove video account with the keys the player and the ad tags need. */
    public static class BrightCoveAccount {
        private static final Map<String, BrightCoveAccount> ACCOUNTS = new HashMap<>();

        static {
            add(new BrightCoveAccount("5100000000001", "YOUR_BRIGHTCOVE_POLICY_KEY",
                    "YOUR_BRIGHTCOVE_API_KEY", "YOUR_DFP_CMS_ID"));
        }

        private final String accountId;
        private final String policyKey;
        private final String apiKey;
        private final String cmsId;

        public BrightCoveAccount(String accountId, String policyKey, String apiKey, String cmsId) {
            this.accountId = accountId;
            this.policyKey = policyKey;
            this.apiKey = apiKey;
            this.cmsId = cmsId;
        }

        private static void add(BrightCoveAccount account) {
            ACCOUNTS.put(account.accountId, account);
        }

        /** The account of the id; null for an unknown one. */
        public static BrightCoveAccount getAccount(String accountId) {
            return ACCOUNTS.get(accountId);
        }

        public static String getApiKey(String accountId) {
            BrightCoveAccount account = getAccount(accountId);
            return account == null ? null : account.apiKey;
        }

        public static String getPolicyKey(String accountId) {
            BrightCoveAccount account = getAccount(accountId);
            return account == null ? null : account.policyKey;
        }

        public static String getCmsId(String accountId) {
            BrightCoveAccount account = getAccount(accountId);
            return account == null ? null : account.cmsId;
        }

        public String getAccountId() {
            return accountId;
        }

        public String getPolicyKey() {
            return policyKey;
        }

        public String getCmsId() {
            return cmsId;
        }
    }
}
