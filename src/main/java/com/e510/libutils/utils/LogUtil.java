/*
 * Wraps android.util.Log, passing every message through String.valueOf so that a null message
 * prints as "null" and does not fail. makeLogTag builds the tags the other classes keep in their
 * TAG constants.
 */
package com.e510.libutils.utils;

import android.util.Log;

/**
 * Logging facade. Errors are always logged; debug and verbose lines only once setDebugEnabled(true).
 */
public class LogUtil {

    private static final String PREFIX = "E510_";
    private static final int MAX_TAG_LENGTH = 23;
    private static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static String makeLogTag(Class<?> cls) {
        String tag = PREFIX + cls.getSimpleName();
        // Tags over 23 characters, the length older Android releases accept, are cut to 23, so
        // "E510_" plus a class name of up to 18 characters stays whole.
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static void logD(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logV(String tag, String msg) {
        if (debugEnabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logE(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
