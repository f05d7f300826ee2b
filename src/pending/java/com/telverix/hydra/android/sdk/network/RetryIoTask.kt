package com.telverix.hydra.android.sdk.network

import kotlinx.coroutines.CoroutineScope

/**
 *  Runs the call through doBackgroundTask.
 *  @param requestType : request type flag handed on to doBackgroundTask.
 *  @param block : The call that needs to be executed.
 */
internal suspend fun <T> CoroutineControlledHelper<T>.retryIoTask(
    requestType: Boolean,
    block: (CoroutineScope.() -> com.telverix.hydra.android.sdk.network.HttpResponse<T>)
): com.telverix.hydra.android.sdk.network.HttpResponse<T> =
   doBackgroundTask(requestType, block)
