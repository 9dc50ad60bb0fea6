/*
 * Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (not served by the
 * registries here): instrument hands back the connection it is given, unmeasured.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
