package com.pridalia.cpservicelog.model

import com.google.gson.annotations.SerializedName

/**
 * @see [SdkEventModel] Sdk event with customer details
 */
data class SdkEventModel(
        /**
         * @see [sdkEvent] Sdk log details
         */
        @SerializedName("sdkEvent") var sdkEvent: LogModel? = LogModel(),

        /**
         * @see [customer] Customer details
         */
        @SerializedName("customer") var customer: CustomerModel? = CustomerModel()
)
