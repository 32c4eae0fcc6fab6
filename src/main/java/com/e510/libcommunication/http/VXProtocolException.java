package com.e510.libcommunication.http;

/**
 * Sits between VXHttpException and VXAuthenticationException. It declares no serialVersionUID, so
 * the serialization runtime derives one from the class shape.
 */
public class VXProtocolException extends VXHttpException {
    /**
     * Creates a new ProtocolException with a <tt>null</tt> detail message.
     */
    public VXProtocolException() {
        super();
    }

    /**
     * Creates a new ProtocolException with the specified detail message.
     *
     * @param message the exception detail message
     */
    public VXProtocolException(String message) {
        super(message);
    }

    /**
     * Creates a new ProtocolException with the specified detail message and cause.
     *
     * @param message the exception detail message
     * @param cause the <tt>Throwable</tt> that caused this exception, or <tt>null</tt>
     *  if the cause is unavailable, unknown, or not a <tt>Throwable</tt>
     */
    public VXProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
