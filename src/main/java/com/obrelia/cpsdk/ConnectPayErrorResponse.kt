/*
 * Holds an error reply's fields and converts them into a NetworkException.
 */
package com.obrelia.cpsdk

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

    override fun getNetworkException(): NetworkException {
        // The first error detail takes precedence; if it or its field is absent, code or message
        // is used, else an empty string.
        val errorDetail = errorDetails?.getOrNull(0)

        return NetworkException(true,
            errorDetail?.errorCode?.toString() ?: code ?: "",
            errorDetail?.toString() ?: message ?: "")
    }
}
