/*
 * Runnable that, when run, reports PAGE_JSON_MISMATCH to the ACHPurchase configuration callback,
 * using that code's error JSON as the message. It holds no cause, so every run reports the same
 * error.
 */
package com.obrelia.cpsdk.external

import com.obrelia.cpsdk.CPSDKErrorCode
import com.obrelia.cpsdk.getErrorJson

internal class PurchasePaymentLoadConfigurationError (
        private val configurationCallback: ConfigurationCallback<ACHPurchase>
): Runnable {
    override fun run() = configurationCallback.onError(
            CPSDKError(
                    CPSDKErrorCode.PAGE_JSON_MISMATCH,
                    CPSDKErrorCode.PAGE_JSON_MISMATCH.getErrorJson()
            )
    )
}
