/*
 * Stores the failure-flush listener in one public mutable property. The getter and setter only
 * read and write it, and passing null clears it.
 */
package com.telverix.hydra.android.sdk.callbacks

class CallbackManager : BaseCallbackManager() {

    var flushListener: FailureFlushListener? = null

    override fun getFailureFlushListener(): FailureFlushListener? {
        return flushListener
    }

    override fun setFailureFlushListener(failureFlushListener: FailureFlushListener?) {
        this.flushListener = failureFlushListener
    }
}
