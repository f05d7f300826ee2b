/*
 * Holds an org id and API key pair, and either may be null.
 */
package com.obrelia.sdk.model

data class Threatmetrix(
    val orgId: String?,
    val apiKey: String?
)
