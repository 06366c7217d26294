/* Stand-in for Google Play services (location): the entry points of the location API. */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

import java.util.Map;
import java.util.WeakHashMap;

public final class LocationServices {
    /** Named when building a GoogleApiClient for location. */
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    /** One registry per application, as the device keeps an app's geofences in one place. */
    private static final Map<Context, GeofencingClient> GEOFENCING_CLIENTS = new WeakHashMap<Context, GeofencingClient>();

    private LocationServices() {
    }

    /** The geofencing client of the context's application (the same one for every caller). */
    public static GeofencingClient getGeofencingClient(Context context) {
        // Every call within one application returns the same cached client, while Play services
        // makes a new GeofencingClient on each call.
        Context application = context.getApplicationContext();
        synchronized (GEOFENCING_CLIENTS) {
            GeofencingClient client = GEOFENCING_CLIENTS.get(application);
            if (client == null) {
                client = new GeofencingClient(application);
                GEOFENCING_CLIENTS.put(application, client);
            }
            return client;
        }
    }
}
