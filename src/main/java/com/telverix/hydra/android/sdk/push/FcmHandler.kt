package com.telverix.hydra.android.sdk.push

import android.content.Context

/**
 * Implemented by the Firebase module (com.telverix.hydra.firebase.FCMHandlerImpl), which
 * HydraPushManager loads by name.
 */
interface FcmHandler {
    fun initialiseFCMModule(context: Context)
    fun registerForPushToken(context: Context)
}
