// Stand-in for Firebase Realtime Database's FirebaseDatabase: every instance reads and writes one
// tree held in the memory of the app's process (MemoryTree), so two users signed in one after the
// other in the same process see each other's writes. Nothing is stored on disk or sent anywhere.
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** There is no log to tune: the tree does its work without logging. */
    public void setLogLevel(Logger.Level level) {
    }
}
