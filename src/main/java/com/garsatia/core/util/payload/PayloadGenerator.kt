/*
 * Builds a Payload from the caller's library version, device and customer IDs, marking the source
 * as android and drawing a fresh session ID from the injected session factory. The payload is both
 * returned and reported to the optional callback. On failure, the callback receives the exception
 * message and an empty default Payload is returned.
 */
package com.garsatia.core.util.payload

import com.garsatia.core.callback.GarsatiaCallback
import com.garsatia.core.model.Payload
import com.garsatia.core.model.GarsatiaError
import com.garsatia.core.util.logging.LogWrapper
import com.garsatia.core.util.session.SessionFactoryContract
import javax.inject.Inject

class PayloadGenerator
@Inject
constructor
(private val sessionGenerator: SessionFactoryContract): PayloadFactoryContract {

    companion object {
        /**
         * canonicalName can be null, so a fixed name keeps the tag non-null.
         */
        private val TAG = PayloadGenerator::class.java.canonicalName ?: "PayloadGenerator"
    }

    override fun generatePayload(
            libVer: String,
            deviceId: String,
            customerId: String?,
        tempCustomerId: String?,
            callback: GarsatiaCallback<Payload>?): Payload {

        var payload: Payload

        try {
            payload = Payload(
                    libVer= libVer,
                    deviceId = deviceId,
                    sessionId =generateRandomSession(),
                    source = "android",
                    customerId = customerId,
                    tempCustomerId = tempCustomerId
            )
            LogWrapper.d(TAG,"Created payload = $payload")
            // Because success runs inside the try, an exception thrown by the callback also
            // triggers failure and the empty Payload.
            callback?.success(payload)

        } catch (ex: Exception) {
            callback?.failure(GarsatiaError(ex.message))
            payload = Payload()
        }
        return payload
    }

    /**
     * Generates a random session ID.
     *
     */
    override fun generateRandomSession(): String{
        return sessionGenerator.generateSession()
    }
}
