// Stand-in for the Google Maps map: draws nothing, keeps the markers, polylines and camera it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

final public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap() {
    }

    /**
     * Clears the markers and polylines; the camera stays where it is.
     */
    public final void clear() {
        markers.clear();
        polylines.clear();
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Adds a polyline drawn with the given options.
     */
    public final void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    /**
     * Moves the camera.
     */
    public final void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public final List<Marker> getMarkers() {
        return markers;
    }

    public final List<PolylineOptions> getPolylines() {
        return polylines;
    }

    public final CameraUpdate getCamera() {
        return camera;
    }
}
