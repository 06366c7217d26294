/* Stand-in for Google Play services (location): reads a geofence transition from the broadcast intent's extras. */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The event a geofence's PendingIntent carries, in three extras: EXTRA_TRANSITION (int, a
 * Geofence.GEOFENCE_TRANSITION_* value), EXTRA_REQUEST_IDS (String[], the triggering geofences)
 * and EXTRA_ERROR_CODE (int, present only on an error). GeofencingClient.sendTransition fills
 * them in.
 */
public final class GeofencingEvent {
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.geofence.TRANSITION";
    public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.geofence.REQUEST_IDS";
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.geofence.ERROR_CODE";

    /** The error code value that means no error. */
    public static final int NO_ERROR = -1;

    private final int transition;
    private final List<Geofence> triggeringGeofences;
    private final int errorCode;

    private GeofencingEvent(int transition, List<Geofence> triggeringGeofences, int errorCode) {
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
        this.errorCode = errorCode;
    }

    /** The event in the intent, or null for no intent. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<Geofence>();
        String[] requestIds = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null) {
            for (String requestId : requestIds) {
                geofences.add(new Geofence(requestId, 0, 0, 0, 0, 0));
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), geofences,
                intent.getIntExtra(EXTRA_ERROR_CODE, NO_ERROR));
    }

    public boolean hasError() {
        return errorCode != NO_ERROR;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** A Geofence.GEOFENCE_TRANSITION_* value, or -1 when the intent names none. */
    public int getGeofenceTransition() {
        return transition;
    }

    /** The geofences that triggered, by request id; empty when the intent names none. */
    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
