// Stand-in for Firebase Auth's FirebaseUser: the signed-in account of the FirebaseAuth stand-in.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** No call sets a profile name, so there is none. */
    public String getDisplayName() {
        return null;
    }
}
