/*
 * Holds guest checkout user identification values as nullable strings that Gson serializes under
 * the keys given in each @SerializedName.
 */
package com.obrelia.cpsdk

import com.google.gson.annotations.SerializedName

/**
 * All six fields default to null, so the no-argument constructor builds an empty instance and
 * callers set only what they have.
 */
data class GuestCheckoutUserIdentificationDetails(
    @SerializedName("manualID")
    var manualID: String? = null,
    @SerializedName("checkType")
    var checkType: String? = null,
    @SerializedName("accountBalance")
    var accountBalance: String? = null,
    @SerializedName("accountType")
    var accountType: String? = null,
    @SerializedName("manualCheckNumber")
    var manualCheckNumber: String? = null,
    @SerializedName("supplementalId")
    var supplementalId: String? = null
)
