/*
 * Each check pairs with a request for the same permission set. has requires every listed
 * permission to be granted, and request asks for the whole set in one system dialog. Where a check
 * answers true just because of the Android version, the matching request asks nothing. Image
 * reading switches its permission by version through readImagesPermission, so its check and its
 * request stay in step.
 */
package com.e510.libutils.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions. The answer to a request comes back to the activity's
 * onRequestPermissionsResult with the given request code. A permission the running Android
 * version does not have counts as granted.
 */
public class VXPermissionManager {

    /**
     * Stops at the first permission that is not granted; with no permissions given it returns
     * true.
     */
    private static boolean has(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void request(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean hasCameraPermissions(Activity activity) {
        return has(activity, Manifest.permission.CAMERA);
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        request(activity, requestCode, Manifest.permission.CAMERA);
    }

    public static boolean hasLocationPermissions(Activity activity) {
        // Both fine and coarse must be granted, so approximate location alone gives false.
        return has(activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestLocationPermission(Activity activity, int requestCode) {
        request(activity, requestCode, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasNotificationsPermissions(Activity activity) {
        // API 33 is Android 13, where POST_NOTIFICATIONS became a runtime permission; below it,
        // notifications need no grant.
        return Build.VERSION.SDK_INT < 33 || has(activity, Manifest.permission.POST_NOTIFICATIONS);
    }

    public static void requestNotificationsPermission(Activity activity, int requestCode) {
        // Below 33 nothing is requested, so no result comes back for requestCode.
        if (Build.VERSION.SDK_INT >= 33) {
            request(activity, requestCode, Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * READ_MEDIA_IMAGES from Android 13, READ_EXTERNAL_STORAGE before.
     */
    public static boolean hasReadMediaImagesPermissions(Activity activity) {
        return has(activity, readImagesPermission());
    }

    public static void requestReadMediaImagesPermission(Activity activity, int requestCode) {
        request(activity, requestCode, readImagesPermission());
    }

    /**
     * Android 10+ gives apps their own storage without this permission.
     */
    public static boolean hasWriteExternalPermissions(Activity activity) {
        // API 29 is Android 10.
        return Build.VERSION.SDK_INT >= 29 || has(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestWriteExternalPermission(Activity activity, int requestCode) {
        // From 29 on nothing is requested, so no result comes back for requestCode.
        if (Build.VERSION.SDK_INT < 29) {
            request(activity, requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Worked out on each call, so a check and its request always name the same permission.
     */
    private static String readImagesPermission() {
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
