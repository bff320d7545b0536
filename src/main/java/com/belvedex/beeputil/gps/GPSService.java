package com.belvedex.beeputil.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the newest location that any provider of the device already knows.
 */
public class GPSService {
    private final LocationManager locationManager;

    public GPSService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The caller holds the location permission. Null when no provider has a fix yet.
     */
    @SuppressWarnings({"MissingPermission"})
    public Location getLocation() {
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
