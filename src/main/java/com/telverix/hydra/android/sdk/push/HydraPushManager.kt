package com.telverix.hydra.android.sdk.push

import android.content.Context
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.Util

/**
 * Bridges the core to the optional Firebase and push modules, loaded by name the way InAppManager
 * loads the in-app one; a module that is absent is skipped.
 */
object HydraPushManager : BasePushManager {

    private val fcmHandler: FcmHandler? = load("com.telverix.hydra.firebase.FCMHandlerImpl") as? FcmHandler
    private val pushBaseHandler: PushBaseHandler? = load("com.telverix.hydra.pushbase.PushBaseHandlerImpl") as? PushBaseHandler

    private fun load(className: String): Any? = try {
        Util.loadClass(className)
    } catch (e: Exception) {
        Logger.e("HydraPushManager : $className not present")
        null
    }

    override fun onAppOpen(context: Context) {
        pushBaseHandler?.onAppOpen(context)
        Logger.onAppOpen(context)
    }

    override fun initializeModules(context: Context) {
        fcmHandler?.initialiseFCMModule(context)
        fcmHandler?.registerForPushToken(context)
    }

    override fun onLogOut(context: Context) {
        pushBaseHandler?.onLogOut(context)
    }
}
