package com.yahoo.yadsdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YNotificationListener;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Handles and maintains all the app configurations required by SDK
 * 
 */
public abstract class YConfigurationManager {

	protected static final String CONFIGURATION_HOST = "ads-config.example";
	protected static final String CONFIGURATION_ROOT = "/yadsdk";
	protected static final String CONFIGURATION_OS = "/android";
	protected static final String CONFIGURATION_VERSION = "/v1";
	protected static final String CONFIGURATION_SETTINGS_FILE = "Settings.xml";
	protected static final String CONFIGURATION_YSMARTJS_FILE = "ysmart.js";
	protected static final String CONFIGURATION_MRAID_FILE = "mraid.js";

	public static final String YSMARTJS_FILE = "ysmart.js";
	public static final String MRAID_FILE = "ymraid.js";

	/**
	 * The time interval in milliseconds after which the configuration is
	 * refreshed. If 'CONFIGURATION_UPDATE_INTERVAL' time is passed after the
	 * previous update time, then an immediate update task is posted, else the
	 * next update task is posted for the remaining delay.
	 */
	protected long CONFIGURATION_UPDATE_INTERVAL = 24 * 60 * 60 * 1000;// 1
																		// Day

	class ConfigFetchTask implements Runnable {
		public void run() {
			fetchConfig();
		}
	}

	/**
	 * Interface that needs to be implemented by the receivers that are
	 * interested in the initialization of the configuration manager. Once the
	 * configuration manager is initialized, these receivers would be notified
	 * about the success/failure of the configuration manager
	 * 
	 */
	public interface ConfigurationReadyReceiver {
		public void onConfigurationManagerInitialized(boolean success);
	}

	/**
	 * Possible states of Configuration Manager
	 */
	public enum configManagerState {
		INVALID, NOT_INITIALIZED, INITIALIZING, INITIALIZED
	};

	private static YConfigurationManager mInstance = null;
	protected Context mApplicationContext;
	protected YNotificationReceiver mNotificationReceiver;
	protected String mYAppId;
	protected Runnable mRefreshTask;
	private final String SHARED_PREFS_FILE = "YAdSdkConfigurations.dat";
	protected final String SHARED_PREFS_PERSISTED_KEY = "isPersisted";
	protected final String SHARED_PREFS_TIME_KEY = "updatedOn";

	private ExecutorService mExecutor = null;
	protected Handler mUiHandler;

	protected Map<String, String> mConfiguration = new HashMap<String, String>();
	protected Queue<ConfigurationReadyReceiver> mConfigReadyReceivers;
	protected boolean mIsWaitingForNetwork;
	protected boolean mIsWaitingForPhoneUnlock;

	/**
	 * Has to be set to a valid object of the http handler. Initially, it would
	 * be set to the default one i.e. YAdSDKHTTPHandler.
	 */
	protected YAdSDKHTTPHandler mHttpHandler = null;
	protected volatile configManagerState mInitializationState = configManagerState.NOT_INITIALIZED;

	protected abstract void fetchConfig();

	protected abstract String getDownloadURL(String fileName);

	public abstract boolean initialize(String config,
			Context applicationContext, ConfigurationReadyReceiver receiver);

	protected YConfigurationManager() {
	}

	public static YConfigurationManager getInstance() {
		synchronized (YConfigurationManager.class) {
			if (mInstance == null) {
				YAdLog.e("yadsdk_log",
						"No instance of Configuration Manager is available...create default RMX config manager...", Constants.LogSensitivity.WHOLE_WORLD);
				mInstance = new RMXConfigurationManager();
			}
		}
		return mInstance;
	}
	
