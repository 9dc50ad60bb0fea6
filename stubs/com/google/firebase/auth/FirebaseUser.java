/*
 * Stand-in for Firebase Authentication's FirebaseUser (firebase-auth is not served here; a sign-in
 * service is not rebuilt): a signed-in user.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
