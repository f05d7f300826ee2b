package com.obrelia.cpsdk.external

/**
 * Receives the outcome of a CPSDK workflow call: the [Workflow] ready to start, or the error.
 */
interface ConfigurationCallback<in T : Workflow> {
    fun onSuccess(workflow: T)
    fun onError(error: CPSDKError)
}
