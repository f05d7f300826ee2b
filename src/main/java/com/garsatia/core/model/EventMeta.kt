/*
 * Metadata attached to a Payload; only trackingSource and ts are non-null.
 */
package com.garsatia.core.model

import kotlinx.serialization.Serializable

@Serializable
data class EventMeta(
    val trackingSource: String,
    val deviceId: String?,
    val sessionId: String?,
    val pageTitle: String?,
    val ts: Long
)
