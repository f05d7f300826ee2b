/*
 * Process-wide singleton through which the app registers the listener for inbox message clicks;
 * registering stores the listener in the per-account cache that belongs to the SDK's default
 * config.
 */
package com.telverix.hydra.inbox.ui

import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.HydraConfig
import com.telverix.hydra.inbox.ui.internal.InboxUIInstanceProvider
import com.telverix.hydra.inbox.ui.listener.OnMessageClickListener

class HydraInboxUIHelper private constructor() {

    private val tag = "HydraInboxUIHelper"

    companion object {
        private var instance: HydraInboxUIHelper? = null

        @JvmStatic
        fun getInstance(): HydraInboxUIHelper {
            // Created lazily; the second check inside the lock keeps concurrent first calls from
            // building two helpers.
            return instance ?: synchronized(HydraInboxUIHelper::class.java) {
                return instance ?: HydraInboxUIHelper().also { instance = it
                }
            }
        }
    }

    fun registerOnMessageClickListener(listener: OnMessageClickListener) {
        // If no default config is set, the listener is dropped without notice.
        HydraAPI.defaultConfig?.run { registerOnMessageClickListener(listener, this) }
    }

    /**
     * Replaces any listener already stored for the same account id.
     */
    private fun registerOnMessageClickListener(listener: OnMessageClickListener, config: HydraConfig) {
        InboxUIInstanceProvider.getCacheForInstance(config).clickListener = listener
    }
}
