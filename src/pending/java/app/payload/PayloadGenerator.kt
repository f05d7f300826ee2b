/*
 * Builds a Payload from version, device and user details plus a hash from the SessionGenerator,
 * tagging the platform as android. On success the payload is logged and passed to the optional
 * callback. If building it throws, the callback gets the error message, and a payload with an
 * empty hash is returned instead, so callers still receive a Payload.
 */
package app.payload

import session.SessionGenerator
import app.logging.AppLog
import com.garsatia.core.callback.GarsatiaCallback
import com.garsatia.core.model.Payload
import com.garsatia.core.model.GarsatiaError
import java.security.NoSuchAlgorithmException

internal class PayloadGenerator(
    private val sessionGenerator: SessionGenerator
) : PayloadFactory {

    companion object {

        /**
         * Falls back to a fixed tag when the class has no canonical name.
         */
        private val LOG_TAG =
            PayloadGenerator::class.java.canonicalName
                ?: "CoM4"
    }

    override fun createPayload(
        libVer: String,
        appVer: String,
        deviceId: String,
        userId: String?,
        orderId: String?,
        callback: GarsatiaCallback?
    ): Payload =
        try {
            Payload(
                libVer,
                appVer,
                deviceId,
                "android",
                computeHash(),
                userId,
                orderId
            ).also {
                AppLog.instance.debug(LOG_TAG, "Created payload = $it")
                callback?.success(it)
            }
        } catch (ex: Exception) {
            callback?.failure(GarsatiaError(ex.message))
            Payload(
                libVer,
                appVer,
                deviceId,
                "android",
                "",
                userId,
                orderId
            )
        }

    @Throws(NoSuchAlgorithmException::class)
    override fun computeHash(): String =
        sessionGenerator.computeHash()
}