	public static YConfigurationManager getInstance(String config) {
		synchronized (YConfigurationManager.class) {
			if (mInstance == null) {
				YAdLog.i("yadsdk_log",
						"No instance of Configuration Manager is available...Let's create one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				if (config == null || "".equals(config.trim())) {
					YAdLog.i("yadsdk_log",
							"Creating RMX Configuration Manager...", Constants.LogSensitivity.YAHOO_SENSITIVE);
					mInstance = new RMXConfigurationManager();
				} else {
					YAdLog.i("yadsdk_log",
							"Creating MAS Configuration Manager...", Constants.LogSensitivity.YAHOO_SENSITIVE);
					mInstance = new MASConfigurationManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Creates and registers a broadcast receiver instance, if it hasn't been created yet,
	 * for the following broadcast intent actions:
	 * 
	 * android.net.conn.CONNECTIVITY_CHANGE
	 * android.intent.action.SCREEN_OFF
	 * android.intent.action.SCREEN_ON
	 * android.intent.action.USER_PRESENT
	 * 
	 * When the network comes back or the phone gets unlocked while a fetch
	 * is waiting for it, the receiver calls fetchConfiguration() again.
	 */
	public void initializeNotificationReceiver() {
		if (mNotificationReceiver == null) {
			mNotificationReceiver = new YNotificationReceiver(
					"YConfigurationManagerReceiver",
					mApplicationContext,
					new YNotificationListener() {
						@Override
						public void onPhoneLockStateChanged(boolean lockOn) {
							if (lockOn != true
									&& mIsWaitingForPhoneUnlock == true) {
								mIsWaitingForPhoneUnlock = false;
								fetchConfiguration();
							}
						}

						@Override
						public void onNetworkStateChanged(boolean networkOn) {
							if (networkOn == true && mIsWaitingForNetwork == true) {
								mIsWaitingForNetwork = false;
								fetchConfiguration();
							}
						}
					});
			mApplicationContext.registerReceiver(mNotificationReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			mApplicationContext.registerReceiver(mNotificationReceiver,
					new IntentFilter(Intent.ACTION_SCREEN_OFF));
			mApplicationContext.registerReceiver(mNotificationReceiver,
					new IntentFilter(Intent.ACTION_SCREEN_ON));
			mApplicationContext.registerReceiver(mNotificationReceiver,
					new IntentFilter(Intent.ACTION_USER_PRESENT));
		}
	}
	
	public boolean isConfigurationManagerInitialized() {
		synchronized(mInitializationState) {
			return mInitializationState == configManagerState.INITIALIZED ? true : false;
		}
	}

	/**
	 * gets the configurations from its configuration provider url on a
	 * background thread. This method can also be used to get updated
	 * configurations. A failure to submit the task is only logged.
	 */
	protected synchronized void fetchConfiguration() {
		if (mExecutor == null) {
			mExecutor = Executors.newFixedThreadPool(1,
					new YAdSDKThreadFactory(
							"YConfigurationManagerThreadPool"));
		}
		try {
			mExecutor.submit(new ConfigFetchTask());
		} catch (Exception e) {
			YAdLog.e(
					"yadsdk_log",
					"YConfigurationManager: Following exception occured while submitting config fetch task!!!", Constants.LogSensitivity.YAHOO_SENSITIVE,
					e);
		}
	}

	/**
	 * Posts the next configuration refresh task on the main thread. The delay
	 * depends on whether the persisted configuration needs to be refreshed
	 * immediately or later.
	 */
	protected synchronized void startRefreshTimer(boolean force) {
		long delayMillis;

		if (mUiHandler == null) {
			mUiHandler = new Handler(Looper.getMainLooper());
		}

		// Checking whether the configuration needs to be refreshed immediately or
		// at some later point in time (posted task)
		if (mConfiguration == null || mConfiguration.get(SHARED_PREFS_TIME_KEY) == null
				|| force == true) {
			// Post a task after the default interval
			YAdLog.v(
					"yadsdk_log",
					"YConfigurationManager: First time persistence. So, post a default refresh interval task...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			delayMillis = CONFIGURATION_UPDATE_INTERVAL;
		} else {
			// Post a task for refresh after the remaining part of the interval
			try {
				long lastUpdatedTime = Long.parseLong(String.valueOf(((Map<String, ?>) mConfiguration).get(
						SHARED_PREFS_TIME_KEY)));
				long elapsedMillis = System.currentTimeMillis() - lastUpdatedTime;
				if (elapsedMillis > CONFIGURATION_UPDATE_INTERVAL) {
					YAdLog.v(
							"yadsdk_log",
							"YConfigurationManager: The persisted configuration is stale! Will post a task for immediate refresh", Constants.LogSensitivity.YAHOO_SENSITIVE);
					delayMillis = 0;
				} else {
					delayMillis = CONFIGURATION_UPDATE_INTERVAL - elapsedMillis;
					YAdLog.v(
							"yadsdk_log",
							"YConfigurationManager: The persisted configuration is still usable! Will post a task for refresh after "+ delayMillis +" milliseconds!", Constants.LogSensitivity.YAHOO_SENSITIVE);
				}
			} catch (Exception e) {
				YAdLog.w(
						"yadsdk_log",
						"YConfigurationManager: Following exception occured while getting last configuration persistence time. Using the default value:", Constants.LogSensitivity.YAHOO_SENSITIVE,
						e);
				delayMillis = CONFIGURATION_UPDATE_INTERVAL;
			}
		}

		if (mRefreshTask != null) {
			mUiHandler.removeCallbacks(mRefreshTask);
		}
		mRefreshTask = new Runnable() {
			@Override
			public void run() {
				fetchConfiguration();
			}
		};
		mUiHandler.postDelayed(mRefreshTask, delayMillis);
	}

	/**
	 * gets the value corresponding to the configuration key 'config', or an
	 * empty string if it is not present.
	 */
	public synchronized String getConfigurationValue(String config) {
		String returnString = "";
		if (mConfiguration != null) {
			if (mConfiguration.get(config) != null) {
				returnString = mConfiguration.get(config);
			} else {
				YAdLog.w("yadsdk_log",
						"YConfigurationManager: The key " + config
								+ " is not present!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		} else {
			YAdLog.w(
					"yadsdk_log",
					"YConfigurationManager: No valid instance found! Please recheck your initialization part!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}

		return returnString;
	}
	
	public synchronized void shutdown() {
		YAdLog.i("yadsdk_log",
				"YConfigurationManager: Shutting Down...", Constants.LogSensitivity.YAHOO_SENSITIVE);

		if (mNotificationReceiver != null && mApplicationContext != null) {
			try {
				mApplicationContext.unregisterReceiver(mNotificationReceiver);
			} catch (IllegalArgumentException ex) {
				YAdLog.w(
						"yadsdk_log",
						"YConfigurationManager: Notification receiver is not registered...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		if (mExecutor != null) {
			mExecutor.shutdownNow();
		}
		mExecutor = null;
		if (mHttpHandler != null) {
			mHttpHandler.closeConnection();
		}
		mHttpHandler = null;
		mYAppId = null;

		if (mConfigReadyReceivers != null) {
			mConfigReadyReceivers.clear();
			mConfigReadyReceivers = null;
		}
		if (mRefreshTask != null && mUiHandler != null) {
			mUiHandler.removeCallbacks(mRefreshTask);
		}
		mUiHandler = null;
		mRefreshTask = null;
		mIsWaitingForNetwork = false;
		mIsWaitingForPhoneUnlock = false;
		mNotificationReceiver = null;
		mApplicationContext = null;
		mInitializationState = configManagerState.NOT_INITIALIZED;
		YAdLog.d("yadsdk_log",
				"YConfigurationManager: Current state: "+ mInitializationState, Constants.LogSensitivity.YAHOO_SENSITIVE);
	}

	/**
	 * 
	 * @return Returns the shared preferences object or null if it is not found
	 */
	protected SharedPreferences getPersistedObject() {
		return mApplicationContext.getSharedPreferences(SHARED_PREFS_FILE,
				Context.MODE_PRIVATE);
	}

	/**
	 * Checks if any configuration settings are available in persisted shared
	 * preferences
	 * 
	 * @return true if persisted configurations are available, else false
	 */
	protected synchronized boolean isPersistedConfigurationAvailable() {
		SharedPreferences persisted = getPersistedObject();
		if (persisted != null
				&& persisted.getBoolean(SHARED_PREFS_PERSISTED_KEY, false) == true) {
			return true;
		}
		return false;
	}

	/**
	 * This method fetches the persisted Configurations from shared preferences
	 * and loads it to the in-memory map object for usage.
	 */
	protected synchronized void readPersistedConfiguration() {
		SharedPreferences sharedPreferences = getPersistedObject();
		if (sharedPreferences != null) {
			mConfiguration = (Map<String, String>) sharedPreferences.getAll();
		}
		startRefreshTimer(false);
	}

	/**
	 * This method persists the configurations to shared preferences as a
	 * best-effort basis.
	 * 
	 */
	protected synchronized void persistConfigurations() {
		// Getting a Shared Preferences instance
		SharedPreferences sharedPreferences = getPersistedObject();
		if (sharedPreferences == null) {
			YAdLog.w(
					"yadsdk_log",
					"YConfigurationManager: Something's terribly wrong with persisting the configurations. Can't proceed with that!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		} else {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null && mConfiguration != null
					&& mConfiguration.size() > 0) {
				for (String appId : mConfiguration.keySet()) {
					editor.putString(appId, mConfiguration.get(appId));
				}
				editor.putLong(SHARED_PREFS_TIME_KEY,
						System.currentTimeMillis());
				editor.putBoolean(SHARED_PREFS_PERSISTED_KEY, true);
				YAdLog.i(
						"yadsdk_log",
						"YConfigurationManager: Persisting configurations!", Constants.LogSensitivity.YAHOO_SENSITIVE);
				editor.commit();
			} else {
				YAdLog.w(
						"yadsdk_log",
						"YConfigurationManager: Not able to get Shared Preferences editor! Would not be able to persist!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
			startRefreshTimer(false);
		}
	}

	/**
	 * Adds a new receiver to the queue of currently registered
	 * ConfigurationReadyReceivers which requires Configuration Manager's
	 * initialization to get completed to proceed with further processing.
	 * 
	 * @param receiver
	 */
	protected synchronized void addReceiver(ConfigurationReadyReceiver receiver) {
		if (mConfigReadyReceivers == null) {
			mConfigReadyReceivers = new LinkedBlockingQueue<ConfigurationReadyReceiver>();
		}
		if (receiver != null) {
			mConfigReadyReceivers.offer(receiver);
		}
	}
	
	public boolean isSSLEnabled() {
		String enabled = YAdSettings.getInstance().getValue("enableSSL");
		boolean isSSLEnabled = false;
		YAdLog.d("yadsdk_log",
				"SSL enabled ["+ enabled +"]", Constants.LogSensitivity.YAHOO_SENSITIVE);
		if (enabled != null) {
			isSSLEnabled = Boolean.valueOf(enabled);
			YAdLog.d("yadsdk_log",
					"SSL setting in store ["+ isSSLEnabled +"]", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		YAdLog.d("yadsdk_log",
				"Returning " + isSSLEnabled, Constants.LogSensitivity.YAHOO_SENSITIVE);
		return isSSLEnabled;
	}

	
	/**
	 * Shouldn't be cloned. Only complete Singleton implementation is allowed.
	 */
	public Object clone() throws CloneNotSupportedException {
		super.clone();
		throw new CloneNotSupportedException();
	}
	
	protected void completeInitialization(boolean success) {
		if (Thread.currentThread().isInterrupted() == false) {
			if (success) { // Got the updated configuration
				mInitializationState = configManagerState.INITIALIZED;
			} else if(mInitializationState != configManagerState.INITIALIZED) { // Not able to get any updated configuration though
				mInitializationState = configManagerState.INVALID;
				YAdLog.d(
						"yadsdk_log",
						"YConfigurationManager: Not able to get updated configuration!!!", Constants.LogSensitivity.WHOLE_WORLD);
			} else { // There were no updated configuration but there's an existing configuration
				YAdLog.d(
						"yadsdk_log",
						"YConfigurationManager: Updated configuration is not available, but since YConfigurationManager is already in INITIALIZED state therefore would use the last updated configuration which is available...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				success = true;
			}
			YAdLog.d("yadsdk_log",
					"YConfigurationManager: Current state: "+ mInitializationState, Constants.LogSensitivity.YAHOO_SENSITIVE);
			notifyConfigReadyReceivers(success);
		} else {
			YAdLog.w(
					"yadsdk_log",
					"YConfigurationManager: The fetcher thread is interrupted by a shutdown while persisting configurations. Exiting gracefully...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
	}
	
	protected synchronized void notifyConfigReadyReceivers(boolean success) {
		// Dispatching the configuration ready status to the receivers
		if (mConfigReadyReceivers != null) {
			synchronized (mConfigReadyReceivers) {
				ConfigurationReadyReceiver o;
				while ((o = mConfigReadyReceivers.poll()) != null) {
					try {
						o.onConfigurationManagerInitialized(success);
					} catch (Exception e) {
						// Ignoring this, the listener doesn't exists anymore
						YAdLog.d(
								"yadsdk_log",
								"YConfigurationManager: The listener doesn't exist anymore!", Constants.LogSensitivity.YAHOO_SENSITIVE,
								e);
					}
				}
				mConfigReadyReceivers.clear();
				mConfigReadyReceivers = null;
			}
		} else {
			YAdLog.d("yadsdk_log",
					"YConfigurationManager: There's nobody listening to the configuration manager!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
	}

	protected boolean parseConfiguration(String responseFromURI, Map<String, String> tempConfiguration) {
		YSimpleDOMParser mParser = new YSimpleDOMParser();
		mParser.parse(responseFromURI);

		if (mParser.isConfigurationValid()) { // Got the updated configuration
			synchronized (this) {
				// Let's populate this to a temporary configuration settings and
				// then update it upon a successful retrieval
				tempConfiguration.clear();
				tempConfiguration.putAll(mParser.getConfiguration());
			}
			YAdLog.i("yadsdk_log",
					"YConfigurationManager: Got the updated configuration!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			return true;
		} else { // Not able to get the updated configuration though
			YAdLog.i(
					"yadsdk_log",
					"YConfigurationManager: Unable to get the updated configuration!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		return false;
	}

	protected boolean fetchAndStoreFile(String fileName, String storageFileName) {
		if (!Thread.currentThread().isInterrupted() && mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext)) {
			String downloadURL = getDownloadURL(fileName);
			URI downloadURI = null;
			try {
				downloadURI = URI.create(downloadURL);
			} catch (IllegalArgumentException e) {
				// An invalid URL leaves the URI null, so nothing is fetched
			}
			String responseFromURI = fetchResponseFromURI(downloadURI);
			if (responseFromURI == null || "".equals(responseFromURI)) {
				if (!mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext)) {
					YAdLog.i(
							"yadsdk_log",
							"YConfigurationManager: Unable to fetch the " + fileName + " instance right now because of network unavailability. Will retry once network is back...", Constants.LogSensitivity.YAHOO_SENSITIVE);
					mIsWaitingForNetwork = true;
				}
				YAdLog.i(
						"yadsdk_log",
						"YConfigurationManager: Unable to get the "+ fileName +" file from the configuration URL even after retries!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
				return false;
			}

			if (Thread.currentThread().isInterrupted() == false) {
				FileOutputStream fos = null;
				try {
					fos = mApplicationContext.openFileOutput(storageFileName, Context.MODE_PRIVATE);
					fos.write(responseFromURI.getBytes());
					return true;
				} catch (FileNotFoundException fnfe) {
					YAdLog.e(
							"yadsdk_log",
							"YConfigurationManager: FileNotFoundException while opening the " + storageFileName + " file!" + fnfe.getMessage(),
							Constants.LogSensitivity.YAHOO_SENSITIVE,
							fnfe);
				} catch (IOException ioe) {
					YAdLog.e(
							"yadsdk_log",
							"YConfigurationManager: IOException while opening the " + storageFileName + " file!" + ioe.getMessage(),
							Constants.LogSensitivity.YAHOO_SENSITIVE,
							ioe);
				} catch (Exception e) {
					YAdLog.e(
							"yadsdk_log",
							"YConfigurationManager: Exception while storing the " + storageFileName + " file!" + e.getMessage(),
							Constants.LogSensitivity.YAHOO_SENSITIVE,
							e);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException ioe) {
							YAdLog.e(
									"yadsdk_log",
									"YConfigurationManager: IOException while closing the " + storageFileName + " file!" + ioe.getMessage(),
									Constants.LogSensitivity.YAHOO_SENSITIVE,
									ioe);
						}
					}
				}
			} else {
				YAdLog.w(
						"yadsdk_log",
					"YConfigurationManager: The current thread is interrupted, not storing pulled configs...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		} else {
			YAdLog.w(
				"yadsdk_log",
				"YConfigurationManager: Either the current thread is interrupted or Network is not present, not pulling further configs...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		return false;
	}

	protected String fetchResponseFromURI(URI configurationURI) {
		String responseFromURI = null;
		if (configurationURI != null) {
			if (configurationURI.getScheme() == null || !configurationURI.getScheme().startsWith("http")) {
				YAdLog.i(
						"yadsdk_log",
						"YConfigurationManager: Need to get response from local for URI: " + configurationURI, Constants.LogSensitivity.YAHOO_SENSITIVE);
				int retry = 0;
				do {
					StringBuffer sb = new StringBuffer();
					InputStream is = this.getClass().getResourceAsStream(configurationURI.toString());
					byte data[] = new byte[8192];
					try {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						int count;
						while ((count = is.read(data)) >= 0) {
							bos.write(data, 0, count);
						}
						sb.append(bos.toString());

					} catch (IOException ioex) {
						responseFromURI = "";
						return responseFromURI;
					} catch (Exception ex) {
						responseFromURI = "";
						return responseFromURI;
					} finally {
						try {
							if (is != null)
								is.close();
						} catch (IOException e) {
						}
					}
					responseFromURI = sb.toString();
					retry++;
				} while ("".equals(responseFromURI.trim()) && retry < 2);

			} else {
				YAdLog.i("yadsdk_log",
						"YConfigurationManager: Need to get response from HTTP for URI: " + configurationURI, Constants.LogSensitivity.YAHOO_SENSITIVE);
				YAdSDKHTTPHandler httpHandler = null;
				if (mHttpHandler == null) {
					httpHandler = new YAdSDKHTTPHandler();
					mHttpHandler = httpHandler;
				} else {
					httpHandler = mHttpHandler;
				}
				int tryCount = 0;

				do {
					responseFromURI = httpHandler.fetchResponseFromURL(configurationURI, null, null, null, mApplicationContext);
				} while (responseFromURI == null && tryCount++ < 1 && mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext));
			}
		}
		return responseFromURI;
	}

	/**
	 * Fetches the configuration from the given URI and parses it into the
	 * given map.
	 * 
	 * @param configurationURI
	 *            : The url from which the configuration is fetched
	 * @return if a valid configuration has been received, then returns true else
	 *         false
	 */
	protected boolean queryUrlAndParseResponse(URI configurationURI, Map<String, String> tempConfiguration) {
		String responseFromURI = fetchResponseFromURI(configurationURI);
		if (responseFromURI == null) {
			YAdLog.i(
					"yadsdk_log",
					"YConfigurationManager: Unable to get the valid response from the configuration URL even after retries!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			return false;
		}

		return parseConfiguration(responseFromURI, tempConfiguration);
	}
}
