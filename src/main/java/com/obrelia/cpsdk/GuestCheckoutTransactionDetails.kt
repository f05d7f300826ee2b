/*
 * Holds a guest checkout transaction as string fields that Gson maps to and from JSON under the
 * keys named in each @SerializedName.
 */
package com.obrelia.cpsdk

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null except billingDetails, which starts as a new BillingDetails, so a
 * no-argument instance already carries a nested billing object.
 */
data class GuestCheckoutTransactionDetails(
    @SerializedName("amount")
    var amount: String? = null,
    @SerializedName("recurringPayment")
    var recurringPayment: String? = null,
    @SerializedName("creditDebitIndicator")
    var creditDebitIndicator: String? = null,
    @SerializedName("merchantTransactionId")
    var merchantTransactionId: String? = null,
    @SerializedName("currencyCode")
    var currencyCode: String? = null,
    @SerializedName("dateofBirth")
    var dateofBirth: String? = null,
    @SerializedName("productCode")
    var productCode: String? = null,
    @SerializedName("billingDetails")
    var billingDetails: BillingDetails? = BillingDetails()
)
