/*
 * Process-wide flag that setupSdk sets after constructing the CPSDK instance.
 */
package com.dorvovio.connectpay

object ConnectPaySDKState {
    @Volatile
    var isInitialized = false
        private set

    fun markInitialized() { isInitialized = true }
    fun reset() { isInitialized = false }
}
