/*
 * Groups an access id and a call type, both optional strings.
 */
package com.obrelia.sdk.model

data class PWMB(
    val accessId: String?,
    val callType: String?
)
