package com.obrelia.cpsdk.external

/**
 * Values prefilled into the account validation and manual deposit screens.
 */
data class AccountValidationRequest(
    val fdAccountID: String? = null,
    val accountNumber: String? = null,
    val routingNumber: String? = null
)
