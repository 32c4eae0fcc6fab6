// Stand-in for Firebase Storage's FirebaseStorage: objects are files under the app's own folder
// (getFilesDir()/firebase-storage), shared by all users of the app's process. The folder is that
// of the Context given to FirebaseApp.initializeApp.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage"));
    }
}
