package com.garsatia.core.callback

import com.garsatia.core.model.GarsatiaError

/**
 * Result of an SDK call: [success] with its value or [failure] with the error.
 */
interface GarsatiaCallback<in T> {
    fun success(result: T)

    fun failure(error: GarsatiaError)
}
