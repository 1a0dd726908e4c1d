// Stand-in for the Google Maps marker: a position that can move and the image it was added with.
package com.google.android.gms.maps.model;

final public class Marker {
    private LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public final void setPosition(LatLng position) {
        this.position = position;
    }

    public final LatLng getPosition() {
        return position;
    }

    public final BitmapDescriptor getIcon() {
        return icon;
    }
}
