/*
 * Each check returns a Result instead of throwing. isError is true, with a message, when the
 * string is null, empty or whitespace; otherwise it is false with no message.
 */
package com.telverix.hydra.android.sdk.utils

/**
 * Checks HydraAPI makes before handing a call on.
 */
internal object Validations {

    class Result(val isError: Boolean, val message: String? = null)

    fun isValidCUID(cuid: String?): Result =
        if (cuid.isNullOrBlank()) Result(true, "Invalid cuid: it must not be empty") else Result(false)

    fun isValidEventName(eventName: String?): Result =
        if (eventName.isNullOrBlank()) Result(true, "Invalid event name: it must not be empty") else Result(false)
}
