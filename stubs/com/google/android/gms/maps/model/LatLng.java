// Stand-in for the Google Maps position: a latitude and longitude in degrees.
package com.google.android.gms.maps.model;

final public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
