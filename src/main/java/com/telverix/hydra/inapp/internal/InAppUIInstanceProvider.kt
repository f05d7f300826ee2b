/*
 * Lazily creates one InAppUICache per account id and returns that same cache on every later call
 * for the account.
 */
package com.telverix.hydra.inapp.internal

import com.telverix.hydra.android.sdk.HydraConfig
import java.util.concurrent.ConcurrentHashMap

object InAppUIInstanceProvider {

    private val caches: MutableMap<String, InAppUICache> = ConcurrentHashMap()


    fun getCacheForInstance(config: HydraConfig): InAppUICache {

        // A hit skips the lock; a miss re-checks inside it, so concurrent first calls for one
        // account share one cache.
        return caches[config.accountId] ?: synchronized(InAppUICache::class.java){
            val cache = caches[config.accountId] ?: InAppUICache()
            caches[config.accountId] = cache
            cache
        }
    }
}
