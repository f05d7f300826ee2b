/*
 * Mutable holder pairing an optional adapter with an optional session identifier.
 */
package com.obrelia.cpsdk

data class PaymentAggregator(
    var adapter: String? = null,
    var allDataSessionID: String? = null)
