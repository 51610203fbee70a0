/*
 * Bound service that hands itself to clients in the same process through LocalBinder and fetches
 * the LocationManager when a client binds.
 */
package com.pelrerix.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class ItapLocationService extends Service {
    private LocationManager locationManager;
    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // locationManager is set only here, so it stays null until the first bind.
        locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);

        return mBinder;
    }

    /**
     * Clients cast the IBinder from onServiceConnected to this class and call getService to reach
     * the service directly.
     */
    public class LocalBinder extends Binder {
        public ItapLocationService getService() {
            Log.d("ITAPSERVICE", "Location getService" );
            return ItapLocationService.this;
        }
    }

}
