/*
 * Registers one listener with each location provider the device has, GPS and network. saveLocation
 * writes every fix the listener receives. At start it also stores the newest last-known fix, so a
 * value exists before the first update. onDestroy removes the listener again.
 */
package com.Renvenix.MuApp.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.Renvenix.MuApp.utils.PreferenceHelper;

/**
 * Follows the GPS and network providers and keeps the latest position in the preferences
 * currentLatitude / currentLongitude (floats) and isFromMockProvider, where the attendance screen
 * reads them. Without a location permission it stops itself.
 */
public class LocationService extends Service {

    /**
     * A fix is asked for every 5000 ms at most. A minimum distance of 0 means updates come by time
     * alone, even when the device is standing still.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 5;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;

    private LocationManager locationManager;

    /**
     * This one final instance is both registered and later removed, so onDestroy unregisters
     * exactly what was requested.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            saveLocation(location);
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

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs first because saveLocation writes through PreferenceHelper, so the preferences are
        // ready even when no screen has set them up.
        PreferenceHelper.init(getApplicationContext());
        // Either permission is enough; the service stops only when fine and coarse location are
        // both denied.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return START_NOT_STICKY;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location lastKnown = null;
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            // requestLocationUpdates throws IllegalArgumentException for a provider the device
            // lacks, so such a provider is skipped.
            if (locationManager.getProvider(provider) == null) {
                continue;
            }
            // Asking again with the same listener only replaces the earlier request.
            locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the newer of the last-known fixes by time. A GPS fix at 1000 ms and a network
            // fix at 5000 ms leave the network one.
            if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                lastKnown = location;
            }
        }
        if (lastKnown != null) {
            saveLocation(lastKnown);
        }
        // Asks the system to recreate the service after it is killed. The intent may then be null,
        // which this method never reads.
        return START_STICKY;
    }

    /**
     * Coordinates are cast to float before storing, so readers get float precision, about seven
     * significant digits.
     */
    private void saveLocation(Location location) {
        PreferenceHelper.putDuble("currentLatitude", (float) location.getLatitude());
        PreferenceHelper.putDuble("currentLongitude", (float) location.getLongitude());
        PreferenceHelper.putBoolean("isFromMockProvider", location.isFromMockProvider());
    }

    @Override
    public void onDestroy() {
        // Null when onStartCommand stopped early or never ran, so there is nothing to remove.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }
}
