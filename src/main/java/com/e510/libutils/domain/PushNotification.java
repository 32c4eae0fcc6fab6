package com.e510.libutils.domain;

import java.util.Map;

/**
 * A received push message. extraData carries the message's target: a chat thread id for
 * CHAT_MESSAGE, "muroChill:<id>" for a chill's wall.
 */
public class PushNotification {

    private final String message;
    private final String sound;
    private final String title;
    private final String type;
    private final String extraData;
    private final Map<String, Object> extras;

    public PushNotification(String message, String sound, String title, String type, String extraData, Map<String, Object> extras) {
        this.message = message;
        this.sound = sound;
        this.title = title;
        this.type = type;
        this.extraData = extraData;
        this.extras = extras;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getExtraData() {
        return extraData;
    }
}
