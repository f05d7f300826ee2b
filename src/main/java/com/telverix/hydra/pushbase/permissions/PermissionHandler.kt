/*
 * Checks whether the app may post notifications and reacts to the user's answer to the permission
 * prompt. notifyListeners passes the answer to registered listeners. handlePermission creates the
 * SDK's channels if permission was granted, and hands the new state to the tracking manager either
 * way. Only API 33 and later need the runtime permission check.
 */
package com.telverix.hydra.pushbase.permissions

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.pushbase.HydraPushBaseManager
import com.telverix.hydra.pushbase.PushHelper
import com.telverix.hydra.pushbase.utils.BuildConfigUtil

/**
 * Used for single push notification permission which is required for push notification
 */
internal object PermissionHandler {

    fun notifyListeners(isGranted: Boolean) {
        // Loops over a copy of the list, so a listener that adds or removes listeners during its
        // callback does not disturb the loop.
        for (permissionListener in HydraPushBaseManager.permissionListeners.toList()) {
            permissionListener.onPermissionResult(isGranted)
        }
    }

    fun handlePermission(isGranted: Boolean, context: Context) {
        if (isGranted) {
            onPermissionGranted(context)
        } else {
            onPermissionDenied(context)
        }
    }

    private fun onPermissionGranted(context: Context) {
        Logger.v("HYDRA CAPILLARY SDK", "Permission is granted")
        PushHelper.createHydraChannels(context)
        trackPermissionChangeEvent(true, context)
    }

    private fun onPermissionDenied(context: Context) {
        Logger.v("HYDRA CAPILLARY SDK", "Permission is denied")
        trackPermissionChangeEvent(false, context)
    }

    fun hasPushPermissions(context: Context): Boolean {
        // The runtime notification permission exists only from API 33, so older versions count as
        // granted.
        if (BuildConfigUtil.getVersionSDKInt() < Build.VERSION_CODES.TIRAMISU) {
            return true
        }
        return try {
            val result = context.packageManager.checkPermission(
                /* permName = */ android.Manifest.permission.POST_NOTIFICATIONS,
                /* packageName = */ context.packageName
            )
            result == PackageManager.PERMISSION_GRANTED
        } catch (e: Exception) {
            Logger.v(
                "HYDRA CAPILLARY SDK",
                "Checking push permission resulted in exception: ${e.message}"
            )
            // A lookup that throws counts as not granted.
            false
        }
    }

    fun isNotificationEnabled(context: Context): Boolean {
        // sdk versions less than Tiramisu dont need this permission check
        return if (Build.VERSION.SDK_INT >= 33) {
            hasPushPermissions(context)
        } else {
            // Below API 33 the answer comes from the user's notification setting for the app, not
            // from a permission.
            val notificationCompat = NotificationManagerCompat.from(context)
            notificationCompat.areNotificationsEnabled()
        }
    }

    fun trackPermissionChangeEvent(permission: Boolean, context: Context) {
        val manager = HydraPushBaseManager.getTrackingManager(context)
        // If no tracking manager is available, the change is not recorded.
        manager?.updatePermission(permission)
    }
}
