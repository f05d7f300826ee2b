package com.obrelia.cpsdk.external

import com.obrelia.util.utils.FDLogger
import com.pridalia.cpservicelog.CPServiceLogger

/**
 * Sends the errors FDLogger reports to the SDK's service event log.
 */
internal class CpsdkReporter : FDLogger.Reporter {
    override fun report(throwable: Throwable) {
        CPServiceLogger.e(throwable.toString(), throwable.message, "CPSDK")
    }
}
