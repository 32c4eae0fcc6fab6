/*
 * Checks how VXResponse.mapResponse unpacks respObj, which arrives as Base64 text of
 * gzip-compressed UTF-8 JSON. encode builds such a payload, and wire wraps it in a raw response
 * with a chosen code and the fixed description "desc". The tests cover a payload split by line
 * breaks, the server string code whose alertMessage replaces the description, and a payload that
 * cannot be unpacked.
 */
package com.e510.libcommunication.network;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VXResponseTest {

    /**
     * Applies the encoding steps in order: UTF-8 bytes, then gzip, then Base64. Closing the gzip
     * stream in try-with-resources writes the gzip trailer before the bytes are read.
     */
    private static String encode(String json) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static VXResponse wire(int code, String respObj) {
        VXResponse wire = new VXResponse();
        wire.code = code;
        wire.description = "desc";
        wire.respObj = respObj;
        return wire;
    }

    @Test
    public void respObjIsDecodedEvenWithLineBreaks() throws Exception {
        // The non-ASCII letters check that the text is decoded back as UTF-8.
        String json = "{\"nick\":\"Añá\",\"items\":[1,2,3]}";
        String base64 = encode(json);
        // Splits the Base64 text after 10 and 20 characters with "\n" and "\r\n", so the test
        // passes only if decoding ignores both break styles.
        String wrapped = base64.substring(0, 10) + "\n" + base64.substring(10, 20) + "\r\n" + base64.substring(20);

        VXResponse res = VXResponse.mapResponse(wire(0, wrapped));

        assertEquals(0, res.code);
        assertEquals("desc", res.description);
        assertEquals(json, res.respObj);
    }

    @Test
    public void serverStringCodeTakesTheAlertMessage() throws Exception {
        VXResponse res = VXResponse.mapResponse(wire(VXResponse.RS_CODE_STRING_RESPONSE_FROM_SERVER,
                encode("{\"alertMessage\":\"Try later\"}")));
        assertEquals("Try later", res.description);
    }

    @Test
    public void undecodableRespObjIsPassedOnUnchanged() {
        // Text that is not a Base64 gzip payload comes back unchanged rather than failing the
        // whole mapping.
        assertEquals("not-gzip", VXResponse.mapResponse(wire(0, "not-gzip")).respObj);
    }
}
