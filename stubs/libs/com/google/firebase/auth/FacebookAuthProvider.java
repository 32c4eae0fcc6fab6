// Stand-in for Firebase Auth's FacebookAuthProvider: a Facebook token credential, which only
// Facebook's servers could check, so FirebaseAuth refuses it here.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", null, accessToken);
    }
}
