// Stand-in for com.google.firebase:firebase-iid (not available here): the instance ID with its
// token, which here is generated locally once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = "local-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null, unlike the real one before generation.
     */
    public String getToken() {
        return token;
    }
}
