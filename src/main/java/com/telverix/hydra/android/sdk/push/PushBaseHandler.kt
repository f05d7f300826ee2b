package com.telverix.hydra.android.sdk.push

import android.content.Context

/**
 * Implemented by the push module (com.telverix.hydra.pushbase.PushBaseHandlerImpl), which
 * HydraPushManager loads by name.
 */
interface PushBaseHandler {
    fun onAppOpen(context: Context)
    fun onLogOut(context: Context)
}
