/*
 * Sends a failed network call to configurationCallback as one onError, using connectivity checked
 * at run time to pick NO_NETWORK_ERROR or NETWORK_ERROR.
 */
package com.obrelia.cpsdk.external

import com.obrelia.cpsdk.CPSDKErrorCode
import com.obrelia.cpsdk.getErrorJson
import com.obrelia.cpsdk.getSDKErrorMessage
import com.obrelia.util.network.NetworkException

class GuestCheckoutErrorRunnable(private val cpsdk: CPSDK,
                                 private val configurationCallback: ConfigurationCallback<Workflow>,
                                 private val networkException: NetworkException) : Runnable {

    override fun run() {
        // Offline wins over the exception: the code's fixed JSON is sent, networkException is
        // ignored, and the return stops a second onError.
        if (!cpsdk.cpApiClient.hasInternetConnectivity()) {
            configurationCallback.onError(CPSDKError(CPSDKErrorCode.NO_NETWORK_ERROR, CPSDKErrorCode.NO_NETWORK_ERROR.getErrorJson()))
            return
        }

        configurationCallback.onError(CPSDKError(CPSDKErrorCode.NETWORK_ERROR, getSDKErrorMessage(networkException)))
    }

}
