/*
 * Defines the logging contract that the console and file adapters implement.
 */
package com.telverix.hydra.android.sdk.logger

import com.telverix.hydra.android.sdk.utils.LogType

interface HydraLogger {
    fun log(message: String, logLevel: LogType, t: Throwable? = null)
}
