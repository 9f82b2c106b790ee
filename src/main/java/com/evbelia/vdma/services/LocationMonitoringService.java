/*
 * A started service that subscribes to location updates from each enabled provider and passes
 * every fix to the app as a local broadcast. onStartCommand registers only on the first start,
 * because a non-null locationManager marks the listener as already registered. Later starts just
 * return START_STICKY, which asks the system to recreate the service if it is killed.
 * onLocationChanged puts both coordinates into an Intent for ACTION_LOCATION_BROADCAST, so
 * receivers must register through LocalBroadcastManager. onDestroy removes the listener.
 */
package com.evbelia.vdma.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.evbelia.vdma.settings.Constants;

/**
 * While running, listens to the place reported by the GPS and network providers and sends each
 * one through LocalBroadcastManager as ACTION_LOCATION_BROADCAST.
 */
public class LocationMonitoringService extends Service implements LocationListener {

    /**
     * The class name and suffix are joined with no separator, giving
     * "com.evbelia.vdma.services.LocationMonitoringServiceLocationBroadcast".
     */
    public static final String ACTION_LOCATION_BROADCAST = LocationMonitoringService.class.getName() + "LocationBroadcast";
    public static final String EXTRA_LATITUDE = "extra_latitude";
    public static final String EXTRA_LONGITUDE = "extra_longitude";

    LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    if (locationManager.isProviderEnabled(provider)) {
                        // When both providers are enabled, both feed this listener, so receivers
                        // can get fixes from either one, spaced by Constants.LOCATION_INTERVAL and
                        // SMALLEST_DISTANCE.
                        locationManager.requestLocationUpdates(provider, Constants.LOCATION_INTERVAL, Constants.SMALLEST_DISTANCE, this);
                    }
                } catch (SecurityException e) {
                    Log.i("LocationMonitoring", "No location permission " + e.toString());
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(ACTION_LOCATION_BROADCAST);
        // The coordinates travel as strings, so receivers must parse them back into numbers.
        intent.putExtra(EXTRA_LATITUDE, String.valueOf(location.getLatitude()));
        intent.putExtra(EXTRA_LONGITUDE, String.valueOf(location.getLongitude()));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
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
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
