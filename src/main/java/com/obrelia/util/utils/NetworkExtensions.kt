package com.obrelia.util.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.provider.Settings

/**
 * returns true if network connectivity exists
 */
fun ConnectivityManager?.hasInternetConnectivity(): Boolean {
    if (this == null) return false

    // Null when there is no default network.
    val networkInfo = this.activeNetworkInfo
    return networkInfo != null && networkInfo.isConnected
}

/**
 * Checks if airplane mode is on or off
 */
fun Context.isAirplaneModeOn(): Boolean {
    // An unset value reads as 0, meaning airplane mode is off.
    return Settings.Global.getInt(
            this.contentResolver,
            Settings.Global.AIRPLANE_MODE_ON,
            0
    ) != 0
}

/**
 * Checks if wifi interface is in an enabled state. Note that this does not indicate if a connection is actually established.
 */
fun WifiManager?.isWifiEnabled() = this?.isWifiEnabled ?: false

/**
 * Checks if the mobile data setting is enabled; a missing setting counts as enabled.
 */
fun isMobileDataEnabled(context: Context?): Boolean {
    if (context == null) {
        return false
    }

    // Only the value 1 counts as enabled; a null context counts as disabled.
    return Settings.Global.getInt(context.contentResolver, "mobile_data", 1) == 1
}
