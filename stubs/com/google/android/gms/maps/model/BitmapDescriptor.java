// Stand-in for the Google Maps marker image: the drawable resource it is made from.
package com.google.android.gms.maps.model;

final public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public final int getResourceId() {
        return resourceId;
    }
}
