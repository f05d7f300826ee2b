package com.garsatia.core.util.coroutines

import kotlin.coroutines.CoroutineContext

interface BaseCoroutineContext {
    /** Where network, database and other blocking work runs. */
    val io: CoroutineContext
}
