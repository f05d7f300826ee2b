/*
 * Writes SDK messages to Android Logcat under one fixed tag, choosing the priority from the global
 * HydraAPI.debugLevel rather than from each call's level.
 */
package com.telverix.hydra.android.sdk.logger

import android.util.Log
import com.telverix.hydra.android.sdk.HydraAPI
import com.telverix.hydra.android.sdk.utils.LogType

class ConsoleLoggerAdapter : HydraLogger {
    override fun log(message: String, logLevel: LogType, t: Throwable?) {
        // The logLevel argument is ignored, so every message gets the same priority for a given
        // debugLevel.
        logToConsole(message, t)
    }

    private fun logData(message: String, t: Throwable?, logAction: (String, String) -> Int) {
        // The throwable's stack trace goes to standard error, apart from the Logcat entry.
        t?.printStackTrace()
        logAction("HYDRA CAPILLARY SDK", message)
    }

    private fun logToConsole(message: String, t: Throwable?) {
        // Debug levels 0..4 map to error, warn, info, debug and verbose; other levels log nothing
        with(HydraAPI.debugLevel) {
            when (this) {
                0 -> logData(message, t, Log::e)
                1 -> logData(message, t, Log::w)
                2 -> logData(message, t, Log::i)
                3 -> logData(message, t, Log::d)
                4 -> logData(message, t, Log::v)
                else -> {}
            }
        }
    }


}
