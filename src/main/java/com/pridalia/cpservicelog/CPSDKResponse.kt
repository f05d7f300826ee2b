/*
 * Holds two read-only components and six mutable fields, all nullable; data-class equality
 * compares all eight.
 */
package com.pridalia.cpservicelog

data class CPSDKResponse(
    val componentDelta: String?,
    val componentFallBack: String?,
    var transactionStatus: String?,
    var transactionStatusCode: Int?,
    var referenceTransactionID: String?,
    var transactionStatusDescription: String?,
    var responseVerbiage: String?,
    var nonce: String?,

    )
