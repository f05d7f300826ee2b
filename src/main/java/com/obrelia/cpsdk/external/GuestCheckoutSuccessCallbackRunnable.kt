/*
 * Calls onSuccess with the typed workflow; CustomerInfoCallback posts it when the call succeeds.
 */
package com.obrelia.cpsdk.external

class GuestCheckoutSuccessCallbackRunnable<T : Workflow>(private val configurationCallback: ConfigurationCallback<T>, private val workflow: T) : Runnable {

    override fun run() {
        configurationCallback.onSuccess(workflow)
    }
}
