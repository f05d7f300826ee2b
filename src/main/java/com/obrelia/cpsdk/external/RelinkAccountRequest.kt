package com.obrelia.cpsdk.external

/**
 * Values prefilled into the relink screens.
 */
data class RelinkAccountRequest(
    val fdAccountID: String? = null,
    val merchantTransactionId: String? = null
)
