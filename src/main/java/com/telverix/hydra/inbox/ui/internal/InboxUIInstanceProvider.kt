/*
 * Keeps one InboxUICache per account id, created on first request and shared by every caller that
 * uses that account.
 */
package com.telverix.hydra.inbox.ui.internal

import com.telverix.hydra.android.sdk.HydraConfig
import java.util.concurrent.ConcurrentHashMap

internal object InboxUIInstanceProvider {
    val caches: MutableMap<String, InboxUICache> = ConcurrentHashMap()

    fun getCacheForInstance(config: HydraConfig): InboxUICache {
        // The fast path reads the concurrent map without a lock. The second lookup inside the lock
        // keeps two callers from creating different caches for one account.
        return caches[config.accountId] ?: synchronized(InboxUICache::class.java) {
            val cache = caches[config.accountId] ?: InboxUICache()
            caches[config.accountId] = cache
            return cache
        }
    }
}
