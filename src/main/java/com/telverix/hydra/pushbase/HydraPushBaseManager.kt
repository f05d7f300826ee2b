/*
 * Process-wide holder for push state: message handlers keyed by the default account id, permission
 * listeners, and access to the core's database and analytics. Handler lookup and registration both
 * depend on a default config with an account id; without one, registration does nothing and lookup
 * returns null.
 */
package com.telverix.hydra.pushbase

import android.content.Context
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.database.DBManager
import com.telverix.hydra.pushbase.analytics.PushBaseTrackingManager
import com.telverix.hydra.pushbase.dlr.DLRWorkManagerInitializer
import com.telverix.hydra.pushbase.listener.HydraPushNotificationListener
import com.telverix.hydra.pushbase.listener.NotificationPermissionListener

internal object HydraPushBaseManager {
    private val messageHandlerCache = mutableMapOf<String, PushMessageHandler>()
    private var trackingManager: PushBaseTrackingManager? = null
    val permissionListeners = mutableListOf<NotificationPermissionListener>()

    fun getMessageHandler(context: Context? = null): PushMessageHandler? {
        return HydraAPI.defaultConfig?.accountId?.let {
            messageHandlerCache[it]
        }
    }

    fun registerMessageHandler(listener: HydraPushNotificationListener) {
        HydraAPI.defaultConfig?.accountId?.let {
            // The first listener for an account creates its handler; later listeners, including
            // repeats of the same one, are appended to that handler's list.
            if (messageHandlerCache[it] == null) {
                messageHandlerCache[it] = PushMessageHandler(mutableListOf(listener))
                return
            }
            getMessageHandler()?.listener?.add(listener)
        }
    }

    fun initializeDLRWorkManager(context: Context) {
        DLRWorkManagerInitializer.initialize(context)
    }

    fun cleanupDLRWorkManager(context: Context) {
        DLRWorkManagerInitializer.cleanup(context)
    }

    fun getTrackingManager(context: Context): PushBaseTrackingManager? {
        // Builds a new tracking manager on every call and overwrites the stored one, even when
        // core state is missing and the analytics manager passed in is null.
        return PushBaseTrackingManager(
            HydraAPI.getDefaultInstance(context)?.coreState?.analyticManager,
            context
        ).also {
            trackingManager = it
        }
    }

    fun getDBManager(context: Context): DBManager? {
        return HydraAPI.getDefaultInstance(context)?.coreState?.databaseManager
    }
}
