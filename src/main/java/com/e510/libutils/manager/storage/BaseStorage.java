/*
 * Reads and writes device details (id, locale, OS, model, version, build, unique id), the last and
 * confirmed push tokens and a welcome-done marker as strings, through the static loadData and
 * saveData inherited from Prefs. Each value has one key constant and a get/set pair that passes
 * that same constant, so a getter reads back what its setter stored. No state is kept here; how
 * values are persisted, and what a missing key returns, is decided by Prefs.
 */
package com.e510.libutils.manager.storage;

import com.e510.libutils.utils.Prefs;

/**
 * Preferências do dispositivo.
 * Exemplos:
 * - DeviceLocale (Lingua do device)
 * - DeviceOS (Operating System)
 */
public class BaseStorage extends Prefs {

    /**
     * Preferences Keys
     */
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String DEVICE_LOCALE = "DEVICE_LOCALE";
    public static final String DEVICE_OS = "DEVICE_OS";
    public static final String DEVICE_MODEL = "DEVICE_MODEL";
    public static final String DEVICE_VERSION = "DEVICE_VERSION";
    public static final String DEVICE_BUILD = "DEVICE_BUILD";
    public static final String DEVICE_UNIQUE_ID = "DEVICE_UNIQUE_ID";
    public static final String WELCOME_USER_DONE = "WELCOME_USER_DONE";

    /**
     * The two push token values use separate keys, so storing the last token never overwrites the
     * confirmed one and the reverse.
     */
    public static final String PUSH_TOKEN_LAST = "PUSH_TOKEN_LAST";
    public static final String PUSH_TOKEN_CONFIRMED = "PUSH_TOKEN_CONFIRMED";


    /**
     * Preferences Methods
     */
    public static String getDeviceIdPreferences() {
        return loadData(DEVICE_ID);
    }

    /**
     * Whatever its parameter is called, the value is stored under DEVICE_ID and is what
     * getDeviceIdPreferences returns.
     */
    public static void setDeviceIdPreferences(String lang) {
        saveData(DEVICE_ID, lang);
    }

    public static String getDeviceLocalePreferences() {
        return loadData(DEVICE_LOCALE);
    }

    /**
     * The argument, named country here, is saved under DEVICE_LOCALE and read back by
     * getDeviceLocalePreferences.
     */
    public static void setDeviceLocalePreferences(String country) {
        saveData(DEVICE_LOCALE, country);
    }

    public static String getDeviceOsPreferences() {
        return loadData(DEVICE_OS);
    }

    public static void setDeviceOsPreferences(String os) {
        saveData(DEVICE_OS, os);
    }

    public static String getDeviceModelPreferences() {
        return loadData(DEVICE_MODEL);
    }

    public static void setDeviceModelPreferences(String model) {
        saveData(DEVICE_MODEL, model);
    }

    public static String getDeviceVersionPreferences() {
        return loadData(DEVICE_VERSION);
    }

    public static void setDeviceVersionPreferences(String version) {
        saveData(DEVICE_VERSION, version);
    }

    public static String getDeviceBuildPreferences() {
        return loadData(DEVICE_BUILD);
    }

    public static void setDeviceBuildPreferences(String build) {
        saveData(DEVICE_BUILD, build);
    }

    public static String getDeviceUniqueIdPreferences() {
        return loadData(DEVICE_UNIQUE_ID);
    }

    public static void setDeviceUniqueIdPreferences(String uniqueId) {
        // Writing BaseStorage.DEVICE_UNIQUE_ID names the same key the getter reads, so the pair
        // stays matched.
        saveData(BaseStorage.DEVICE_UNIQUE_ID, uniqueId);
    }

    public static String getPushTokenLastPreferences() {
        return loadData(PUSH_TOKEN_LAST);
    }

    public static void setPushTokenLastPreferences(String model) {
        saveData(PUSH_TOKEN_LAST, model);
    }

    public static String getPushTokenConfirmedPreferences() {
        return loadData(PUSH_TOKEN_CONFIRMED);
    }

    public static void setPushTokenConfirmedPreferences(String version) {
        saveData(PUSH_TOKEN_CONFIRMED, version);
    }

    /**
     * The welcome flag is kept as a String rather than a boolean; callers decide which text means
     * done and must compare against it.
     */
    public static String getWelcomeUserDone() {
        return loadData(WELCOME_USER_DONE);
    }

    public static void setWelcomeUserDone(String version) {
        saveData(WELCOME_USER_DONE, version);
    }
}
