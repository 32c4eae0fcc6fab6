/*
 * Empty ChatInterface implementation with no fields or behavior.
 */
package com.e510.libfirebase.domain;

public class ChatButton implements ChatInterface {

    public ChatButton() {
        super();
    }
}
