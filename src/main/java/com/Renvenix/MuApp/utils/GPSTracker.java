/*
 * Registers itself with each enabled provider as soon as it is built, network first, then GPS.
 * From the last-known fixes and every later update it keeps one best fix, chosen by
 * isBetterLocation. latitude and longitude mirror that fix and stay 0 until the first one arrives.
 * Every provider callback is also passed on to the optional listener.
 */
package com.Renvenix.MuApp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * Follows the GPS and network providers from the moment it is built and keeps the latest fix. A
 * listener given to the constructor gets every fix as well.
 */
public class GPSTracker implements LocationListener {

    /**
     * At most one update per provider every 10 000 ms. A distance of 0 means no movement is
     * required.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 10;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
    /**
     * 120 000 ms. A fix newer or older than the stored one by more than this decides the
     * comparison, whatever the accuracy.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    private final Context mContext;
    private LocationListener mListener;
    protected LocationManager locationManager;

    private Location location;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    /**
     * The listener is stored only after this(context) has already run getLocation. The last-known
     * fixes taken during construction therefore never reach it; only later callbacks do.
     */
    public GPSTracker(Context context, Activity activity, LocationListener listener) {
        this(context);
        this.mListener = listener;
    }

    /**
     * True when the GPS or the network provider is enabled.
     */
    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Asks the enabled providers for updates and takes their last known fix. Without a location
     * permission nothing is asked and the current fix (maybe none) is returned.
     */
    public Location getLocation() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return location;
        }
        // Network first, then GPS. When both last-known fixes exist, the GPS one replaces the
        // network one only if isBetterLocation prefers it.
        String[] providers = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider)) {
                // Repeated on each getLocation call with the same listener object; a repeat
                // request for a provider replaces the earlier one rather than adding a second.
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                if (lastKnown != null && (location == null || isBetterLocation(location, lastKnown))) {
                    setLocation(lastKnown);
                }
            }
        }
        return location;
    }

    /**
     * The only place the three fields change, so latitude and longitude always match the stored
     * fix.
     */
    private void setLocation(Location newLocation) {
        location = newLocation;
        latitude = newLocation.getLatitude();
        longitude = newLocation.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * A fix at exactly 0,0 counts as none.
     */
    public boolean isValidLatLng() {
        // Both are 0 before any fix, so this stays false until setLocation has stored a non-zero
        // coordinate.
        return latitude != 0 || longitude != 0;
    }

    /**
     * Whether newLocation should replace currentBestLocation: a much newer fix wins, a much older
     * one loses; otherwise the more accurate one wins, or an equally accurate newer one from the
     * same provider.
     */
    public boolean isBetterLocation(Location currentBestLocation, Location newLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        // Positive when the new fix is later. Example: a new fix 60 000 ms after the current one
        // is neither significantly newer nor older, so accuracy decides.
        long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Accuracy is a radius in metres, so smaller is better. The int cast drops fractions: 12.0
        // against 12.7 gives 0 and counts as equal.
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = newLocation.getProvider() == null
                ? currentBestLocation.getProvider() == null
                : newLocation.getProvider().equals(currentBestLocation.getProvider());

        // Example: current fix 20 m, new fix 50 m one minute later. Delta 30 makes it less
        // accurate but under 200, so it wins only if both fixes come from the same provider.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Delegates with the context passed in, which must be able to show a dialog.
     */
    public void showSettingsAlert(Context context) {
        GlobalUtils.getInstance().showSettingsAlert(context);
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // The stored fix changes only when the new one is better. The listener below still gets
        // every fix, including rejected ones.
        if (location == null || isBetterLocation(location, newLocation)) {
            setLocation(newLocation);
        }
        if (mListener != null) {
            mListener.onLocationChanged(newLocation);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (mListener != null) {
            mListener.onStatusChanged(provider, status, extras);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (mListener != null) {
            mListener.onProviderEnabled(provider);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (mListener != null) {
            mListener.onProviderDisabled(provider);
        }
    }
}
