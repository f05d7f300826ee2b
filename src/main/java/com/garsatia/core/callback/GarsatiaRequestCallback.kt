package com.garsatia.core.callback

import com.garsatia.core.model.GarsatiaError

/**
 * Outcome of a request sent to the server.
 */
interface GarsatiaRequestCallback {
    fun success()

    fun failure(error: GarsatiaError)
}
