package com.obrelia.cpsdk

import com.google.gson.annotations.SerializedName

/**
 * The session id an AllData bank login gave, sent back with later requests of the same flow.
 */
data class AllDataSessionId(
    @SerializedName("allDataSessionID")
    var allDataSessionId: String? = null
)
