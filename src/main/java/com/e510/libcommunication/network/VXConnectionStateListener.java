/*
 * Forwards watcher events to E510Communication.INSTANCE.changeConnectionState. A connect passes
 * the active network's type. A disconnect passes -1, the same "no network" value the watcher's
 * receiver uses for its own type tracking.
 */
package com.e510.libcommunication.network;

import android.net.NetworkInfo;
import android.util.Log;

import com.e510.libcommunication.E510Communication;

public class VXConnectionStateListener implements VXConnectionStateWatcher.IConnectivityListener {

    private static final String TAG = "VXConnectionListener";

    public VXConnectionStateListener(){
        //Nothing to do
    }


    @Override
    public void onConnected(NetworkInfo ni) {
        Log.d(TAG, "Checking Internet Connection: CONNECTED "+ni.getType());
        E510Communication.INSTANCE.changeConnectionState(ni.getType());
    }

    @Override
    public void onDisconnected() {
        Log.d(TAG, "Checking Internet Connection: NOT CONNECTED!");
        E510Communication.INSTANCE.changeConnectionState(-1);
    }
}
