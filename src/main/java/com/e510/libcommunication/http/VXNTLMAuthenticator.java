package com.e510.libcommunication.http;

import java.io.IOException;

import jcifs.ntlmssp.NtlmFlags;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;
import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * NTLM handshake of the SOAP mode: getNtlmMsg1 gives the type-1 (negotiate) message, and
 * authenticate answers the server's type-2 challenge ("WWW-Authenticate: NTLM <base64>") with the
 * request again, carrying the type-3 Authorization. The messages are made by jcifs.
 */
public class VXNTLMAuthenticator implements Authenticator {

    private static final String NTLM = "NTLM";
    private static final String AUTHORIZATION = "Authorization";

    private final String user;
    private final String pass;
    private final String domain;
    private final String workstation = "";
    private final VXNTLMEngine engine = new JCIFSEngine();

    public VXNTLMAuthenticator(String user, String pass, String domain) {
        this.user = user;
        this.pass = pass;
        this.domain = domain;
    }

    /**
     * Base64 of the type-1 message; null when it cannot be made.
     */
    public String getNtlmMsg1() {
        try {
            return engine.generateType1Msg(domain, workstation);
        } catch (VXNTLMEngineException e) {
            return null;
        }
    }

    /**
     * For a bare "NTLM" challenge the request with the type-1 message (null when the request
     * already carried NTLM, i.e. the credentials were refused); for "NTLM <challenge>" the request
     * with the type-3 message; null for any other challenge.
     */
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        String challenge = null;
        for (String value : response.headers("WWW-Authenticate")) {
            if (value.startsWith(NTLM)) {
                challenge = value;
            }
        }
        if (challenge == null) {
            for (String value : response.headers("Proxy-Authenticate")) {
                if (value.startsWith(NTLM)) {
                    challenge = value;
                }
            }
        }
        if (challenge == null) {
            return null;
        }
        String message;
        try {
            if (challenge.trim().length() <= NTLM.length()) {
                String sent = response.request().header(AUTHORIZATION);
                if (sent != null && sent.startsWith(NTLM)) {
                    return null;
                }
                message = engine.generateType1Msg(domain, workstation);
            } else {
                message = engine.generateType3Msg(user, pass, domain, workstation, challenge.substring(NTLM.length()).trim());
            }
        } catch (VXNTLMEngineException e) {
            throw new IOException(e.getMessage(), e);
        }
        return response.request().newBuilder().header(AUTHORIZATION, NTLM + " " + message).build();
    }

    private static class JCIFSEngine implements VXNTLMEngine {

        private static final int TYPE_1_FLAGS = NtlmFlags.NTLMSSP_NEGOTIATE_56 | NtlmFlags.NTLMSSP_NEGOTIATE_128
                | NtlmFlags.NTLMSSP_NEGOTIATE_NTLM2 | NtlmFlags.NTLMSSP_NEGOTIATE_ALWAYS_SIGN
                | NtlmFlags.NTLMSSP_REQUEST_TARGET;

        @Override
        public String generateType1Msg(String domain, String workstation) throws VXNTLMEngineException {
            return Base64.encode(new Type1Message(TYPE_1_FLAGS, domain, workstation).toByteArray());
        }

        @Override
        public String generateType3Msg(String username, String password, String domain, String workstation,
                                       String challenge) throws VXNTLMEngineException {
            try {
                Type2Message type2 = new Type2Message(Base64.decode(challenge));
                int flags = type2.getFlags() & ~(NtlmFlags.NTLMSSP_TARGET_TYPE_DOMAIN | NtlmFlags.NTLMSSP_TARGET_TYPE_SERVER);
                return Base64.encode(new Type3Message(type2, password, domain, username, workstation, flags).toByteArray());
            } catch (Exception e) {
                throw new VXNTLMEngineException("Invalid NTLM type-2 challenge", e);
            }
        }
    }
}
