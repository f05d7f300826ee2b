/*
 * Supplies Dispatchers.IO for blocking work; open, so a subclass can override io.
 */
package com.garsatia.core.util.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

open class CoroutineContextProvider : BaseCoroutineContext {
    override val io: CoroutineContext = Dispatchers.IO
}
