package com.obrelia.cpsdk

/**
 * Billing name and state of a guest checkout; every field may be filled in later.
 */
data class BillingDetails(
    var firstName: String? = null,
    var lastName: String? = null,
    var state: String? = null
)
