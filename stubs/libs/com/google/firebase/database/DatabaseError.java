// Stand-in for Firebase Realtime Database's DatabaseError. The in-memory tree has no access rules
// and no network, so it never hands one out; listeners still take the type.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
