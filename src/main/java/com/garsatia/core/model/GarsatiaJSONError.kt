package com.garsatia.core.model

import kotlinx.serialization.Serializable

/**
 * Error body the server answers with; status is the HTTP status it stands for.
 */
@Serializable
data class GarsatiaJSONError(
    val status: Int,
    val message: String,
    val timestamp: Long = 0L
)
