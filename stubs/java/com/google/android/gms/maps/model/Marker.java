/* Stand-in for Google Play services (maps): a marker placed on a GoogleMap. */
package com.google.android.gms.maps.model;

/** Made by GoogleMap.addMarker. Equal only to itself, so it can key a map. */
public final class Marker {
    private final LatLng position;
    private final boolean draggable;
    private final String title;
    private final String snippet;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.draggable = options.isDraggable();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Opens this marker's info window (title and snippet above the marker). */
    public void showInfoWindow() {
        // Other markers keep their flag, though Play services shows only one info window at a
        // time.
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
