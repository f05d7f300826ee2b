/*
 * Invisible helper screen that checks the notification permission when it opens, then either
 * closes at once or shows the system POST_NOTIFICATIONS prompt. The answer is passed to
 * PermissionHandler, and the screen then closes.
 */
package com.telverix.hydra.pushbase.permissions

import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.telverix.hydra.android.sdk.utils.Logger

internal class PermissionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestNotificationPermission()
    }

    /**
     * Registered in a property initializer so it exists before the activity starts, which the
     * activity-result API requires. Listeners hear the answer before channels are created and the
     * change is tracked.
     */
    val requestNotificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            Logger.v("permission is $isGranted")
            PermissionHandler.notifyListeners(isGranted)
            PermissionHandler.handlePermission(isGranted, applicationContext)
            finish()
        }

    private fun requestNotificationPermission() {
        if (PermissionHandler.hasPushPermissions(this.applicationContext)) {
            Logger.v("Application has push notification permissions")
            finish()
        } else {
            Logger.v("Application is requesting for push notification permissions")
            requestNotificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
