package com.e510.libcommunication.http;

/**
 * Thrown when a type-1 or type-3 NTLM message cannot be built. As a VXAuthenticationException,
 * authentication-level handlers catch it as well.
 */
public class VXNTLMEngineException extends VXAuthenticationException {
    /**
     * A fixed id keeps serialized instances readable while the class shape is unchanged.
     */
    private static final long serialVersionUID = 6027981323731768824L;

    public VXNTLMEngineException() {
        super();
    }

    /**
     * Creates a new NTLMEngineException with the specified detail message.
     * @param message the exception detail message
     */
    public VXNTLMEngineException(String message) {
        super(message);
    }

    /**
     * Creates a new NTLMEngineException with the specified detail message
     * and root exception.
     *
     * @param message the exception detail message
     * @param cause the <tt>Throwable</tt> that caused this exception, or <tt>null</tt>
     *  if the cause is unavailable, unknown, or not a <tt>Throwable</tt>
     */
    public VXNTLMEngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
