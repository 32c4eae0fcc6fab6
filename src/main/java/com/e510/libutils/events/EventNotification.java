/*
 * Plain carrier for a notification's title, message, sender code and optional extra data; the
 * three-argument constructor leaves extraData null, and a null passed in replaces an empty-string
 * default.
 */
package com.e510.libutils.events;

public class EventNotification {
    public String title = "";
    public String message = "";
    public String senderCode = "";
    public String extraData;

    public EventNotification(String title, String message, String senderCode) {
        this.title = title;
        this.message = message;
        this.senderCode = senderCode;
        this.extraData = null;
    }

    public EventNotification(String title, String message, String senderCode, String extraData) {
        this.title = title;
        this.message = message;
        this.senderCode = senderCode;
        this.extraData = extraData;
    }
}
