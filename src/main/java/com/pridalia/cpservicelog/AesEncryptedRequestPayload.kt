/*
 * Carries three nullable string components of a request payload.
 */
package com.pridalia.cpservicelog

data class AesEncryptedRequestPayload(
    val componentX: String?,
    val componentY: String?,
    val componentDelta: String?,
)
