/*
 * Decides whether FCM push registration should run, from the default configuration's FCM
 * registration flag.
 */
package com.telverix.hydra.firebase.handler

import com.telverix.hydra.android.sdk.HydraAPI

object RegistrationHandler {

    internal fun shouldRegisterForPush(): Boolean {
        println("Inside RegistrationHandler.shouldRegisterForPush()")
        val config = HydraAPI.defaultConfig
        // Defaults to false, so a missing default config or FCM config disables registration.
        var shouldRegisterForPush = false
        if (config != null) {
            val fcmConfig = config.fcmConfig
            if (fcmConfig != null) {
                shouldRegisterForPush = fcmConfig.isFCMRegistrationEnabled
            }
        }
        return  shouldRegisterForPush
    }
}
