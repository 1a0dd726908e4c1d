// Stand-in for the Google Maps camera move: the bounds to fit; the padding is not kept, as nothing draws the map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

final public class CameraUpdate {
    private final LatLngBounds bounds;

    CameraUpdate(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public final LatLngBounds getBounds() {
        return bounds;
    }
}
