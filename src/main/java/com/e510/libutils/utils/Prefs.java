package com.e510.libutils.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.e510.libutils.E510Utils;

/**
 * String key/value persistence in the application's SharedPreferences. E510Utils.init must have
 * run, since the preferences are those of E510Utils.INSTANCE.app.
 */
public class Prefs {

    private static final String PREFS_NAME = "e510_prefs";

    private static SharedPreferences preferences() {
        return E510Utils.INSTANCE.app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing is saved under key.
     */
    public static String loadData(String key) {
        return loadData(key, null);
    }

    public static String loadData(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void saveData(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void removeData(String key) {
        preferences().edit().remove(key).apply();
    }
}
