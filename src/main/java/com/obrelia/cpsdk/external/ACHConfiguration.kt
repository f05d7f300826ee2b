package com.obrelia.cpsdk.external

/**
 * The merchant's ACH account settings, handed to [CPSDK] at construction.
 */
data class ACHConfiguration(
    val clientId: String,
    val communityId: String? = null,
    val reportingGroupId: String? = null,
    val merchantServicesToken: String? = null
)
