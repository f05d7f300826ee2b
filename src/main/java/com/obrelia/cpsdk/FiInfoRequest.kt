/*
 * Groups an optional aggregator and raw JSON accounts with a required customer.
 */
package com.obrelia.cpsdk

import com.google.gson.JsonArray

data class FiInfoRequest(
    var aggregator: Aggregator? = null,
    var account: JsonArray? = null,
    var customer: Customer
)
