/*
 * Immutable request body for online-bank login validation, built for Gson, where every optional
 * string field defaults to null so callers set only what they need. Unannotated properties use
 * their own names as JSON keys.
 */
package com.obrelia.cpsdk

import com.google.gson.annotations.SerializedName

data class OnlineBankLoginValidateRequest(
    val callType : String? = null,
    val requestSignature : String? = null,
    val transactionType : String? = null,
    val merchantReference : String? = null,
    val status : String? = null,
    val returnUrl : String? = null,
    val panel : String? = null,
    @SerializedName("request_type")
    val requestType : String? = null,
    @SerializedName("online_bank_transaction_id")
    val onlineBankTransactionId : String? = null,
    @SerializedName("payment.paymentType")
   val paymentType : String? = null,
    @SerializedName("payment.paymentProvider.type")
    val paymentProviderType : String? = null,
    @SerializedName("payment.account.verified")
    val paymentAccountVerified : String? = null
){}
