// Stand-in for the Google Maps marker options: where a marker goes and its image.
package com.google.android.gms.maps.model;

final public class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public final MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public final MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public final LatLng getPosition() {
        return position;
    }

    public final BitmapDescriptor getIcon() {
        return icon;
    }
}
