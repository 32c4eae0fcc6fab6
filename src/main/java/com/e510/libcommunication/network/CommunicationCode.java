/*
 * Two connectivity states, connected and disconnected, as enum constants.
 */
package com.e510.libcommunication.network;

public enum CommunicationCode {
    NETWORK_CONNECTED,
    NETWORK_DISCONNECTED;
}
