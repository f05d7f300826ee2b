package com.garsatia.core.callback

import com.garsatia.core.model.GarsatiaError

/**
 * A callback that must handle failures; success is optional.
 */
abstract class GarsatiaFailureCallback<T> : GarsatiaCallback<T> {
    override fun success(result: T) {}

    abstract override fun failure(error: GarsatiaError)
}
