/*
 * Wraps one Nielsen AppSdk for static page measurement and opt-out handling. getInstance stores
 * the application context. initializeStaticNielsen reads the app version, builds the JSON config,
 * creates the SDK once, and caches its Nielsen id, device id, meter version and opt-out URL.
 * logStaticMetadata and onOptOut forward to that SDK. The helper is also the SDK's event listener
 * and fills in the opt-out URL from callbacks. getInstance must receive a context before
 * initializeStaticNielsen runs, because initialization reads mContext.
 */
package com.yahoo.mobile.client.android.plus7.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import java.util.HashMap;

import org.json.JSONObject;

public class NielsenHelper implements IAppNotifier {
   private static final String TAG = NielsenHelper.class.getSimpleName();
   private static final String APP_ID = "YOUR_NIELSEN_APP_ID";
   private static final String APP_NAME = "Yahoo7 Video";
   private static final String SF_CODE = "dcr";
   private static NielsenHelper instance;
   private AppSdk mAppSdk;
   private Context mContext;
   private String nuid;
   private String idfa;
   private String version;
   private String sdkVersion;
   private String nol_devDebug;
   private String optOutUrl;
   /**
    * Maps the short section keys given to logStaticMetadata to the section names sent to the SDK.
    * It is public and mutable, so any caller can add or change entries.
    */
   public static final HashMap<String, String> staticMetaData;

   static {
       staticMetaData = new HashMap<String, String>();
       staticMetaData.put("home", "HOME");
       staticMetaData.put("live", "LIVE");
       staticMetaData.put("watchlist", "WatchList");
       staticMetaData.put("continueWatching", "Continue Watching");
       staticMetaData.put("allShows", "All Shows");
       staticMetaData.put("justadded", "Just Added");
       staticMetaData.put("mostviewed", "Most Viewed");
       staticMetaData.put("expiringsoon", "Expiring Soon");
       staticMetaData.put("sneakpeek", "Previews");
       staticMetaData.put("settings", "Settings");
       staticMetaData.put("feedback", "Feedback");
       staticMetaData.put("showPage", "Show Page");
       staticMetaData.put("genre", "Genre");
   }

   private NielsenHelper() {

   }

   /**
    * Lazily creates the shared helper. Each non-null context replaces the stored one with its
    * application context, which outlives any single activity; a null context keeps the previous
    * one.
    */
   public static NielsenHelper getInstance(Context context) {
       if (instance == null) {
           instance = new NielsenHelper();
       }
       if(context != null){
           instance.mContext = context.getApplicationContext();
       }
       return instance;
   }


   public void initializeStaticNielsen() {
       /* Get App Information */
       initializeAppInfo();

       /* Initialize AppSdk */
       JSONObject config;
       try{
           // JSONObject.put can throw a checked JSONException. Any failure here is logged and the
           // method returns before the SDK exists. toString(2) pretty-prints the config with a
           // two-space indent.
           config = new JSONObject()
                   .put("appId", APP_ID)
                   .put("appName", APP_NAME)
                   .put("appVersion", version)
                   .put("sfcode", SF_CODE)
                   .put("nol_devDebug", nol_devDebug);
           Log.i(TAG, "SDK will be initialized with config:\n" + config.toString(2));
       } catch (Exception e) {
           Log.e(TAG, "Couldn't prepare JSONObject for config", e);
           return;
       }

       // The AppSdk is built only on the first successful call. Later calls rebuild the config but
       // reuse the existing SDK and re-read its identifiers. Passing this as the notifier routes
       // SDK events to onAppSdkEvent.
       if(mAppSdk == null) {
           mAppSdk = new AppSdk(mContext, config, this);
       }

       /*Check for sdk valid*/
       if (mAppSdk != null && mAppSdk.isValid()) {
           nuid = mAppSdk.getNielsenId();
           idfa = mAppSdk.getDeviceId();
           sdkVersion = AppSdk.getMeterVersion();
           optOutUrl = mAppSdk.userOptOutURLString();
           String msg = String.format("Device information: Nuid(%s) IDFA(%s) Version(%s) UserOptOut(%s)",
                   nuid, idfa, sdkVersion, optOutUrl);
           Log.i(TAG, msg);
       } else {
           Log.e(TAG, "It failed in creating the App SDK framework");
       }

   }

   private void initializeAppInfo() {
       PackageInfo pInfo = null;
       try {
           pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
       } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
       }
       // A failed package lookup leaves pInfo null, so the version falls back to "0.0". The debug
       // level is always "INFO".
       version = pInfo == null ? "0.0" : pInfo.versionName;
       nol_devDebug = "INFO";
   }

   /**
    * @return the opt-out url reported by the SDK
    */
   public String getOptOutUrl(){
       return this.optOutUrl;
   }

   /**
    * Passes the user's opt-out choice to the SDK.
    * @param userOptOutChoice the choice handed to the SDK
    */
   public void onOptOut (String userOptOutChoice) {
       if (mAppSdk != null) {
           mAppSdk.userOptOut(userOptOutChoice);
       }
   }

   /**
    * Reports a static page view to the SDK.
    * @param subSectionName
    *            - supported values: home, live, watchlist, allShows, justadded,
    *            expiringsoon, sneakpeek, mostviewed, settings, feedback,
    *            continueWatching, showPage, genre
    */
   public void logStaticMetadata(String subSectionName) {
       JSONObject jsonMetaData = null;
       try {
           // A null key sends an empty section. A key missing from staticMetaData gives null,
           // which org.json's put treats as removing the section entry. Example: "justadded" is
           // sent as "Just Added".
           jsonMetaData = new JSONObject().put("type", "static")
                   .put("section", (subSectionName == null) ? "" : staticMetaData.get(subSectionName))
                   .put("asset_id", "").put("segA", "NA").put("segB", "NA")
                   .put("segC", "NA");
       } catch (Exception e) {
       }
       // Metadata reaches the SDK only if the JSON was built; a JSON failure above is swallowed
       // without logging.
       if (jsonMetaData != null) {
           mAppSdk.loadMetadata(jsonMetaData);
       }
   }

   /**
    * Logs SDK events and fetches the opt out url on event 2001 if it is not known yet.
    */
   @Override
   public void onAppSdkEvent(long timestamp, int code, String description) {
       String event = ">>>>CALLBACK<<<<Timestamp(" + String.valueOf(timestamp)
               + ") Code(" + String.valueOf(code) + ") Description(" + description
               + ")";
       Log.i("AppSdk", event);
       // On code 2001 the URL is fetched only when none is cached, so a URL obtained during
       // initialization is kept.
       if (mAppSdk != null && code == 2001)
       {
           if (optOutUrl == null || optOutUrl.isEmpty()) {
               optOutUrl = mAppSdk.userOptOutURLString();
           }
       }
   }

}
