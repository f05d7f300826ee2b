package com.obrelia.cpsdk

import com.google.gson.annotations.SerializedName

/**
 * The bank-login aggregator a request goes through: its adapter name ("PWMB" or "ALL_DATA") and
 * what that adapter returned earlier (PWMB data, an AllData session, a transaction id).
 */
data class Aggregator(
    @SerializedName("adapter")
    var name: String? = null,
    var pwmb: PWMB? = null,
    @SerializedName("allDataSession")
    var allDataSessionId: AllDataSessionId? = null,
    @SerializedName("aggregatorTransactionID")
    var aggregatorTransactionId: String? = null,
    var allDataCP: Boolean? = null
)
