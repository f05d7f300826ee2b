/*
 * Implements the FcmHandler entry points by forwarding module setup to FcmModuleManager and token
 * registration to TokenRegistrationHandler, catching any Throwable from either and only logging it
 * at verbose level.
 */
package com.telverix.hydra.firebase

import android.content.Context
import com.telverix.hydra.android.sdk.push.FcmHandler
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.firebase.handler.TokenRegistrationHandler

class FCMHandlerImpl : FcmHandler {

    override fun initialiseFCMModule(context: Context) {
        try {
            Logger.v("Control came at initialiseModule")
            FcmModuleManager.initFCMModule()
        } catch (throwable: Throwable) {
            Logger.v("Error initialiseModule() : ${throwable.message}")
        }
    }

    override fun registerForPushToken(context: Context) {
        // A failure here never reaches the caller, so registration errors show up only in logs.
        try {
            Logger.v("Control came at FCMHandlerImpl")
            TokenRegistrationHandler.registerForPush(context)
        } catch (throwable: Throwable) {
            Logger.v("Error registerForPushToken() : ${throwable.message}")
        }

    }
}
