// Stand-in for Firebase Realtime Database's Logger: only the level the app passes to setLogLevel.
package com.google.firebase.database;

public interface Logger {
    enum Level { DEBUG }
}
