/*
 * For a workflow subtype T, turns either outcome of a CPSDKResponse call into a post on
 * cpsdk.handler that passes the same workflow to onSuccess; the response content is never read.
 */
package com.obrelia.cpsdk.external

import com.obrelia.util.network.NetworkCallback
import com.obrelia.util.network.NetworkException
import com.obrelia.util.network.NetworkResult
import com.obrelia.cpsdk.CPSDKResponse

class CustomerInfoCallback<T : Workflow>(private val workflow: T, private val cpsdk: CPSDK, private val configurationCallback: ConfigurationCallback<T>) : NetworkCallback<CPSDKResponse> {

    override fun error(networkException: NetworkException) {
        // The workflow is still delivered; the failure travels with it as preLaunchError.
        workflow.workFlowPreLaunchError = networkException
        // Posted only after the field is set, so the callback sees the error on the workflow.
        cpsdk.handler.post(GuestCheckoutErrorCallbackRunnable(configurationCallback, workflow))
    }

    override fun success(networkResult: NetworkResult<CPSDKResponse>) {
        cpsdk.handler.post(GuestCheckoutSuccessCallbackRunnable(configurationCallback, workflow))
    }

}
