/*
 * Calls onSuccess with the typed workflow; CustomerInfoCallback posts it after setting
 * workFlowPreLaunchError.
 */
package com.obrelia.cpsdk.external

class GuestCheckoutErrorCallbackRunnable<T : Workflow>(private val configurationCallback: ConfigurationCallback<T>, private val workflow: T) : Runnable {

    override fun run() {
        configurationCallback.onSuccess(workflow)
    }
}
