/*
 * Saves a push token and reports it to analytics only when it differs from the token held in
 * LocalRepositoryImpl. processPushToken is the entry point: blank tokens are dropped, and the
 * compare-and-store step runs under this controller's lock, so concurrent calls with the same
 * token report it once.
 */
package com.telverix.hydra.firebase

import android.content.Context
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.UserUpdateType
import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.firebase.repository.LocalRepositoryImpl

internal class FcmController(private val hydraInstance: HydraAPI) {
    private val lock: Any = Any()

    fun processPushToken(context: Context, token: String, registeredFrom: String) {
        this.processToken(context, token, registeredFrom)
    }

    private fun processToken(
        context: Context,
        pushToken: String,
        pushRegisteredBy: String
    ) {
        if (pushToken.isBlank()) return
        Logger.v(
            "processToken() : Will try to process push token. Token:$pushToken registered by: $pushRegisteredBy "
        )

        try {
            synchronized(this@FcmController.lock) {
                val oldId: String? = LocalRepositoryImpl.pushToken
                // Example: if "a" is stored and "a" arrives, nothing is written; if "b" arrives,
                // it replaces "a" and is tracked. A null stored value always counts as a change.
                val updating = pushToken != oldId
                if (updating) {
                    LocalRepositoryImpl.pushToken = pushToken
                    this.trackTokenGeneration()
                }

                Logger.v("processToken() oldId: = $oldId token = $pushToken--updating[true/false]: $updating")
            }
        } catch (e: Exception) {
            Logger.v("Error : ${e.message} processToken() ")
        }
    }

    /**
     * If analyticManager is null, the safe call makes this a no-op and no FCM_TOKEN update is
     * sent.
     */
    internal fun trackTokenGeneration() {
        // Only the update type is given; the first parameter keeps its default
        hydraInstance.coreState.analyticManager?.pushUserAutoUpdate(
            updateType = UserUpdateType.FCM_TOKEN
        )
    }
}
