package com.telverix.hydra.android.sdk.interfaces

/**
 * Interface to get the result of authentication
 */
interface AuthCallback {
    /**
     * Both methods suspend, so they can only be called from a coroutine.
     */
    suspend fun notifySuccess()
    suspend fun notifyError()
}
