/*
 * getLocation registers this object for the provider's updates, then returns the manager's cached
 * last fix, so the answer can lag behind the device. The listener methods never keep what they
 * receive, because the position is always read back from getLastKnownLocation instead.
 */
package com.alvedor.rider.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Gives the newest position that the device has for a provider. Asking for a provider also
 * subscribes to its updates, so the device keeps that provider's fix fresh.
 */
public class AppLocationService implements LocationListener {
    /**
     * The value is 10 * 1000 ms, so together with the 10 metres below, updates come at most every
     * 10 seconds and only after a move of that distance.
     */
    private static final long MIN_TIME_FOR_UPDATE = 1000 * 10;
    private static final float MIN_DISTANCE_FOR_UPDATE = 10;

    private final LocationManager locationManager;

    public AppLocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Null when the provider has no fix yet.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation(String provider) {
        // The lint check is suppressed, so the caller must hold a location permission, or the
        // manager throws SecurityException. The calling thread also needs a Looper, such as the
        // main one.
        locationManager.requestLocationUpdates(provider, MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);
        return locationManager.getLastKnownLocation(provider);
    }

    @Override
    public void onLocationChanged(Location location) {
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
}
