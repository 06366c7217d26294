/* Stand-in for Google Play services (location): a circular region whose entry or exit is reported, named by a request id. */
package com.google.android.gms.location;

/**
 * A geofence as the Builder made it. One read back from a GeofencingEvent knows only its request
 * id (its other values are 0).
 */
public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;
    private final int transitionTypes;
    private final long expirationDuration;
    private final double latitude;
    private final double longitude;
    private final float radius;

    Geofence(String requestId, int transitionTypes, long expirationDuration, double latitude,
             double longitude, float radius) {
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.expirationDuration = expirationDuration;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getRequestId() {
        return requestId;
    }

    /** The GEOFENCE_TRANSITION_* flags that are reported, or'ed together. */
    public int getTransitionTypes() {
        return transitionTypes;
    }

    /** Milliseconds from registration, or NEVER_EXPIRE. */
    public long getExpirationDuration() {
        return expirationDuration;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Radius in metres. */
    public float getRadius() {
        return radius;
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius
                + " transitions=" + transitionTypes + "]";
    }

    public static final class Builder {
        private String requestId;
        private int transitionTypes;
        private long expirationDuration;
        private double latitude;
        private double longitude;
        private float radius;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /**
         * Builds with any unset value left as null or 0. Play services' build() throws
         * IllegalArgumentException when the request id, transition types, circular region or
         * expiration was never set.
         */
        public Geofence build() {
            return new Geofence(requestId, transitionTypes, expirationDuration, latitude, longitude, radius);
        }
    }
}
