package com.e510.libutils.utils;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.e510.libutils.E510Utils;
import com.e510.libutils.domain.Device;
import com.e510.libutils.manager.storage.BaseStorage;

import java.util.Locale;
import java.util.UUID;

/**
 * Describes the running device, from the application held by E510Utils.
 */
public class DeviceUtils {

    private static final String TAG = LogUtil.makeLogTag(DeviceUtils.class);
    private static final String PLATFORM = "android";

    /**
     * The unique id is made once for this install and kept in BaseStorage; the version fields
     * are "" when the package cannot be read.
     */
    public static Device getDevice() {
        Application app = E510Utils.INSTANCE.app;
        String uniqueId = BaseStorage.getDeviceUniqueIdPreferences();
        if (uniqueId == null) {
            uniqueId = UUID.randomUUID().toString();
            BaseStorage.setDeviceUniqueIdPreferences(uniqueId);
        }
        String appVersion = "";
        String build = "";
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            appVersion = info.versionName == null ? "" : info.versionName;
            build = String.valueOf(info.versionCode);
        } catch (Exception e) {
            LogUtil.logE(TAG, "getDevice: package not readable", e);
        }
        return new Device(uniqueId, appVersion, build, Locale.getDefault().toString(), PLATFORM,
                String.valueOf(Build.VERSION.RELEASE), Build.MANUFACTURER + " " + Build.MODEL);
    }
}
