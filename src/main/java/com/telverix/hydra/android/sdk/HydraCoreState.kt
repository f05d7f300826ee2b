/*
 * Holds the config and the managers that one SDK instance uses. Each sits in a nullable private
 * field that HydraFactory fills through a setter, and callers read it through a getter that
 * returns null until that setter has run. deviceInfo and networkManager are plain public vars
 * instead. ioScope runs background work such as manifest validation on the IO dispatcher.
 */
package com.telverix.hydra.android.sdk

import android.content.Context

import com.telverix.hydra.android.sdk.analytics.AnalyticsManager
import com.telverix.hydra.android.sdk.callbacks.CallbackManager
import com.telverix.hydra.android.sdk.database.DBManager
import com.telverix.hydra.android.sdk.event.EventManager
import com.telverix.hydra.android.sdk.lifecycle.LifecycleManager
import com.telverix.hydra.android.sdk.managers.AuthManager
import com.telverix.hydra.android.sdk.network.NetworkManager
import com.telverix.hydra.android.sdk.utils.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class HydraCoreState constructor(protected val context: Context) {
    private var logger: Logger? = null
    private var databaseManagerValue: DBManager? = null
    private var hydraConfig: HydraConfig? = null
    private var callbackManagerValue: CallbackManager? = null
    private var eventManagerValue: EventManager? = null
    private var lifecycleManagerValue: LifecycleManager? = null
    private var authManagerValue: AuthManager? = null
    private var analyticsManager: AnalyticsManager? = null
    var deviceInfo: DeviceInfo? = null
    var networkManager: NetworkManager? = null



    /**
     * The scope uses a plain Job, so a child that fails with an exception cancels it, and
     * coroutines launched on the scope afterwards do not run.
     */
    internal val ioScope = CoroutineScope(Dispatchers.IO + Job())

    fun setDatabaseManager(dbManager: DBManager) {
        databaseManagerValue = dbManager
    }

    val databaseManager: DBManager?
        get() = databaseManagerValue

    fun setConfig(hydraConfig: HydraConfig) {
        this.hydraConfig = hydraConfig
    }

    /**
     * This is the HydraConfig that HydraAPI's setters and updateInAppConfig change in place.
     */
    val config: HydraConfig?
        get() = hydraConfig

    fun setCallbackManager(callbackManager: CallbackManager) {
        callbackManagerValue = callbackManager
    }

    val callbackManager: CallbackManager?
        get() = callbackManagerValue

    fun setEventManager(eventManager: EventManager) {
        eventManagerValue = eventManager
    }

    val eventManager: EventManager?
        get() = eventManagerValue

    fun setAnalyticManager(analyticsManager: AnalyticsManager) {
        this.analyticsManager = analyticsManager
    }

    val analyticManager: AnalyticsManager?
        get() = analyticsManager

    fun setLifecycleManager(lifecycleManager: LifecycleManager) {
        lifecycleManagerValue = lifecycleManager
    }

    val lifecycleManager: LifecycleManager?
        get() = lifecycleManagerValue

    fun setAuthManager(authManager: AuthManager) {
        authManagerValue = authManager
    }

    val authManager: AuthManager?
        get() = authManagerValue

    /**
     * Internal, so only code in this module can set the logger; no getter reads it back.
     */
    internal fun setLogger(logger: Logger) {
        this.logger = logger
    }

}
