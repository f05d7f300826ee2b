package com.pridalia.cpservicelog.model

import com.google.gson.annotations.SerializedName

/**
 * @see [CustomerModel] Customer details
 */
data class CustomerModel(
        /**
         * @see [fdCustomerID] Customer id
         */
        @SerializedName("fdCustomerID") var fdCustomerID: String? = "",
)
