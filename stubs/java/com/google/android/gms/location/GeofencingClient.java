/* Stand-in for Google Play services (location): the device's geofence registry for this app; a run reports transitions through sendTransition. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the geofences added through it, each with the PendingIntent it was added with. One client
 * serves one application (LocationServices.getGeofencingClient), so every caller sees the same
 * geofences. Nothing here watches the device's position; a run reports a transition as the
 * device would:
 * <ul>
 *   <li>{@link #sendTransition(int, String...)}: for geofences it holds, sends their PendingIntent
 *   with the GeofencingEvent extras (transition and request ids), as the geofencing service does
 *   when the device enters or leaves them;</li>
 *   <li>{@link #getRegisteredGeofences()}: the geofences registered now, in the order added.</li>
 * </ul>
 * Adding and removing always succeed.
 */
public class GeofencingClient {
    /** Weak, since LocationServices keys its clients weakly on this same application context. */
    private final WeakReference<Context> context;
    /** Request id to its registration; a geofence added again under the same id replaces it. */
    private final Map<String, Registration> registrations = new LinkedHashMap<String, Registration>();

    private static final class Registration {
        final Geofence geofence;
        final PendingIntent pendingIntent;

        Registration(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }

    GeofencingClient(Context context) {
        this.context = new WeakReference<Context>(context);
    }

    /** Registers the request's geofences; their transitions go to pendingIntent. */
    public synchronized Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        // Nothing is checked here: neither the count nor location permission. Play services fails
        // the task with GEOFENCE_TOO_MANY_GEOFENCES past 100 geofences per app.
        for (Geofence geofence : request.getGeofences()) {
            registrations.put(geofence.getRequestId(), new Registration(geofence, pendingIntent));
        }
        return Tasks.forResult(null);
    }

    /** Removes every geofence that was added with this PendingIntent. */
    public synchronized Task<Void> removeGeofences(PendingIntent pendingIntent) {
        registrations.values().removeIf(registration -> registration.pendingIntent.equals(pendingIntent));
        return Tasks.forResult(null);
    }

    public synchronized List<Geofence> getRegisteredGeofences() {
        List<Geofence> geofences = new ArrayList<Geofence>();
        for (Registration registration : registrations.values()) {
            geofences.add(registration.geofence);
        }
        return geofences;
    }

    /**
     * Reports a transition (a Geofence.GEOFENCE_TRANSITION_* value) of the held geofences with
     * these request ids: each of their PendingIntents is sent once, naming the ones registered
     * with it. Ids not held are left out. Returns the number of geofences reported.
     */
    public int sendTransition(int transition, String... requestIds) throws PendingIntent.CanceledException {
        Map<PendingIntent, List<String>> byIntent = new LinkedHashMap<PendingIntent, List<String>>();
        synchronized (this) {
            for (String requestId : requestIds) {
                Registration registration = registrations.get(requestId);
                if (registration == null) {
                    continue;
                }
                List<String> ids = byIntent.get(registration.pendingIntent);
                if (ids == null) {
                    ids = new ArrayList<String>();
                    byIntent.put(registration.pendingIntent, ids);
                }
                ids.add(requestId);
            }
        }
        int count = 0;
        for (Map.Entry<PendingIntent, List<String>> entry : byIntent.entrySet()) {
            Intent extras = new Intent();
            extras.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            extras.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, entry.getValue().toArray(new String[0]));
            entry.getKey().send(context.get(), 0, extras);
            count += entry.getValue().size();
        }
        return count;
    }
}
