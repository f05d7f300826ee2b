package com.telverix.hydra.firebase

import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.firebase.handler.RegistrationHandler
import com.telverix.hydra.firebase.handler.TokenRegistrationHandler
import com.telverix.hydra.pushbase.HydraPushApi
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * This class is to be used as service for FirebaseMessagingService while setting up push in host app.
 */
class HydraFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * This method recieves the PUSH notification payload from Firebase Messaging Service. This method checks
     * if the payload is from Hydra or not.
     * If the payload is not from Hydra, then it is passed to [FirebaseTokenNotifier].
     * If the payload is from Hydra, then it is passed to [HydraFirebaseAPI] to create the notification on Android system.
     *
     * @param message - Remote message containing the PUSH data from Firebase
     */
    override fun onMessageReceived(message: RemoteMessage) {
        // Every failure is caught and logged, so one bad message cannot bring down the service.
        try {
            val payload = message.data

            Logger.i("FCM Push received: $payload")
            Logger.d("HydraFirebaseMessagingService.onMessageReceived() : Message ID: " + message.messageId + ", From: " + message.from + ", Message Type: " + message.messageType)

            when {

                // Only payloads recognised as Hydra's are rendered by the SDK. All others go to
                // FirebaseTokenNotifier so the host app's listeners can handle them.
                HydraPushApi.getInstance().isFromHydraPlatform(payload) -> {
                    Logger.d("HydraFirebaseMessagingService.onMessageReceived() : Processing Hydra push payload : " + payload)
                    val hydraFirebaseAPI = HydraFirebaseAPI.getInstance()
                    hydraFirebaseAPI.passPushPayload(applicationContext, payload)
                }

                else -> {
                    Logger.d("HydraFirebaseMessagingService.onMessageReceived() : Non-Hydra push payload received")
                    Logger.d("HydraFirebaseMessagingService.onMessageReceived() : Delegating to FirebaseTokenNotifier for non-Hydra notification")
                    FirebaseTokenNotifier.notifyNonHydraPushPayload(applicationContext, message)
                }
            }
        } catch (e:Exception) {
            Logger.e("HydraFirebaseMessagingService.onMessageReceived() : Error in Push Notification onMessageReceived() : " + e.message)
        }
    }

    override fun onNewToken(token: String) {
        try {
            Logger.d("onNewToken() : Push Token $token")

            // A fresh token is ignored unless the default config enables FCM registration. With no
            // config this is also false.
            if (!RegistrationHandler.shouldRegisterForPush()) {
                return
            }
            // The token arrives ready-made, so it goes straight to processPushToken with no fetch
            // and no retry scheduling.
            TokenRegistrationHandler.processPushToken(applicationContext, token)
        } catch (e: Exception) {
            Logger.d("Error : " + e.message + " onNewToken")
        }
    }

}
