package com.garsatia.core.model

import kotlinx.serialization.Serializable

/**
 * One error reported to the server's mobile report endpoint.
 */
@Serializable
data class MobileError(
    val timestamp: Long,
    val code: String,
    val source: String?,
    val message: String?
) {
    constructor(error: GarsatiaJSONError, source: String?) :
        this(error.timestamp, error.status.toString(), source, error.message)
}
