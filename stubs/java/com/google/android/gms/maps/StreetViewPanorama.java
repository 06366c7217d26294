/* Stand-in for Google Play services (maps): a street view panorama that draws nothing and keeps its position, camera and settings. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

/**
 * The panorama of one SupportStreetViewPanoramaFragment. A panorama stands exactly at each
 * position set; the change listener hears of it on the main looper. Camera animations end at
 * once. Use on the main thread.
 */
public class StreetViewPanorama {

    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private StreetViewPanoramaLocation location;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0f, 0f, 0f);
    private boolean userNavigationEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean panningGesturesEnabled = true;
    private OnStreetViewPanoramaChangeListener changeListener;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        // Every position is taken as given, while Play services moves to the nearest panorama and
        // reports a null location when there is none.
        final StreetViewPanoramaLocation moved = new StreetViewPanoramaLocation(position);
        location = moved;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (changeListener != null) {
                    changeListener.onStreetViewPanoramaChange(moved);
                }
            }
        });
    }

    /** Where the panorama stands, or null before a position is set. */
    public StreetViewPanoramaLocation getLocation() {
        return location;
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        changeListener = listener;
    }

    public void animateTo(StreetViewPanoramaCamera camera, long durationMillis) {
        // durationMillis is ignored and the camera jumps at once, while Play services animates
        // over that time.
        this.camera = camera;
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    public void setUserNavigationEnabled(boolean enabled) {
        userNavigationEnabled = enabled;
    }

    public boolean isUserNavigationEnabled() {
        return userNavigationEnabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    public void setPanningGesturesEnabled(boolean enabled) {
        panningGesturesEnabled = enabled;
    }

    public boolean isPanningGesturesEnabled() {
        return panningGesturesEnabled;
    }
}
