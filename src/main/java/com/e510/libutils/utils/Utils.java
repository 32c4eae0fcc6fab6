package com.e510.libutils.utils;

import android.content.Context;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class Utils {

    private static final String TAG = LogUtil.makeLogTag(Utils.class);

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /**
     * Joins the lines of a Base64 parameter into one text: whitespace and line breaks are
     * dropped. With urlEncoded true the text is URL-decoded first. Null stays null.
     */
    public static String combineParams(String param, boolean urlEncoded) {
        if (param == null) {
            return null;
        }
        String text = param;
        if (urlEncoded) {
            try {
                text = URLDecoder.decode(text, "UTF-8");
            } catch (Exception e) {
                LogUtil.logE(TAG, "combineParams: not URL-encoded", e);
            }
        }
        return text.replaceAll("\\s", "");
    }

    /**
     * Base64-decodes and gunzips the server's payload to its UTF-8 text. Input that is not
     * Base64 of gzip data is logged and returned unchanged (null stays null).
     */
    public static String gzUncompress(String base64) {
        if (base64 == null) {
            return null;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            LogUtil.logE(TAG, "gzUncompress: not Base64 of gzip data", e);
            return base64;
        }
    }
}
