package com.e510.libutils.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Device location through Android's LocationManager. The callers hold the location permission.
 */
public class LocationUtils {

    private static final String TAG = LogUtil.makeLogTag(LocationUtils.class);
    private static final long FRESH_MS = 2 * 60 * 1000;

    public interface ObtenerLocationInterface {
        /**
         * location is null when no provider can give one.
         */
        void onLocationObtenida(Location location);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The best last known fix of the enabled providers: the newest, or of two within two minutes
     * of each other the more accurate. With none, an empty fix (0, 0, time 0), since the callers read
     * its coordinates at once.
     */
    @SuppressLint("MissingPermission")
    public static Location getBestLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager == null) {
            return new Location(LocationManager.PASSIVE_PROVIDER);
        }
        try {
            List<String> providers = manager.getProviders(true);
            for (String provider : providers) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && isBetter(location, best)) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            LogUtil.logE(TAG, "getBestLocation: no permission", e);
        }
        return best != null ? best : new Location(LocationManager.PASSIVE_PROVIDER);
    }

    /**
     * Calls back once: at once with a last known fix under two minutes old, else with the first
     * fix an enabled provider reports (on the main thread), or null when no provider is enabled.
     */
    @SuppressLint("MissingPermission")
    public static void obtenerLocation(Context context, final ObtenerLocationInterface listener) {
        Location best = getBestLocation(context);
        if (best.getTime() == 0) {
            best = null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if ((best != null && System.currentTimeMillis() - best.getTime() < FRESH_MS) || manager == null) {
            listener.onLocationObtenida(best);
            return;
        }
        final List<String> providers = manager.getProviders(true);
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            listener.onLocationObtenida(best);
            return;
        }
        final LocationManager locationManager = manager;
        LocationListener locationListener = new LocationListener() {
            private boolean done;

            @Override
            public void onLocationChanged(Location location) {
                locationManager.removeUpdates(this);
                if (!done) {
                    done = true;
                    listener.onLocationObtenida(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : providers) {
                manager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            LogUtil.logE(TAG, "obtenerLocation: no permission", e);
            listener.onLocationObtenida(best);
        }
    }

    private static boolean isBetter(Location location, Location current) {
        if (current == null) {
            return true;
        }
        long delta = location.getTime() - current.getTime();
        if (Math.abs(delta) > FRESH_MS) {
            return delta > 0;
        }
        return location.getAccuracy() < current.getAccuracy();
    }
}
