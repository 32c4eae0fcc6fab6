/*
 * Holds device details as plain strings. Seven of them are set only by the full constructor and
 * have getters alone, so they cannot change afterwards. pushId is the one field that can be set
 * after construction.
 */
package com.e510.libutils.domain;

/**
 * The running device as the backend and Firebase (devices/{uniqueId}) store it.
 */
public class Device {

    private String uniqueId;
    private String appVersion;
    private String build;
    private String locale;
    private String platform;
    private String os;
    private String deviceString;
    /**
     * Not a constructor argument, so it stays null until setPushId is called.
     */
    private String pushId;

    /**
     * Leaves every field null, and of those only pushId can be filled in later.
     */
    public Device() {
    }

    public Device(String uniqueId, String appVersion, String build, String locale, String platform, String os, String deviceString) {
        this.uniqueId = uniqueId;
        this.appVersion = appVersion;
        this.build = build;
        this.locale = locale;
        this.platform = platform;
        this.os = os;
        this.deviceString = deviceString;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBuild() {
        return build;
    }

    public String getLocale() {
        return locale;
    }

    public String getPlatform() {
        return platform;
    }

    public String getOs() {
        return os;
    }

    public String getDeviceString() {
        return deviceString;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }
}
