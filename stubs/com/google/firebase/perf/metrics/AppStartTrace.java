/*
 * Stand-in for Firebase Performance Monitoring's AppStartTrace (not served by the registries here):
 * only the calls its plugin put into the activities. Nothing is measured or sent.
 */
package com.google.firebase.perf.metrics;

public class AppStartTrace {

    public static void setLauncherActivityOnCreateTime(String activity) {
    }

    public static void setLauncherActivityOnStartTime(String activity) {
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
    }
}
