/*
 * Asks the platform's location service for one fix and passes it to a caller's callback as float
 * latitude and longitude. requestSingleUpdate picks the GPS provider when it is enabled, else the
 * network provider. It registers an anonymous listener whose only working method wraps the
 * Location in GPSCoordinates, then returns at once, so the result arrives later. With a null
 * Looper, delivery runs through the calling thread's looper.
 */
package com.pelrerix.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Asks Android's LocationManager for one location, from GPS when it is on, else from the network.
 */
public class ItapLocationProvider {

    /**
     * Called once for the single fix delivered by requestSingleUpdate.
     */
    public interface LocationCallback {
        void onNewLocationAvailable(GPSCoordinates location);
    }

    /**
     * Holds coordinates narrowed from double to float, so only about seven significant digits
     * survive and callers must compare with a tolerance.
     */
    public static class GPSCoordinates {
        public float latitude;
        public float longitude;

        public GPSCoordinates(double latitude, double longitude) {
            this.latitude = (float) latitude;
            this.longitude = (float) longitude;
        }
    }

    public static void requestSingleUpdate(Context context, final LocationCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only whether GPS is enabled; the network provider is chosen without checking its
        // own state.
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onNewLocationAvailable(new GPSCoordinates(location.getLatitude(), location.getLongitude()));
            }

            // The status and provider callbacks are left empty; only onLocationChanged acts.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, null);
    }
}
