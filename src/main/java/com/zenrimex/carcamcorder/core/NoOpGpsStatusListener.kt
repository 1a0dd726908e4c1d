/*
 * A GPS status listener that ignores every event.
 */
package com.zenrimex.carcamcorder.core

import android.location.GpsStatus

object NoOpGpsStatusListener : GpsStatus.Listener {
    override fun onGpsStatusChanged(event: Int) {}
}
