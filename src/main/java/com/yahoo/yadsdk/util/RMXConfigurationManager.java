package com.yahoo.yadsdk.util;

import android.content.Context;

import com.yahoo.yadsdk.Constants;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RMXConfigurationManager extends YConfigurationManager {
    /**
     * Used as the path segment where the base flow puts an app id, so every app shares the same
     * global settings path.
     */
    private static final String PLATFORM_ID = "RMX";

    @Override
    public synchronized boolean initialize(String anAppId, Context aContext, ConfigurationReadyReceiver aLaunchReceiver)
    {
        boolean bReturnValue = false;

        // If we are in debug-mode, set the update interval to only 5 mins, so that we don't need to wait for
        // too long for the newly added/changed configurations to be applicable on devices
        if (Constants.LogSensitivity.getCurrentLogSensitivity().equals(Constants.LogSensitivity.YAHOO_SENSITIVE))
        {
            YAdLog.d("yadsdk_log", "RMXConfigurationManager: Debug Mode - Setting update interval to 5 minutes", Constants.LogSensitivity.YAHOO_SENSITIVE);
            CONFIGURATION_UPDATE_INTERVAL = 5 * 60 * 1000;
        }

        // Check whether we are in INIT state ...
        if (mInitializationState == configManagerState.INVALID)
        {
            YAdLog.d("yadsdk_log", "RMXConfigurationManager: Currently in an INVALID state. Please check all the parameters again before retrying...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
        else if (mInitializationState == configManagerState.INITIALIZED)
        {
            YAdLog.d("yadsdk_log", "RMXConfigurationManager: Initialized & in ready to use state! Notifying the callbacks...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            if (aLaunchReceiver != null)
                aLaunchReceiver.onConfigurationManagerInitialized(true);

            bReturnValue = true;
        }
        else if (mInitializationState == configManagerState.INITIALIZING)
        {
            YAdLog.d("yadsdk_log", "RMXConfigurationManager: Already started an initialization process. Recording the receiver for notification", Constants.LogSensitivity.YAHOO_SENSITIVE);

            if (aLaunchReceiver != null)
                addReceiver(aLaunchReceiver);

            bReturnValue = true;
        }
        else if (mInitializationState == configManagerState.NOT_INITIALIZED)
        {
            YAdLog.d("yadsdk_log", "RMXConfigurationManager: Not initialized. Triggering an initialization & recording the receiver for notification", Constants.LogSensitivity.YAHOO_SENSITIVE);

            // A null app id keeps any previously set mYAppId instead of clearing it.
            if (anAppId != null) {
                this.mYAppId = anAppId;
            }
            mApplicationContext = aContext;

            // Update the Init-State
            mInitializationState = configManagerState.INITIALIZING;
            YAdLog.d("yadsdk_log", "RMXConfigurationManager: Current state: " + mInitializationState, Constants.LogSensitivity.YAHOO_SENSITIVE);

            // This manager depends on The YAdSettings Module
            YAdSettings.getInstance().initialize(mApplicationContext);

            initializeNotificationReceiver();

            // Check whether we actually already have a persisted version of the configurations
            if (isPersistedConfigurationAvailable())
            {
                // We already have a persisted copy of the configurations, let's use that and not start a
                // http connection
                YAdLog.d("yadsdk_log", "RMXConfigurationManager: A persisted copy exists. Reusing the same...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                readPersistedConfiguration();

                // Update the Init-State
                mInitializationState = configManagerState.INITIALIZED;
                YAdLog.d("yadsdk_log", "RMXConfigurationManager: Current state: " + mInitializationState, Constants.LogSensitivity.YAHOO_SENSITIVE);

                // Now let's notify the listener about the completeInitialization ...
                if (aLaunchReceiver != null)
                    aLaunchReceiver.onConfigurationManagerInitialized(true);
            }
            else
            {
                // This is the very first time, we need to connect to the YAd server to fetch the configuration
                YAdLog.d("yadsdk_log", "RMXConfigurationManager: No persisted copy exists. Fetching a new configuration...", Constants.LogSensitivity.YAHOO_SENSITIVE);

                // Initialize the facility to receive notifications after initialization
                if (aLaunchReceiver != null)
                    addReceiver(aLaunchReceiver);

                // Call the function(s) that fetches the configuration
                fetchConfiguration();
            }

            bReturnValue = true;
        }

        return bReturnValue;
    }

    /**
     * The primary configuration fetch implementation
     */
    @Override
    protected void fetchConfig()
    {
        // First set the static configuration for RMX
        if (!readStaticConfiguration()) {
            YAdLog.i("yadsdk_log", "RMXConfigurationManager: Not able to read static config successfully!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            completeInitialization(false);
            return;
        }

        // Ensure that we have an active Network Connection available, else we should exit ...
        if (!mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext))
        {
            YAdLog.i("yadsdk_log", "RMXConfigurationManager: Not fetching anything because of no network. Will retry once network is back...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            mIsWaitingForNetwork = true;
            // Unlike a missing network in the base flow, here the manager reports success with the
            // static values and persists them. The waiting flag drives a later fetch.
            completeInitialization(true);
            persistConfigurations();
            return;
        }

        // We should not fetch any configurations if phone is locked
        if (mNotificationReceiver.isPhoneLocked())
        {
            YAdLog.i("yadsdk_log", "RMXConfigurationManager: Not fetching anything because phone is locked. Will retry once phone is unlocked...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            mIsWaitingForPhoneUnlock = true;
            completeInitialization(true);
            persistConfigurations();
            return;
        }

        // If we are here, which means we have open network connection available and phone unlocked.
        // Fetch the global RMX settings first, then the app specific ones

        Map<String, String> globalConfig = new  HashMap<String, String>();
        Map<String, String> appSpecificConfig = new  HashMap<String, String>();
        try
        {
            URI configUrl = new URI("https",
                    "assets.example",
                    "/yadsdk/v1/android/" + PLATFORM_ID + "/Settings.xml",
                    null,
                    null);
            YAdLog.d("yadsdk_log", "RMXConfigurationManager: Hitting the generic url : " + configUrl.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);

            if (queryUrlAndParseResponse(configUrl, globalConfig))
            {
                // An interrupt returns at once, which skips both completeInitialization and
                // persistConfigurations.
                if (Thread.currentThread().isInterrupted())
                {
                    YAdLog.w("yadsdk_log", "RMXConfigurationManager: The fetcher thread is interrupted by a shutdown while fetching configurations. Exiting gracefully...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    return;
                }

                // A package "com.example.app" gives the path
                // "/yadsdk/v1/android/RMX/com.example.app/Settings.xml".
                String pkgName = mApplicationContext.getPackageName();
                if ((pkgName!= null) && (pkgName.length() > 0)) {
                    configUrl = new URI("https",
                            "assets.example",
                            "/yadsdk/v1/android/" + PLATFORM_ID + "/" + pkgName + "/Settings.xml",
                            null,
                            null);
                    YAdLog.d("yadsdk_log", "RMXConfigurationManager: Hitting the app specific url : " + configUrl.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);

                    // Pull the app specific settings only when network connection available
                    if (mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext))
                    {
                        boolean appSpecifigconfigStatus = queryUrlAndParseResponse(configUrl, appSpecificConfig);
                        // If the app-specific fetch or parse fails, the code falls back to merging
                        // the global map alone.
                        if (appSpecifigconfigStatus)
                        {
                            if (Thread.currentThread().isInterrupted())
                            {
                                YAdLog.w("yadsdk_log", "RMXConfigurationManager: The fetcher thread is interrupted by a shutdown while fetching configurations. Exiting gracefully...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                                return;
                            }

                            // Merge both the global and app specifig configurations
                            try
                            {
                                    // A merge exception is only logged; initialization below still
                                    // completes as successful.
                                    mergeConfigs(globalConfig, appSpecificConfig);
                            } catch (Exception ex) {
                                YAdLog.e("yadsdk_log", "RMXConfigurationManager: Not able to merge the RMX Global and App configuration pulled!", Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
                            }
                        } else {
                            // Merge only the global configs
                            try
                            {
                                mergeConfig(globalConfig);
                            }
                            catch (Exception ex)
                            {
                                YAdLog.e("yadsdk_log", "RMXConfigurationManager: Not able to merge the RMX Global configuration pulled!", Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
                            }
                        }
                    }
                    else
                    {
                        // Since network is not available, let's merge only the global configs
                        try
                        {
                            mergeConfig(globalConfig);
                        }
                        catch (Exception ex)
                        {
                            YAdLog.e("yadsdk_log", "RMXConfigurationManager: Not able to merge the RMX Global configuration pulled!", Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
                        }
                    }
                }
            }
            else
            {
                // When the global fetch fails, nothing fetched is merged. The static values stay,
                // and initialization still completes as successful.
                YAdLog.w("yadsdk_log", "RMXConfigurationManager: Unable to get a valid global configurations!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                // Let's first check whether the reason was no network available ...
                if (!mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext))
                {
                    YAdLog.i("yadsdk_log", "RMXConfigurationManager: Unable to fetch the configuration instance right now because of network unavailability. Will retry once network is back...", Constants.LogSensitivity.YAHOO_SENSITIVE);

                    // Once next time the network comes back, let's do a manual fetch.
                    mIsWaitingForNetwork = true;
                }
            }
        }
        catch (Exception ex)
        {
            YAdLog.e("yadsdk_log", "RMXConfigurationManager: Unable to construct the URI for getting global configurations!", Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
        }

        // Every path that reaches this point reports success and persists, whether or not the
        // network fetch worked.
        completeInitialization(true);
        persistConfigurations();
    }

    /**
     * A null or empty map does nothing. The null key is removed from the caller's own map, then
     * every fetched value overwrites the matching static one.
     */
    protected void mergeConfig(final Map<String, String> globalConfig) {

        if ((globalConfig == null) || (globalConfig.size() == 0))
            return;

        globalConfig.remove(null);
        mConfiguration.putAll(globalConfig);
    }

    /**
     * Merge rules: an empty global map discards the app map entirely, and an empty app map means
     * global only. A key with non-empty values on both sides is merged only if both are
     * true/false, and then by AND, so global "true" with app "false" gives "false". If the two
     * values are not both boolean, nothing is written and the earlier (static) value stays. A
     * global-only value is used as is. An empty global value with a non-empty app value takes the
     * app value.
     */
    protected void mergeConfigs(final Map<String, String> globalConfig, final Map<String, String> appSpecificConfig) {

        if ((globalConfig == null) || (globalConfig.size() == 0))
            return;

        if ((appSpecificConfig == null) || (appSpecificConfig.size() == 0))
        {
            // Means we only have the global configs, let's start with that
            mergeConfig(globalConfig);
            return;
        }

        // If we are here, we have both global and app specific config to be merged.
        // Values present in both are merged only when both are boolean flags

        Iterator<String> globalConfigIterator = globalConfig.keySet().iterator();
        while (globalConfigIterator.hasNext())
        {
            String curParamKey = globalConfigIterator.next();
            if ((curParamKey != null) && (curParamKey.length() > 0))
            {
                CharSequence globalConfigVal = globalConfig.get(curParamKey);
                CharSequence appConfigVal = appSpecificConfig.get(curParamKey);
                if ((globalConfigVal!= null) && (globalConfigVal.length() > 0)) {
                    if ((appConfigVal!= null) && (appConfigVal.length() > 0)) {
                        // If we have both global and app specific config values, let's do a boolean AND merge.
                        if (((globalConfigVal.toString().trim().toLowerCase().equals("true")) ||
                                (globalConfigVal.toString().trim().toLowerCase().equals("false"))) && ((appConfigVal.toString().trim().toLowerCase().equals("true")) ||
                                (appConfigVal.toString().trim().toLowerCase().equals("false"))))
                        {
                            boolean globalFlag = Boolean.valueOf(globalConfigVal.toString().trim());
                            boolean appSpecificFlag = Boolean.valueOf(appConfigVal.toString().trim());
                            YAdLog.v("yadsdk_log", "RMXConfigurationManager: Got merged dynamic params: " + curParamKey + " -> " +  String.valueOf(globalFlag & appSpecificFlag), Constants.LogSensitivity.YAHOO_SENSITIVE);
                            mConfiguration.put(curParamKey, String.valueOf(globalFlag & appSpecificFlag));
                        } else {
                            YAdLog.w("yadsdk_log", "Not able to merge configs for the key: \'" + curParamKey + "\' as they don't contain boolean values!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        }
                    } else {
                        // We have only the global config, so let's treat it as the config value
                        YAdLog.v("yadsdk_log", "RMXConfigurationManager: Got global dynamic params: " + curParamKey + " -> " + globalConfigVal.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                        mConfiguration.put(curParamKey, globalConfigVal.toString());
                    }
                } else {
                    // We don't have a global config for the param, let's check only the app specific value
                    if ((appConfigVal!= null) && (appConfigVal.length() > 0)) {
                        YAdLog.v("yadsdk_log", "RMXConfigurationManager: Got app dynamic params: " + curParamKey + " -> " + appConfigVal.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                        mConfiguration.put(curParamKey, appConfigVal.toString());
                    }
                }
            }
        }

        // Now let's check if we have any config values remained from the app spec that's not merged yet ...
        Iterator<Map.Entry<String, String>> appSpecificConfigIterator = appSpecificConfig.entrySet().iterator();
        while(appSpecificConfigIterator.hasNext()) {
            Map.Entry<String, String> curEntry = appSpecificConfigIterator.next();
            if ((curEntry != null) && (curEntry.getKey() != null) && (curEntry.getKey().length() > 0)) {
                if (!globalConfig.containsKey(curEntry.getKey())) {
                    CharSequence curVal = curEntry.getValue();
                    if ((curVal!= null) && (curVal.length() > 0)) {
                        YAdLog.v("yadsdk_log", "RMXConfigurationManager: Got remaining app dynamic params: " + curEntry.getKey() + " -> " + curVal.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                        mConfiguration.put(curEntry.getKey(), curVal.toString());
                    }
                }
            }
        }
    }

    /**
     * Parses straight into mConfiguration. Returns false only when the parse fails or the thread
     * is interrupted; a failed script download is only logged.
     */
    protected boolean readStaticConfiguration() {
        // Create a static configuration XML string for RMX
        String staticConfig = createConfigurationForRMX();

        boolean bReturnVal = true;
        Map<String,String> globalConfig = mConfiguration;

        if (parseConfiguration(staticConfig, globalConfig)) {

            if (Thread.currentThread().isInterrupted())
            {
                YAdLog.w("yadsdk_log", "RMXConfigurationManager: The fetcher thread is interrupted by a shutdown while fetching configurations. Exiting gracefully...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                bReturnVal = false;
            }
            else
            {
                // An INVALID state is reset, so a successful static parse counts as a good
                // configuration update.
                if (mInitializationState == configManagerState.INVALID)
                    mInitializationState = configManagerState.INITIALIZING;

                // Check for initialization state - we should only fetch additional information when the update of
                // configurations has succeeded.
                if (mInitializationState != configManagerState.INVALID)
                {
                    // The static XML sets EnableAds to true, so this is the branch normally taken
                    // and the scripts are fetched.
                    if ("true".equalsIgnoreCase(getConfigurationValue("EnableAds")))
                    {
                        YAdLog.i("yadsdk_log", "RMXConfigurationManager: The ADs are enabled, let's pull more configs!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);

                        // Fetch and store the JavaScript files to be used for this AdSDK
                        fetchAndStoreFile("ysmart.js", "ysmart.js");
                        boolean mraidStatus = fetchAndStoreFile("mraid.js", "ymraid.js");
                        if (!mraidStatus) {
                            YAdLog.i("yadsdk_log", "RMXConfigurationManager: The mraid file couldnot be saved!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        }
                    }
                    else
                    {
                        YAdLog.i("yadsdk_log", "RMXConfigurationManager: The ADs are disabled, would not pull more configs!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    }
                }
            }
        }
        else
        {
            YAdLog.e("yadsdk_log", "RMXConfigurationManager: Unable to construct the URI for getting configurations!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            bReturnVal = false;
        }
        return bReturnVal;
    }


    /**
     * Builds a fixed XML document with every key under <global>. These are the baseline values
     * that fetched settings override.
     */
    protected String createConfigurationForRMX() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        strBuilder.append("<config>");

        strBuilder.append("<global>");

        // Generic name to be used in traffic
        strBuilder.append("<Name>RMXApp</Name>");

        // A generic kill-switch to turn off ad-display for global purpose
        strBuilder.append("<EnableAds>true</EnableAds>");

        // A generic kill-switch to turn off customer service call ad-display for global purpose
        strBuilder.append("<EnableCSCAds>false</EnableCSCAds>");

        // A generic flag that decides whether we should send any events at all
        strBuilder.append("<EnableEvents>true</EnableEvents>");

        //Enabling Napmon for logging BEAP Events
        strBuilder.append("<EnableNapmonBeapEvents>true</EnableNapmonBeapEvents>");

        //Default host name for BEAP
        strBuilder.append("<NapmonBeapHost>http://beacons.example</NapmonBeapHost>");

        //Napmon Plugin to use for logging BEAP Events
        strBuilder.append("<NapmonBeapPlugin>reg_rm</NapmonBeapPlugin>");

        //Napmon Version to use for logging BEAP Events
        strBuilder.append("<NapmonBeapVersion>1.0.0</NapmonBeapVersion>");

        // A generic flag that decides whether we should use preloaded views
        strBuilder.append("<EnabledPreLoadedViews>false</EnabledPreLoadedViews>");

        // Common/Static config for RMX
        strBuilder.append("<EnableBeaconEvents>true</EnableBeaconEvents>");

        strBuilder.append("</global>");
        strBuilder.append("</config>");

        return strBuilder.toString();
    }

    @Override
    protected String getDownloadURL(final String anAssetName) {
        String downloadUrl = null;
        if (anAssetName == null)
        {
            downloadUrl = null;
        }
        else
        {
            // Every asset name gets a relative path, e.g. "mraid.js" becomes "/js/mraid.js". A
            // null name yields null.
            downloadUrl = "/js/" + anAssetName;
            YAdLog.i("yadsdk_log", "RMXConfigurationManager: Hitting the url: " + downloadUrl, Constants.LogSensitivity.YAHOO_SENSITIVE);
        }

        return downloadUrl;
    }
}
