/*
 * Stand-in for Firebase Authentication's FirebaseAuth (not served here; a sign-in service is not
 * rebuilt): one per process; nobody is signed in until signInAnonymously, which signs in an
 * anonymous user with a new random uid.
 */
package com.google.firebase.auth;

import java.util.UUID;

public final class FirebaseAuth {

    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized void signInAnonymously() {
        if (currentUser == null) {
            currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
