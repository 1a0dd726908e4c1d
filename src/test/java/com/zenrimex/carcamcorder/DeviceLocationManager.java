package com.zenrimex.carcamcorder;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The host's location manager as a device has it: the GpsStatus listener API is blocked only for
 * apps that target Android 12 or later (Robolectric blocks it for every app from API 31).
 */
@Implements(LocationManager.class)
public class DeviceLocationManager extends ShadowLocationManager {
    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R) {
            throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
        }
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
