/*
 * Watches Android connectivity through static state. initRequestManager must run first; until then
 * isConnected returns null, isAvailable returns false and no notifications arrive. One broadcast
 * receiver hears connectivity broadcasts and re-runs on the main looper. It compares the active
 * network's type and connected flag with the last reported pair and, on a change, notifies
 * listeners. Listeners are held only by weak references, and cleared ones are pruned during
 * notification.
 */
package com.e510.libcommunication.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Observe the network state changes.
 * Use VXConnectionStateWatcher.initRequestManager(Context) before using other functions!
 */
public class VXConnectionStateWatcher {

    static final String TAG = VXConnectionStateWatcher.class.getSimpleName();
    /**
     * Holds weak references, so a listener must stay strongly referenced elsewhere or it silently
     * stops receiving calls.
     */
    static final List<Reference<IConnectivityListener>> LISTENERS = new ArrayList<>();

    private static ConnectivityManager sConnectivityManager;
    private static BroadcastReceiver sNetworkStateReceiver;

    public interface IConnectivityListener {
        void onConnected(NetworkInfo info);
        void onDisconnected();
    }

    public static void initRequestManager(Context applicationContext) {
        // Uses the application context so the manager and the receiver registration are not tied
        // to a shorter-lived context that was passed in.
        applicationContext = applicationContext.getApplicationContext();
        if (null == sConnectivityManager) {
            sConnectivityManager = (ConnectivityManager) applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        // The null check makes repeated init calls register the receiver only once.
        if (null == sNetworkStateReceiver) {
            sNetworkStateReceiver = new ConnectivityBroadcastReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            applicationContext.registerReceiver(sNetworkStateReceiver, filter);
        }
    }

    static void notifyConnectioChanged(boolean connected, NetworkInfo info) {
        for (Iterator<Reference<IConnectivityListener>> iterator = LISTENERS.iterator(); iterator.hasNext();) {
            Reference<IConnectivityListener> ref = iterator.next();
            IConnectivityListener listener = ref.get();
            if (null != listener) {
                if (connected) {
                    listener.onConnected(info);
                } else {
                    listener.onDisconnected();
                }
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Returns the active network's NetworkInfo, or null when there is none or init has not run.
     */
    public static NetworkInfo isConnected() {
        if (null != sConnectivityManager) {
            return sConnectivityManager.getActiveNetworkInfo();
        }
        return null;
    }

    public static boolean isAvailable() {
        boolean available = false;
        if (null != sConnectivityManager) {
            NetworkInfo connected = sConnectivityManager.getActiveNetworkInfo();
            if (null != connected) {
                available = connected.isAvailable();
            }
        }
        return available;
    }

    /**
     * Adding the same listener twice stores two references, so it is notified twice;
     * removeConnectionListener drops every matching reference.
     */
    public static void addConnectionListener(IConnectivityListener listener) {
        if (null != listener) {
            LISTENERS.add(new WeakReference<>(listener));
        }
    }

    public static void removeConnectionListener(IConnectivityListener listener) {
        if (null != listener) {
            for (Iterator<Reference<IConnectivityListener>> iterator = LISTENERS.iterator(); iterator.hasNext();) {
                Reference<IConnectivityListener> ref = iterator.next();
                if (listener == ref.get()) {
                    iterator.remove();
                }
            }
        }
    }

    private static class ConnectivityBroadcastReceiver extends BroadcastReceiver implements Runnable {
        private final Handler mUiHandler = new Handler(Looper.getMainLooper());
        /**
         * -1 means no active network, the same value run() uses when getActiveNetworkInfo returns
         * null.
         */
        private int mConnectedType = -1;
        /**
         * Last reported connected state. Starting at false matches the initial type of none.
         */
        private boolean mWasConnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver defers work to the main thread, so listener callbacks always run there.
            mUiHandler.post(this);
        }

        @Override
        public void run() {
            int connectedType = -1;
            NetworkInfo activeNetwork = VXConnectionStateWatcher.isConnected();

            if (activeNetwork != null) {
                connectedType = activeNetwork.getType();
            }

            // Example: a switch from Wi-Fi to mobile keeps connected true but changes the type, so
            // listeners get onConnected with the new info.
            boolean connected = activeNetwork == null ? false : activeNetwork.isConnected();
            // A change of network type or of connected state notifies. A broadcast that keeps
            // both is not reported.
            if (mConnectedType != connectedType || mWasConnected != connected) {
                VXConnectionStateWatcher.notifyConnectioChanged(connected, activeNetwork);
                mConnectedType = connectedType;
                mWasConnected = connected;
                if (connected) {
                    Log.d(TAG, "Network connected. Resuming TF tasks...");
                } else {
                    Log.d(TAG, "Network disconnected.");
                }
            }
        }
    }
}
