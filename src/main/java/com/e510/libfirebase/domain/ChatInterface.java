/*
 * Marker interface with no methods, implemented by Mensaje, MensajeLabel and ChatButton.
 */
package com.e510.libfirebase.domain;

public interface ChatInterface {
}
