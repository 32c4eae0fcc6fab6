package com.e510.chill.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.e510.chill.manager.jobs.backend.JobUpdateUserLocation;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.libutils.E510Utils;
import com.e510.libutils.utils.LocationUtils;
import com.e510.libutils.utils.LogUtil;

/**
 * Started once the location permission is granted. It follows the device's position through
 * Android's LocationManager (GPS and network providers) and, like CABaseActivity's own reading,
 * stores each new position and sends it to the backend while a user is logged in. Updates stop
 * when the service is destroyed.
 */
public class LocationService extends Service implements LocationListener {

    private static final String TAG = LogUtil.makeLogTag(LocationService.class);

    /**
     * A new position is asked for at most every five minutes, and only after a move of 500 m.
     */
    private static final long MIN_TIME_MILLIS = 5 * 60 * 1000;
    private static final float MIN_DISTANCE_METERS = 500;

    private LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start (the permission granted again) keeps the running updates.
        if (locationManager == null) {
            startUpdates();
        }
        return START_STICKY;
    }

    private void startUpdates() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean listening = false;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, MIN_DISTANCE_METERS, this, Looper.getMainLooper());
                    listening = true;
                }
            }
            // The last known position is sent at once rather than after the first update.
            Location last = LocationUtils.getBestLocation(this);
            if (last.getTime() != 0) {
                onLocationChanged(last);
            }
            if (!listening) {
                stopSelf();
            }
        } catch (SecurityException e) {
            // The permission was withdrawn: there is nothing to follow.
            LogUtil.logE(TAG, "startUpdates: " + e.getMessage(), e);
            locationManager = null;
            stopSelf();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        CAStorage.setLocationLatitud(location.getLatitude());
        CAStorage.setLocationLongitud(location.getLongitude());
        if (CAStorage.getUserToken() != null) {
            E510Utils.getJobManager().addJobInBackground(new JobUpdateUserLocation("UPDATE_LOCATION", location.getLatitude(), location.getLongitude()));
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

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
