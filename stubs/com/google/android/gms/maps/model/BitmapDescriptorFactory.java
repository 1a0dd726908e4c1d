// Stand-in for the Google Maps marker image factory: images from drawable resources.
package com.google.android.gms.maps.model;

final public class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
