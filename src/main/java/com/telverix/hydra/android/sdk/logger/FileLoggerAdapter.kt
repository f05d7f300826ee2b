/*
 * Implements HydraLogger with an empty log body, so calls return without output.
 */
package com.telverix.hydra.android.sdk.logger

import com.telverix.hydra.android.sdk.utils.LogType

class FileLoggerAdapter : HydraLogger {
    override fun log(message: String, logLevel: LogType, t: Throwable?) {

    }

}
