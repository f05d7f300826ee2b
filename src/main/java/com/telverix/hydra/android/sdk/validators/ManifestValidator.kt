package com.telverix.hydra.android.sdk.validators

import android.Manifest.permission.INTERNET
import android.content.Context
import com.telverix.hydra.android.sdk.DeviceInfo
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.Util

/**
 * Utility class that verifies certain parameters in AndroidManifest - permissions
 */
@Suppress("unused")
object ManifestValidator {

    private val ourApplicationClassName = "com.telverix.hydra.android.sdk"

    /**
     * Perform a sanity check on the AndroidManifest file. If any items are not set or not set correctly,
     * appropriate values will be logged
     *
     * @param context "this" Application context
     * @param deviceInfo The `Device` object, currently not used by the check
     */
    fun validate(context: Context, deviceInfo: DeviceInfo?) {
        // Permissions check
        if (!Util.hasPermission(context, INTERNET)) {
            // No internet permission
            Logger.d("Missing Permission: $INTERNET")
        }
    }
}
