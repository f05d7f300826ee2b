/*
 * Exposes to React Native, as OpenSettings, one call that opens the device's system Settings
 * screen.
 */
package com.dorvovio

import android.content.Intent
import android.provider.Settings
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class OpenSettingsModule(private var reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName() = "OpenSettings"

    @ReactMethod
    fun open() {
        val intent = Intent(Settings.ACTION_SETTINGS).apply {
            // Starting an activity from the application context rather than an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, or Android refuses the launch.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        reactContext.startActivity(intent)
    }

    companion object
}
