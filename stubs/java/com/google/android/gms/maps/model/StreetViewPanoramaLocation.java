/* Stand-in for Google Play services (maps): where a street view panorama stands. */
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaLocation {
    /**
     * Lacks the panorama id and links of Play services' class.
     */
    public final LatLng position;

    public StreetViewPanoramaLocation(LatLng position) {
        this.position = position;
    }
}
