/*
 * Runnable that reports a configuration load failure to the Workflow callback as one of two
 * errors. Offline gives NO_NETWORK_ERROR with that code's error JSON; online gives NETWORK_ERROR
 * with a message derived from the stored NetworkException.
 */
package com.obrelia.cpsdk.external

import com.obrelia.cpsdk.CPSDKErrorCode
import com.obrelia.cpsdk.getErrorJson
import com.obrelia.cpsdk.getSDKErrorMessage
import com.obrelia.util.network.NetworkException

internal class StreamLinedEnrollmentLoadConfigurationError(
        private val cpsdk: CPSDK,
        private val configurationCallback: ConfigurationCallback<Workflow>,
        private val networkException: NetworkException
): Runnable {
    override fun run() {
        // Connectivity is checked when run rather than when the exception arose, so the
        // exception's message is used only while online.
        if (!cpsdk.cpApiClient.hasInternetConnectivity()) {
            configurationCallback.onError(CPSDKError(CPSDKErrorCode.NO_NETWORK_ERROR, CPSDKErrorCode.NO_NETWORK_ERROR.getErrorJson()))
        } else {
            configurationCallback.onError(CPSDKError(CPSDKErrorCode.NETWORK_ERROR, getSDKErrorMessage(networkException)))
        }
    }
}
