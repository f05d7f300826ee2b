package com.garsatia.core.callback

import com.garsatia.core.model.GarsatiaError

/**
 * A callback that must handle success; failures are ignored.
 */
abstract class GarsatiaSuccessCallback<T> : GarsatiaCallback<T?> {
    abstract override fun success(result: T?)

    override fun failure(error: GarsatiaError) {}
}
