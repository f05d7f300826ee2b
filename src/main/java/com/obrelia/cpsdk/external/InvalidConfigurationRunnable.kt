/*
 * Generic over the workflow subtype T, it reports PAGE_JSON_MISMATCH through onError with that
 * code's own error JSON, with no exception or connectivity check.
 */
package com.obrelia.cpsdk.external

import com.obrelia.cpsdk.CPSDKErrorCode
import com.obrelia.cpsdk.getErrorJson

class InvalidConfigurationRunnable<T : Workflow>(private val configurationCallback: ConfigurationCallback<T>) : Runnable {

    override fun run() {
        configurationCallback.onError(CPSDKError(CPSDKErrorCode.PAGE_JSON_MISMATCH, CPSDKErrorCode.PAGE_JSON_MISMATCH.getErrorJson()))
    }

}
