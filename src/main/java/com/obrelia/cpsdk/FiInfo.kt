/*
 * Holds one FiInfo record for Gson: each @SerializedName fixes the JSON key, so properties can be
 * renamed without changing the keys read.
 */
package com.obrelia.cpsdk

import com.google.gson.annotations.SerializedName

data class FiInfo(
        @SerializedName("FIID")
        val fiid: String,
        @SerializedName("FIName")
        val finame: String,
        @SerializedName("FIHarvestStatus")
        val fiharvestStatus: String,
        @SerializedName("CurrentStatus")
        val currentStatus: String,
        @SerializedName("SdkAction")
        val sdkAction: String,
        @SerializedName("URL")
        val url: List<Url>)
