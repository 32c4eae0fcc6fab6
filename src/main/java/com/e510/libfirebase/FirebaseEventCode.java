/*
 * Shared constants: the result codes 0 for success and -1 for error, and string event names
 * prefixed "Firebase_" for login, chat, block, connection, message and unread-count updates.
 */
package com.e510.libfirebase;

public class FirebaseEventCode {

    public final static int RS_CODE_OK = 0;
    public final static int RS_CODE_ERROR = -1;

    public final static String LOGIN_RES = "Firebase_LOGIN_RES";
    public final static String CHAT_UPDATED = "Firebase_CHAT_UPDATED";
    /**
     * The value contains "NOTIFICATION" while the constant's name does not, so matching must use
     * the constant and not a string built from the name.
     */
    public final static String CHAT_BLOCKED_UPDATED = "Firebase_NOTIFICATION_CHAT_BLOCKED_UPDATED";
    public final static String Firebase_NOTIFICATION_CHAT_USER_CONNECTION_UPDATED = "Firebase_NOTIFICATION_CHAT_USER_CONNECTION_UPDATED";
    public final static String MESSAGE_UPDATED = "Firebase_MESSAGE_UPDATED";
    public final static String FABRIC_MESSAGE = "Firebase_FABRIC_MESSAGE";
    public final static String MESSAGE_RECEIVED = "Firebase_MESSAGE_RECEIVED";
    public final static String MESSAGE_OLD_RECEIVED = "Firebase_MESSAGE_OLD_RECEIVED";
    public final static String NUM_MESSAGES_UNREAD_RECEIVED = "Firebase_NUM_MESSAGES_UNREAD_RECEIVED";
}
