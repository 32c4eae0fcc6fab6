/*
 * Callback that receives a network type as an int when connectivity changes.
 */
package com.e510.libcommunication.network;

public interface VXChangeConnectionStateListener {
    void onChangeConnectionState(int networkType);
}
