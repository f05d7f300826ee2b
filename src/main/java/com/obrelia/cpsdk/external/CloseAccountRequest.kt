package com.obrelia.cpsdk.external

/**
 * Values prefilled into the close account screen.
 */
data class CloseAccountRequest(
    val fdAccountID: String? = null,
    val closeReason: String? = null
)
