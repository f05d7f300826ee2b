package com.nortavio.nativeapis

import com.telverix.hydra.firebase.HydraFirebaseAPI
import com.telverix.hydra.pushbase.HydraPushApi
import com.google.firebase.messaging.RemoteMessage
import com.nortavio.hydrasdk.HydraCore

/**
 * Handles integration with native messaging apis
 */
object HydraNativeMessaging {
    /**
     *Passes push token to hydra when it is received by the app
     */
    fun onNewToken(token: String) {
        // HydraCore.appContext must already be set, or the !! throws NullPointerException.
        HydraFirebaseAPI.getInstance().passPushToken(HydraCore.appContext!!, token)
    }

    /**
     * Passes RemotePayload to Hydra if it is received from hydra
     */
    fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Messages not from the Hydra platform are ignored without any callback.
        if (HydraPushApi.getInstance().isFromHydraPlatform(remoteMessage.data)) {
            HydraFirebaseAPI.getInstance().passPushPayload(HydraCore.appContext!!, remoteMessage.data)
        }

    }
}
