package com.telverix.hydra.firebase

import android.content.Context

import com.telverix.hydra.android.sdk.HydraAPI

/**
 * This class provides access to the default HydraAPI instance.
 */
object HydraInstanceManager {

    /**
     * This method returns the default instance of HydraAPI.
     * @param context
     */
    fun getDefaultInstance(context: Context): HydraAPI? {
        // Returns null when no default instance is available, and callers must handle that.
        return HydraAPI.getDefaultInstance(context)
    }
}
