/*
 * Event body for the server. The five body vars are left out of equals(), hashCode() and copy(),
 * so each copy starts them at null.
 */
package com.garsatia.core.model

import kotlinx.serialization.Serializable

/**
 * One event (or fingerprint) as sent to the server.
 */
@Serializable
data class Payload(
    val libVer: String? = null,
    val deviceId: String? = null,
    val sessionId: String? = null,
    val source: String? = null,
    val customerId: String? = null,
    val tempCustomerId: String? = null
) {
    var eventType: String? = null
    var eventData: EventData? = null
    var orderId: String? = null
    var eventMeta: EventMeta? = null
    var android: Fingerprint? = null
}
