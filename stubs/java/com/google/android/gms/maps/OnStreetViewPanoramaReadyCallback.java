/* Stand-in for Google Play services (maps): receives the StreetViewPanorama of a panorama fragment once it is ready. */
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
