// Stand-in for Firebase Auth's GoogleAuthProvider: a Google token credential, which only Google's
// servers could check, so FirebaseAuth refuses it here.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", null, idToken);
    }
}
