/*
 * Contract for reading and replacing a single optional failure-flush listener.
 */
package com.telverix.hydra.android.sdk.callbacks

abstract class BaseCallbackManager {
    abstract fun getFailureFlushListener(): FailureFlushListener?
    abstract fun setFailureFlushListener(failureFlushListener: FailureFlushListener?)
}
