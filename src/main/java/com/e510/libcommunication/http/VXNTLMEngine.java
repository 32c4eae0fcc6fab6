package com.e510.libcommunication.http;

/**
 * This interface abstracts the NTLM engine.
 */
public interface VXNTLMEngine {

    /**
     * Generates type-1 NTLM message
     * @param domain The NT domain
     * @param workstation The host name
     * @return a type-1 NTLM message
     * @throws VXNTLMEngineException if the message could not be generated
     */
    String generateType1Msg(final String domain, final String workstation)
            throws VXNTLMEngineException;

    /**
     * Generates type-3 NTLM response message given a specific challenge.
     * @param username The username
     * @param password The password
     * @param domain The NT domain
     * @param workstation The host name
     * @param challenge The type-2 challenge sent by the server
     * @return a type-3 NLTM message
     * @throws VXNTLMEngineException if the message could not be generated
     */
    String generateType3Msg(
            final String username, final String password,
            final String domain, final String workstation,
            final String challenge)
            throws VXNTLMEngineException;
}
