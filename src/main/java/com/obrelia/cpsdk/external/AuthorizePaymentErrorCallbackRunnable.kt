/*
 * Calls onSuccess with the workflow even on this error path, because the failure rides on
 * workFlowPreLaunchError.
 */
package com.obrelia.cpsdk.external

class AuthorizePaymentErrorCallbackRunnable(private val configurationCallback: ConfigurationCallback<Workflow>, private val workflow: Workflow) : Runnable {

    override fun run() {
        configurationCallback.onSuccess(workflow)
    }
}
