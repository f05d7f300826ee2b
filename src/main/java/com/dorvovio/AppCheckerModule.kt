/*
 * Exposes to React Native, as the AppChecker module, a promise-based check of whether a given
 * package is installed on the device.
 */
package com.dorvovio

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class AppCheckerModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName() = "AppChecker"

    // Resolves true when a package with the given name is installed, false otherwise
    @ReactMethod
    fun isAppInstalled(packageName: String, promise: Promise) {
        val pm = reactContext.packageManager
        try {
            pm.getPackageInfo(packageName, 0)
            promise.resolve(true)
        } catch (e: Exception) {
            // Any exception from the lookup resolves false instead of rejecting, so the JS side
            // always gets a boolean.
            promise.resolve(false)
        }
    }
}
