/*
 * Holds one fixed text string as a ChatInterface item; getText returns it.
 */
package com.e510.libfirebase.domain;

public class MensajeLabel implements ChatInterface {

    private String text;

    public MensajeLabel(String text) {
        this.text = text;
    }

    public String getText() { return text; }

}
