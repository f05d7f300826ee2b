/*
 * Performs one-time FCM module setup by registering itself with LifecycleManager as a background
 * listener, then passes each background event on to TokenRegistrationHandler.
 */
package com.telverix.hydra.firebase

import android.content.Context
import com.telverix.hydra.android.sdk.lifecycle.LifecycleManager
import com.telverix.hydra.android.sdk.push.listener.AppBackgroundListener
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.firebase.handler.TokenRegistrationHandler

internal object FcmModuleManager : AppBackgroundListener {

    private val lock: Any = Any()
    private var hasInitialised: Boolean = false

    internal fun initFCMModule() {
        if (isInitialised()) return

        synchronized(lock) {
            // A second check inside the lock stops two threads that both passed the first check
            // from registering the listener twice.
            if (isInitialised()) return
            hasInitialised = true

            LifecycleManager.addBackgroundListener(this)
            Logger.v("initialiseModule() : Initialising FCM module")
        }
    }

    internal fun isInitialised() = hasInitialised

    override fun isAppInBackground(context: Context) {
        TokenRegistrationHandler.onAppBackground(context)
    }

}
