/* Stand-in for Google Play services (location): location updates handed on to Android's LocationManager (GPS provider). */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    /**
     * Asks LocationManager for GPS fixes at the request's interval on the main looper and passes
     * each one to the listener, until the client disconnects. The client must be connected.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        final LocationManager manager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        // Only the interval is read. The priority is ignored and fixes come from GPS alone,
        // whereas the fused provider chooses its sources by priority.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, forward,
                Looper.getMainLooper());
        client.addReleaseOnDisconnect(new Runnable() {
            @Override
            public void run() {
                manager.removeUpdates(forward);
            }
        });
    }
}
