// Stand-in for the Google Maps camera move: the bounds to fit and the padding around them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

final public class CameraUpdate {
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    public final LatLngBounds getBounds() {
        return bounds;
    }

    public final int getPadding() {
        return padding;
    }
}
