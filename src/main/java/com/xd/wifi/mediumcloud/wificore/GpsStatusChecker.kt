package com.xd.wifi.mediumcloud.wificore

import android.content.Context
import android.location.LocationManager
import com.xd.wifi.mediumcloud.app.KSDMyApplication

object GpsStatusChecker {

    /**
     * Whether the GPS location provider is on; scan results need it from Android O on.
     */
    fun isGpsEnabled(): Boolean {
        val locationManager = KSDMyApplication.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Checks only GPS_PROVIDER, so a network-only location mode reads as off.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }
}
