/*
 * Unit test of the NTLM authenticator for OkHttp, using jcifs to play the server side of the
 * handshake. challenge builds the 401 response the authenticator receives, with the given
 * WWW-Authenticate value and, when given, the Authorization header the earlier request already
 * sent. One test answers a real type 2 challenge and decodes the reply. The other sends the bare
 * "NTLM" challenge, first as an opening and then as a refusal.
 */
package com.e510.libcommunication.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;

public class VXNTLMAuthenticatorTest {

    /**
     * A null sentAuthorization leaves the request without an Authorization header; the second test
     * relies on that difference to get two outcomes from the same challenge.
     */
    private static Response challenge(String value, String sentAuthorization) {
        Request.Builder request = new Request.Builder().url("http://127.0.0.1/soap");
        if (sentAuthorization != null) {
            request.header("Authorization", sentAuthorization);
        }
        return new Response.Builder().request(request.build()).protocol(Protocol.HTTP_1_1).code(401)
                .message("Unauthorized").header("WWW-Authenticate", value).build();
    }

    @Test
    public void answersTheChallengeWithAType3ForTheUser() throws Exception {
        VXNTLMAuthenticator authenticator = new VXNTLMAuthenticator("ana", "secret", "CHILL");
        Type1Message type1 = new Type1Message(Base64.decode(authenticator.getNtlmMsg1()));
        // The type 2 message is built from the authenticator's own type 1 so their flags agree,
        // with a fixed eight-byte server challenge.
        Type2Message type2 = new Type2Message(type1, new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, "CHILL");

        Request next = authenticator.authenticate(null, challenge("NTLM " + Base64.encode(type2.toByteArray()), null));

        String header = next.header("Authorization");
        // substring(5) drops the five-character "NTLM " prefix before the Base64 body is decoded.
        Type3Message type3 = new Type3Message(Base64.decode(header.substring(5)));
        assertEquals("ana", type3.getUser());
        assertEquals("CHILL", type3.getDomain());
    }

    @Test
    public void bareChallengeAfterNtlmMeansRefused() throws Exception {
        VXNTLMAuthenticator authenticator = new VXNTLMAuthenticator("ana", "secret", "CHILL");
        assertEquals("NTLM " + authenticator.getNtlmMsg1(),
                authenticator.authenticate(null, challenge("NTLM", null)).header("Authorization"));
        // The same bare challenge on a request that already carried NTLM credentials yields null,
        // which tells OkHttp to stop retrying and hand back the 401.
        assertNull(authenticator.authenticate(null, challenge("NTLM", "NTLM abc")));
    }
}
