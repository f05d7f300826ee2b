package com.obrelia.cpsdk

/**
 * Data class for Configuration values.
 */
data class ACHConfigurationInternal(
    val apiKey: String,
    val apiSecret: String,
    val subscriberId: String,
    val token: String

)
