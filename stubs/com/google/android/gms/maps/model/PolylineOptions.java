// Stand-in for the Google Maps polyline options: the points of a line; width, colour and geodesic flag are not kept, as nothing draws them.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

final public class i {
    private final List<LatLng> points = new ArrayList<>();

    /**
     * Adds the points to the end of the line.
     */
    public final i a(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /**
     * Sets the width in pixels.
     */
    public final i a(float width) {
        return this;
    }

    /**
     * Sets the colour as ARGB.
     */
    public final i h(int color) {
        return this;
    }

    /**
     * Sets whether each segment follows the earth's curve.
     */
    public final i a(boolean geodesic) {
        return this;
    }

    public final List<LatLng> getPoints() {
        return points;
    }
}
