/*
 * Pairs a Chill with an EventCode in one mutable holder so both travel together; the constructor
 * sets both, and each setter replaces one.
 */
package com.e510.chill.model;

import com.e510.libutils.events.EventCode;

public class Like {

    private Chill chill;
    private EventCode eventCode;

    public Like(Chill chill, EventCode eventCode) {
        this.chill = chill;
        this.eventCode = eventCode;
    }

    public Chill getChill() {
        return chill;
    }

    public void setChill(Chill chill) {
        this.chill = chill;
    }

    public EventCode getEventCode() {
        return eventCode;
    }

    public void setEventCode(EventCode eventCode) {
        this.eventCode = eventCode;
    }
}
