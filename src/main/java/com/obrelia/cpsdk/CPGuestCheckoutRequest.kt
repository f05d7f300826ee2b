/*
 * Request body for guest checkout, mapped to JSON by Gson; partner and aggregator start as
 * default-constructed objects and account starts as null.
 */
package com.obrelia.cpsdk

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

data class CPGuestCheckoutRequest(
        @SerializedName("partner")
        var partner: Partner? = Partner(),
        @SerializedName("aggregator")
        var aggregator: Aggregator? = Aggregator(),
        @SerializedName("account")
        var account: JsonArray? = null)
