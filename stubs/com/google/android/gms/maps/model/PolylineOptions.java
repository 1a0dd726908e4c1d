// Stand-in for the Google Maps polyline options: the points of a line; width, colour and geodesic flag are not kept, as nothing draws them.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

final public class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    /**
     * Adds the points to the end of the line.
     */
    public final PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /**
     * Sets the width in pixels.
     */
    public final PolylineOptions width(float width) {
        return this;
    }

    /**
     * Sets the colour as ARGB.
     */
    public final PolylineOptions color(int color) {
        return this;
    }

    /**
     * Sets whether each segment follows the earth's curve.
     */
    public final PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public final List<LatLng> getPoints() {
        return points;
    }
}
