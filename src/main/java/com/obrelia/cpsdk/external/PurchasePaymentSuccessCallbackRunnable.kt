/*
 * Calls onSuccess with the workflow once; PurchasePaymentNetworkCallback posts it to cpsdk.handler
 * after a successful call.
 */
package com.obrelia.cpsdk.external

class PurchasePaymentSuccessCallbackRunnable(private val configurationCallback: ConfigurationCallback<Workflow>, private val workflow: Workflow) : Runnable {

    override fun run() {
        configurationCallback.onSuccess(workflow)
    }
}
