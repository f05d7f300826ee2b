package com.telverix.hydra.android.sdk.push

import android.content.Context

/**
 * What a push-side module does when the app opens, when the SDK starts its modules and on logout.
 */
interface BasePushManager {
    fun onAppOpen(context: Context)
    fun initializeModules(context: Context)
    fun onLogOut(context: Context)
}
