// Stand-in for com.google.firebase:firebase-auth (not available here).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
