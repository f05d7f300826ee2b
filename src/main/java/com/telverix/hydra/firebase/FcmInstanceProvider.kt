/*
 * Keeps one FcmController per account ID in a concurrent map, so repeated lookups for an account
 * reuse its controller.
 */
package com.telverix.hydra.firebase

import com.telverix.hydra.android.sdk.HydraAPI
import java.util.concurrent.ConcurrentHashMap

internal object FcmInstanceProvider {
    val controllerCache: MutableMap<String, FcmController> = ConcurrentHashMap()

    internal fun getControllerForInstance(hydraInstance: HydraAPI): FcmController {
        val accountId = hydraInstance.coreState.config?.accountId

        // Throws IllegalArgumentException when the config or account ID is missing or empty.
        require(!accountId.isNullOrEmpty()) {
            "Account ID cannot be null or empty"
        }

        println("Controller Size : ${controllerCache.size}")

        // The unlocked read serves cache hits. On a miss, the class lock with getOrPut creates at
        // most one controller per account, even when calls race.
        return controllerCache[accountId] ?: synchronized(FcmInstanceProvider::class.java) {
            controllerCache.getOrPut(accountId) {
                FcmController(hydraInstance)
            }
        }

    }

}
