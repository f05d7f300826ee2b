/*
 * Holds the transaction status fields, a customer and a FiInfo list.
 */
package com.obrelia.cpsdk

import com.google.gson.annotations.SerializedName

data class GetFiInfoResponse(

    val transactionStatus: String,
    val transactionStatusCode: Int,
    @SerializedName("referenceTransactionID")
    val referenceTransactionId: String,
    val transactionStatusDescription: String,
    val customer: Customer,
    val fiInfo: List<FiInfo>


)
