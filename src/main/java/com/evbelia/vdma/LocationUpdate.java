/*
 * Takes a one-time snapshot of the device's place when constructed and asks for no updates. GPS is
 * tried before the network provider, and the first enabled provider with a cached fix sets
 * latitude, longitude and canGetLocation, which ends the loop. With no fix or no permission,
 * canGetLocation stays false and both coordinates read 0.0, so callers must check canGetLocation
 * before using them.
 */
package com.evbelia.vdma;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Reads the last known place from the enabled GPS or network provider.
 */
public class LocationUpdate {
    boolean canGetLocation = false;
    double latitude, longitude;

    public LocationUpdate(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        canGetLocation = true;
                        break;
                    }
                }
            }
        } catch (SecurityException e) {
            Log.i("LocationUpdate", "No location permission " + e.toString());
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
