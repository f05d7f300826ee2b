/*
 * Bridges a network result to cpsdk.handler: both outcomes post a runnable that passes the same
 * workflow to onSuccess, and the response body is never read.
 */
package com.obrelia.cpsdk.external

import com.obrelia.util.network.NetworkCallback
import com.obrelia.util.network.NetworkException
import com.obrelia.util.network.NetworkResult

class AuthorizePaymentNetworkCallback(private val workflow: Workflow, private val cpsdk: CPSDK, private val configurationCallback: ConfigurationCallback<Workflow>) : NetworkCallback<Any?> {

    override fun error(networkException: NetworkException) {
        // The workflow is still delivered; the failure travels with it as preLaunchError.
        workflow.workFlowPreLaunchError = networkException
        // The field is assigned before posting, so the workflow already carries the error when the
        // runnable runs.
        cpsdk.handler.post(AuthorizePaymentErrorCallbackRunnable(configurationCallback, workflow))
    }

    override fun success(networkResult: NetworkResult<Any?>) {
        cpsdk.handler.post(AuthorizePaymentSuccessCallbackRunnable(configurationCallback, workflow))
    }

}
