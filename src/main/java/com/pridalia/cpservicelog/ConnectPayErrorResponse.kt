/*
 * Maps an error body into a NetworkException whose first argument is always true.
 */
package com.pridalia.cpservicelog

import com.obrelia.util.network.ErrorResponse
import com.obrelia.util.network.NetworkException

data class ConnectPayErrorResponse(
    val code: String?,
    val message: String?,
    val transactionStatusDescription: String?,
    var transactionStatus: String?,
    var transactionStatusCode: String?,
    var responseVerbiage: String?,
    var referenceTransactionID: String?,
    var errorDetails: Array<ErrorDetails>?
) : ErrorResponse {
    // Prefers the first error detail, falling back to the top-level code and message.
    override fun getNetworkException(): NetworkException {
        val details = errorDetails?.firstOrNull()
        // If errorDetails is null or empty, code and message are used, and a missing one becomes
        // "". If a detail has a null errorCode, the top-level code is used with the detail's
        // toString.
        return NetworkException(
            true,
            details?.errorCode?.toString() ?: code ?: "",
            (details?.toString() ?: message ?: "")
        )
    }
}
