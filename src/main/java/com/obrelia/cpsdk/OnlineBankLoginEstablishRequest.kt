package com.obrelia.cpsdk

import com.google.gson.JsonArray

/**
 * Has no defaults, so callers must pass all three values; only aggregator may be null.
 */
data class OnlineBankLoginEstablishRequest(
    var account: JsonArray,
    var aggregator: Aggregator?,
    var customer: Customer
)
