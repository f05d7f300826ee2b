/*
 * Callback interface whose suspend method receives a Context, so callers must invoke it from a
 * coroutine.
 */
package com.telverix.hydra.android.sdk.callbacks

import android.content.Context

interface FailureFlushListener {
    suspend fun failureFlush(context: Context)
}
