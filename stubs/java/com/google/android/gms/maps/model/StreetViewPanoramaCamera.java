/* Stand-in for Google Play services (maps): the view direction in a street view panorama. */
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaCamera {
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
        // Stored as given, while Play services clamps tilt and normalises bearing.
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
