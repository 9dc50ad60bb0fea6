/*
 * Tells the Nielsen SDK when the app moves between foreground and background by counting started
 * activities. getInstance keeps one shared instance, and the Application lives in a static field.
 * handleSdkLifecycleEvents then registers a lifecycle callback on that Application, so it must be
 * called after an Application has been supplied. Below API level 14, or with no Application,
 * nothing is registered and only a warning is logged. Each call registers another callback, and
 * each callback has its own counter.
 */
package com.yahoo.mobile.client.android.plus7.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.nielsen.app.sdk.AppLaunchMeasurementManager;

/**
 * This is a utility class meant to manage the background and foreground functionality of the Nielsen SDK
 * Currently we only implement the bg/fg functionality if android version is >= API LEVEL 14 (ICS)
 */
public class NielsenBgFgUtility {
   private static NielsenBgFgUtility instance;
   /**
    * Static, so the public constructor and getInstance both write this one shared Application
    * slot.
    */
   private static Application app = null;
   private static final String TAG = NielsenBgFgUtility.class.getSimpleName();

   public NielsenBgFgUtility(Application app) {
       this.app = app;
   }

   private NielsenBgFgUtility() {
   }

   /**
    * Creates the shared instance on the first call. A null app keeps any earlier Application, so
    * getInstance(null) returns the instance unchanged.
    */
   public static NielsenBgFgUtility getInstance(Application app) {
       if(instance == null){
           instance = new NielsenBgFgUtility();
       }
       if(app != null){
           instance.app = app;
       }
       return instance;
   }

   //We are auto detecting the app lifecycle states via onActivityStarted/Stopped call backs since Android version ICS
   @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
   public void handleSdkLifecycleEvents() {
       Log.i(TAG, "handleSdkLifecycleEvents is initiated");
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && NielsenBgFgUtility.app != null) {
           NielsenBgFgUtility.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
               // Counts activities between onActivityStarted and onActivityStopped. Example: A
               // starts (count 1, foreground reported), B starts (2), A stops (1), B stops (0,
               // background reported).
               private int startedActivityCount = 0;
               @Override
               public void onActivityStarted(Activity activity) {
                   if (startedActivityCount == 0) {
                       AppLaunchMeasurementManager.appInForeground(NielsenBgFgUtility.app.getApplicationContext());
                       Log.d(TAG, "App running in foreground");
                       startedActivityCount++;
                   }
                   else if(startedActivityCount > 0) {
                       startedActivityCount++;
                   }
               }

               @Override
               public void onActivityStopped(Activity activity) {
                   // The decrement comes before the check, so the stop of the last visible
                   // activity brings the count to 0 and triggers the background report.
                   startedActivityCount--;
                   if (startedActivityCount == 0) {
                       AppLaunchMeasurementManager.appInBackground(NielsenBgFgUtility.app.getApplicationContext());
                       Log.d(TAG, "App going to background");
                   }
               }

               @Override
               public void onActivityCreated(Activity activity, Bundle bundle) {

               }

               @Override
               public void onActivityResumed(Activity activity) {

               }

               @Override
               public void onActivityPaused(Activity activity) {

               }

               @Override
               public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

               }

               @Override
               public void onActivityDestroyed(Activity activity) {

               }
           });
       } else {
           Log.w(TAG, "Cannot detect background/foreground states automatically as the android version is below ICS(API Level 14)");
       }

   }


}
