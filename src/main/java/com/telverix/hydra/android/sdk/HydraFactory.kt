/*
 * Builds a HydraCoreState for one HydraConfig. Each component is created after the components it
 * takes as constructor arguments: config, database manager, device info, callbacks, network, auth,
 * events, lifecycle, analytics and finally the logger. Every component receives the same newly
 * built config object rather than the caller's argument.
 */
package com.telverix.hydra.android.sdk

import android.content.Context

import com.telverix.hydra.android.sdk.analytics.AnalyticsManager
import com.telverix.hydra.android.sdk.callbacks.CallbackManager
import com.telverix.hydra.android.sdk.database.DBManager
import com.telverix.hydra.android.sdk.database.db.HydraRoomDB
import com.telverix.hydra.android.sdk.event.EventManager
import com.telverix.hydra.android.sdk.lifecycle.LifecycleManager
import com.telverix.hydra.android.sdk.managers.AuthManager
import com.telverix.hydra.android.sdk.network.NetworkManager
import com.telverix.hydra.android.sdk.utils.Logger

object HydraFactory {
    fun getCoreState(context: Context, hydraConfig: HydraConfig): HydraCoreState {
        val state = HydraCoreState(context)
        val config = HydraConfig(hydraConfig)
        state.setConfig(config)

        // The Room database comes from HydraRoomDB.getDatabase with this config, and the DBManager
        // that wraps it is then shared by the network, auth and event managers.
        val database = HydraRoomDB.getDatabase(context, config)
        val dbManager = DBManager(database, config)
        state.setDatabaseManager(dbManager)

        val deviceInfo = DeviceInfo(context, config)
        state.deviceInfo = deviceInfo

        val callbackManager = CallbackManager()
        state.setCallbackManager(callbackManager)

        val networkManager = NetworkManager(context, config, dbManager, callbackManager, deviceInfo)
        state.networkManager = networkManager

        val authManager = AuthManager(config, dbManager, networkManager)
        state.setAuthManager(authManager)

        val eventManager = EventManager(
            context,
            config,
            networkManager,
            dbManager,
            callbackManager,
            authManager,
            deviceInfo
        )
        state.setEventManager(eventManager)

        // LifecycleManager is referenced as an object, not constructed, so every core state holds
        // the same lifecycle manager.
        val lifeCycleManager = LifecycleManager
        state.setLifecycleManager(lifeCycleManager)

        val analyticsManager = AnalyticsManager(
            context,
            config,
            callbackManager,
            eventManager,
            deviceInfo
        )
        state.setAnalyticManager(analyticsManager)

        // Logger.init takes the auth and network managers, so it runs only after both exist.
        val logger = Logger.init(context, authManager, networkManager)
        state.setLogger(logger)


        return state
    }

}
