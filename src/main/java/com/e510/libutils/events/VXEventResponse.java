/*
 * Generic event-bus envelope holding a numeric code, a message, a senderCode string that
 * subscribers can dispatch on, and an arbitrary object payload; each constructor sets only the
 * fields it takes, so the rest keep their defaults.
 */
package com.e510.libutils.events;

public class VXEventResponse {

    /**
     * Stays -1 when a senderCode-only constructor is used, as the push service does.
     */
    public int code = -1;
    public String message = "";
    public String senderCode;
    public Object object;

    public VXEventResponse(String senderCode) {
        this.senderCode = senderCode;
    }

    public VXEventResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public VXEventResponse(String senderCode, Object o) {
        this.senderCode = senderCode;
        object = o;
    }

    public VXEventResponse(int code, String message, String senderCode) {
        this.code = code;
        this.message = message;
        this.senderCode = senderCode;
    }

    public VXEventResponse(int code, String message, Object o) {
        this.code = code;
        this.message = message;
        object = o;
    }


    public VXEventResponse(int code, String message, Object o, String senderCode) {
        this.code = code;
        this.message = message;
        object = o;
        this.senderCode = senderCode;
    }
}
