/*
 * Holds the fields of a guest bank-account checkout as strings, presumably for Gson serialization
 * given its annotations. The six non-nullable properties, covering account, routing, online
 * transaction ID and the three phone fields, must be supplied when constructing it, while every
 * other field may be null. Most properties take their own names as JSON keys.
 */
package com.obrelia.cpsdk.external

import com.google.gson.annotations.SerializedName

/**
 * Gson writes the three phone keys literally as flat names like "userPhone[0].number", not as a
 * nested array.
 */
data class GuestCheckoutRequest(
    val amount : String?,
    val creditDebitIndicator: String?,
    val currencyCode : String?,
    val merchantTransactionId : String?,
    val recurringPayment : String?,
    val type : String?,

    val subscriberID : String?,

    val splitShipmentFlag :  String?,
    val productCode : String?,

    /**
     * Required.
     */
    val accountNumber: String,

    val confirmAccountNumber : String?,

    /**
     * Required.
     */
    val routingNumber : String,


    val confirmRoutingNumber: String?,

    /**
     * Required.
     */
    val onlineBankTransactionId: String,

    val connectPayPaymentNumber : String?,
    val corporateAccountFlag : String?,
    val memberSince : String?,
    val firstName: String?,
    val lastName: String?,
    val dateofBirth: String?,
    val manualID: String?,
    val supplementalId: String?,
    val email: String?,
    val ssn : String?,
    val addressLine : String?,
    val addressLine2 : String?,
    val pin : String?,
    val city : String?,
    val state : String?,
    val zip : String?,
    val gender : String?,
    val driverLicenseNumber : String?,
    val driverLicenseState : String?,
    val checkType : String?,
    val additionalCost : String?,
    val language : String?,
    val phone : String?,

    //Required
    @SerializedName("userPhone[0].number")
    val phoneNumber : String,
    @SerializedName("userPhone[0].type")
    val phoneType : String,

    @SerializedName("userPhone[0].primary")
    val phonePrimary : String
)
