package com.e510.libcommunication.http;

/**
 * Root of this package's checked exception tree. Protocol, authentication and NTLM failures all
 * extend it, so catching it covers each of them.
 */
public class VXHttpException extends Exception {
    /**
     * Generated serial id.
     */
    private static final long serialVersionUID = -5437299376222011036L;

    /**
     * Creates a new HttpException with a <tt>null</tt> detail message.
     */
    public VXHttpException() {
        super();
    }

    /**
     * Creates a new HttpException with the specified detail message.
     *
     * @param message the exception detail message
     */
    public VXHttpException(String message) {
        super(message);
    }

    /**
     * Creates a new HttpException with the specified detail message and cause.
     *
     * @param message the exception detail message
     * @param cause the <tt>Throwable</tt> that caused this exception, or <tt>null</tt>
     *  if the cause is unavailable, unknown, or not a <tt>Throwable</tt>
     */
    public VXHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
