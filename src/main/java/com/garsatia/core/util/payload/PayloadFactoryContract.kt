/*
 * Builds a Payload from the library version, device id and customer ids, with an optional
 * callback, and makes random session strings.
 */
package com.garsatia.core.util.payload

import com.garsatia.core.callback.GarsatiaCallback
import com.garsatia.core.model.Payload

interface PayloadFactoryContract {
    fun generatePayload(
        libVer: String,
        deviceId: String,
        customerId: String?,
        tempCustomerId: String?,
        callback: GarsatiaCallback<Payload>? = null
    ): Payload

    fun generateRandomSession(): String
}
