// Stand-in for the Google Maps polyline options: the points, width, colour and geodesic flag of a line.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

final public class i {
    private final List<LatLng> points = new ArrayList<>();
    private float width;
    private int color;
    private boolean geodesic;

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
        this.width = width;
        return this;
    }

    /**
     * Sets the colour as ARGB.
     */
    public final i h(int color) {
        this.color = color;
        return this;
    }

    /**
     * Sets whether each segment follows the earth's curve.
     */
    public final i a(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public final List<LatLng> getPoints() {
        return points;
    }

    public final float getWidth() {
        return width;
    }

    public final int getColor() {
        return color;
    }

    public final boolean isGeodesic() {
        return geodesic;
    }
}
