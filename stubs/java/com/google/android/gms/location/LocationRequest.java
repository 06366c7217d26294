/* Stand-in for Google Play services (location): how often and how precisely location updates are wanted. */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * High accuracy by default here; Play services defaults to PRIORITY_BALANCED_POWER_ACCURACY.
     */
    private int priority = PRIORITY_HIGH_ACCURACY;
    private long interval = 60 * 60 * 1000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    /** The wanted time between fixes, in milliseconds. */
    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
