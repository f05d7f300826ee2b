package com.obrelia.cpsdk

import com.google.gson.annotations.SerializedName

/**
 * Url class to hold URL param names and values.
 * @property paramName
 * @property paramVal
 * */
data class Url (
    @SerializedName("ParamName") val paramName: String,
    @SerializedName("ParamVal") val paramVal : String)
