package com.e510.libcommunication.http;

/**
 * Authentication failures sit under the protocol branch, so handlers catching VXProtocolException
 * or VXHttpException receive these too.
 */
public class VXAuthenticationException extends VXProtocolException {
    public VXAuthenticationException() {
        super();
    }

    /**
     * Creates a new AuthenticationException with the specified detail
     * message.
     *
     * @param message   exception message
     */
    public VXAuthenticationException(String message) {
        super(message);
    }

    /**
     * Creates a new AuthenticationException with the specified detail
     * message and root cause.
     *
     * @param message exception message
     * @param cause root cause
     */
    public VXAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
