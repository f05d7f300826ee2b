/*
 * Reports PAGE_JSON_MISMATCH through onError with that code's own error JSON, with no exception
 * and no connectivity check.
 */
package com.obrelia.cpsdk.external

import com.obrelia.cpsdk.CPSDKErrorCode
import com.obrelia.cpsdk.getErrorJson

class AuthorizePaymentPageMismatchRunnable(private val configurationCallback: ConfigurationCallback<Workflow>) : Runnable {

    override fun run() {
        configurationCallback.onError(CPSDKError(CPSDKErrorCode.PAGE_JSON_MISMATCH, CPSDKErrorCode.PAGE_JSON_MISMATCH.getErrorJson()))
    }

}
