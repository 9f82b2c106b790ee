/*
 * Stand-in for Firebase's FirebaseInstanceId (not served by the registries this project reaches).
 * Only what the app calls: getInstance() and getToken(). The token is an id for this install,
 * made once from a random UUID; no push service is contacted.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
