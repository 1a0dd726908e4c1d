// Stand-in for the Google Maps camera update factory: builds camera moves that fit bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

final public class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds);
    }
}
