package com.obrelia.util.utils

import android.os.Build

object DeviceUtils {
    /**
     * The platform fingerprint API exists from Android 6.0 (API 23).
     */
    @JvmStatic
    fun isFingerprintSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
