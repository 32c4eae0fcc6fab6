// Stand-in for Firebase Realtime Database's ServerValue: a placeholder that the in-memory tree
// (MemoryTree) replaces by the write's time in milliseconds.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
