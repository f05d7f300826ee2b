/*
 * Declares a callback for pushes that are not Hydra's, plus an optional handling decision that
 * returns null by default.
 */
package com.telverix.hydra.firebase.listener

import com.google.firebase.messaging.RemoteMessage

interface NonHydraPushListener {
    fun onPushReceived(remoteMessage: RemoteMessage?)
    fun shouldSDKHandleNonHydraNotification(remoteMessage: RemoteMessage): Boolean? = null
}
