package com.telverix.hydra.inapp.internal

import com.telverix.hydra.android.sdk.HydraConfig

object InAppUIInstanceProvider {

    private val caches = mutableMapOf<String, InAppUICache>()


    fun getCacheForInstance(config: HydraConfig): InAppUICache {

        // Unlocked lookup first; the re-check under the lock keeps one cache per accountId.
        return caches[config.accountId] ?: synchronized(InAppUICache::class.java){
            val cache = caches[config.accountId] ?: InAppUICache()
            caches[config.accountId] = cache
            cache
        }
    }
}
