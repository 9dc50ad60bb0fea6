package com.yahoo.yadsdk.util;

import android.content.Context;

import com.yahoo.yadsdk.Constants;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

public class MASConfigurationManager extends YConfigurationManager {

    /**
     * By state: INVALID returns false and never notifies; INITIALIZED notifies the receiver at
     * once; INITIALIZING only queues it; NOT_INITIALIZED starts loading. The method is
     * synchronized, so two callers cannot both start from NOT_INITIALIZED.
     */
    @Override
    public synchronized boolean initialize(String anAppId, Context aContext, ConfigurationReadyReceiver aLaunchReceiver)
    {
        boolean bReturnValue = false;

        // If we are in debug-mode, set the update interval to only 5 mins, so that we don't need to wait for
        // too long for the newly added/changed configurations to be applicable on devices
        if (Constants.LogSensitivity.getCurrentLogSensitivity().equals(Constants.LogSensitivity.YAHOO_SENSITIVE))
        {
            YAdLog.d("yadsdk_log", "MASConfigurationManager: Debug Mode - Setting update interval to 5 minutes", Constants.LogSensitivity.YAHOO_SENSITIVE);
            // 5 * 60 * 1000 = 300000 ms. This assignment runs on every call, whatever the current
            // state.
            CONFIGURATION_UPDATE_INTERVAL = 5 * 60 * 1000;
        }

        // Check whether we are in INIT state ...
        if (mInitializationState == configManagerState.INVALID)
        {
            YAdLog.d("yadsdk_log", "MASConfigurationManager: Currently in an INVALID state. Please check all the parameters again before retrying...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
        else if (mInitializationState == configManagerState.INITIALIZED)
        {
            YAdLog.d("yadsdk_log", "MASConfigurationManager: Initialized & in ready to use state! Notifying the callbacks...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            if (aLaunchReceiver != null)
                aLaunchReceiver.onConfigurationManagerInitialized(true);

            bReturnValue = true;
        }
        else if (mInitializationState == configManagerState.INITIALIZING)
        {
            YAdLog.d("yadsdk_log", "MASConfigurationManager: Already started an initialization process. Recording the receiver for notification", Constants.LogSensitivity.YAHOO_SENSITIVE);

            if (aLaunchReceiver != null)
                addReceiver(aLaunchReceiver);

            bReturnValue = true;
        }
        else if (mInitializationState == configManagerState.NOT_INITIALIZED)
        {
            YAdLog.d("yadsdk_log", "MASConfigurationManager: Not initialized. Triggering an initialization & recording the receiver for notification", Constants.LogSensitivity.YAHOO_SENSITIVE);

            // A null app id is stored as is, and string concatenation later puts the text "null"
            // into the settings path.
            mYAppId = anAppId;
            mApplicationContext = aContext;

            // Update the Init-State
            mInitializationState = configManagerState.INITIALIZING;
            YAdLog.d("yadsdk_log", "MASConfigurationManager: Current state: " + mInitializationState, Constants.LogSensitivity.YAHOO_SENSITIVE);

            // This manager depends on The YAdSettings Module
            YAdSettings.getInstance().initialize(mApplicationContext);

            initializeNotificationReceiver();

            // Check whether we actually already have a persisted version of the configurations
            if (isPersistedConfigurationAvailable())
            {
                // We already have a persisted copy of the configurations, let's use that and not start a http connection
                YAdLog.d("yadsdk_log", "MASConfigurationManager: A persisted copy exists. Reusing the same...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                // With a persisted copy, the receiver is notified right away and no fetch starts.
                readPersistedConfiguration();

                // Update the Init-State
                mInitializationState = configManagerState.INITIALIZED;
                YAdLog.d("yadsdk_log", "MASConfigurationManager: Current state: " + mInitializationState, Constants.LogSensitivity.YAHOO_SENSITIVE);

                // Now let's notify the listener about the completeInitialization ...
                if (aLaunchReceiver != null)
                    aLaunchReceiver.onConfigurationManagerInitialized(true);
            }
            else
            {
                // This is the very first time, we need to connect to the YAd server to fetch the configuration
                YAdLog.d("yadsdk_log", "MASConfigurationManager: No persisted copy exists. Fetching a new configuration...", Constants.LogSensitivity.YAHOO_SENSITIVE);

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
        // First ensure that we have an active Network Connection available, else we should exit ...
        if (!mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext))
        {
            YAdLog.i("yadsdk_log", "MASConfigurationManager: Not fetching anything because of no network. Will retry once network is back...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            mIsWaitingForNetwork = true;
            // Returns without completing initialization, so the state stays as it is and queued
            // receivers keep waiting until the retry after reconnect or unlock.
            return;
        }

        // We should not fetch any configurations if phone is locked
        if (mNotificationReceiver.isPhoneLocked())
        {
            YAdLog.i("yadsdk_log", "MASConfigurationManager: Not fetching anything because phone is locked. Will retry once phone is unlocked...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            mIsWaitingForPhoneUnlock = true;
            return;
        }

        // If we are here, which means we have open network connection available and phone unlocked


        // Fetch the Settings.xml for the MAS platform for the particular YAppId
        URI configUrl = null;
        try
        {
            // The five-argument constructor quotes characters that are illegal in a path. An app
            // id "abc" gives the path "/yadsdk/v1/android/abc/Settings.xml".
            configUrl = new URI("https",
                                "assets.example",
                                "/yadsdk/v1/android/" + mYAppId + "/Settings.xml",
                                null,
                                null);
            YAdLog.v("yadsdk_log", "MASConfigurationManager: Hitting the url " + configUrl.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
        catch (URISyntaxException ex)
        {
            YAdLog.e("yadsdk_log", "MASConfigurationManager: Unable to construct the URI for getting global configurations!", Constants.LogSensitivity.YAHOO_SENSITIVE, ex);
            completeInitialization(false);
            return;
        }

        // params is the live mConfiguration map, so parsed values are written straight into the
        // configuration in use.
        Map<String,String> params = mConfiguration;
        if (queryUrlAndParseResponse(configUrl, params))
        {
            // A shutdown during the fetch returns here, before persisting and before any
            // completeInitialization call.
            if (Thread.currentThread().isInterrupted())
            {
                YAdLog.w("yadsdk_log", "MASConfigurationManager: The fetcher thread is interrupted by a shutdown while fetching configurations. Exiting gracefully...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                return;
            }

            // Persist the received configurations
            persistConfigurations();
            // A successful fetch moves an INVALID manager back to INITIALIZING, so the state check
            // below allows the script downloads.
            if (mInitializationState == configManagerState.INVALID)
                mInitializationState = configManagerState.INITIALIZING;
        }
        else
        {
            // The query failed or the response could not be parsed.

            // Let's first check whether the reason was no network available ...
            if (!mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext))
            {
                YAdLog.i("yadsdk_log", "MASConfigurationManager: Unable to fetch the configuration instance right now because of network unavailability. Will retry once network is back...", Constants.LogSensitivity.YAHOO_SENSITIVE);

                // Once next time the network comes back, let's do a manual fetch.
                mIsWaitingForNetwork = true;
                return;
            }
            else
            {
                // The fetch failed for some other reasons, lets start a refresh timer so that we can refetch
                // again after some certain interval.
                startRefreshTimer(true);
                completeInitialization(false);
            }
        }

        // Check for initialization state - we should only fetch additional information when the update of
        // configurations has succeeded.
        if (mInitializationState != configManagerState.INVALID)
        {
            // Only a case-insensitive "true" triggers the script downloads. A missing or different
            // value skips them, but initialization still completes as successful.
            if ("true".equalsIgnoreCase(getConfigurationValue("EnableAds")))
            {
                YAdLog.i("yadsdk_log", "MASConfigurationManager: The ADs are enabled, let's pull more configs!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);

                // Fetch and store the JavaScript files to be used for this AdSDK
                fetchAndStoreFile("ysmart.js", "ysmart.js");
                fetchAndStoreFile("mraid.js", "ymraid.js");
                completeInitialization(true);
            }
            else
            {
                YAdLog.i("yadsdk_log", "MASConfigurationManager: The ADs are disabled, would not pull more configs!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                completeInitialization(true);
            }
        }
        else
        {
            YAdLog.w("yadsdk_log", "MASConfigurationManager: The configuration manager is in INVALID state, would not pull more configs!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);

            // Lets start a refresh timer so that we can refetch again after some certain interval.
            startRefreshTimer(true);
        }

    }

    @Override
    protected String getDownloadURL(final String anAssetName)
    {
        String downloadUrl = null;
        // A null asset name yields null and nothing is logged.
        if (anAssetName == null)
        {
            downloadUrl = null;
        }
        else
        {
            // ysmart.js is served relative to the base url, everything else from the asset host
            if ("ysmart.js".equals(anAssetName)) {
                downloadUrl = "/js/" + anAssetName;
            }
            else
            {
                downloadUrl = "https://assets.example/yadsdk/android/3.10/" + anAssetName;
            }

            YAdLog.i("yadsdk_log", "MASConfigurationManager: Hitting the url: " + downloadUrl, Constants.LogSensitivity.YAHOO_SENSITIVE);
        }

        return downloadUrl;
    }
}
