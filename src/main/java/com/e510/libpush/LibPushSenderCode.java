/*
 * Sender-code strings that label posts on the EventBus, so subscribers can tell a token refresh
 * from a received push message and from the other notification kinds.
 */
package com.e510.libpush;

public class LibPushSenderCode {
    public static final String LIB_PUSH_UPDATE_TOKEN = "LIB_PUSH_UPDATE_TOKEN";
    public static final String LIB_PUSH_MESSAGE_RECEIVED = "LIB_PUSH_MESSAGE_RECEIVED";
    public static final String LIB_PUSH_NOTIFICATION_CHILL_MURO = "LIB_PUSH_NOTIFICATION_CHILL_MURO";

    public static final String LIB_PUSH_NOTIFICATION = "LIB_PUSH_NOTIFICATION";
}
