package com.obrelia.cpsdk

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * @constructor CPSDKResponse object.
 * @property componentDelta              - On the event editEnabled or editDisabled this would return the updated component details that was toggled.
 * @property componentFallBack           - On the event cancel, this would return the disabled components that was there in the mounting flow before mounting the payment page.
 * @property transactionStatus           - Outcome of the transaction [onSubmit payment-status]
 * @property transactionStatusCode       - Transaction status code as processed by Host [onSubmit payment-status]
 * @property referenceTransactionID      - This is the reference Transaction ID for dispute purpose, [onSubmit payment-status]
 * @property transactionStatusDescription - Description of the transaction status [onSubmit payment-status]
 * @property responseVerbiage            - Error Details message [onSubmit payment-status]
 * @property nonce                       - Nonce for CLAIM CHECK Flow [onSubmit payment-status]
 * @property teleCheckDetails            - TeleCheck PG Details [onSubmit payment-status]
 * @property customer                    - Optional customer details [onSubmit payment-status]
 * @property retryPayment                - Indicates that allows to retry the payments [onSubmit payment-status]
 * @property merchantTransactionId       - pass the merchant transaction id for retry payment   [onSubmit payment-status]
 * @property errorDetails                - Error Details list [onSubmit payment-status]
 **/

@Parcelize
data class CPSDKResponse(
    val componentDelta: String?,
    val componentFallBack: String?,
    var transactionStatus: String?,
    var transactionStatusCode: Int?,
    var referenceTransactionID: String?,
    var transactionStatusDescription: String?,
    var responseVerbiage: String?,
    var nonce: String?,
    var teleCheckDetails: TeleCheckDetails?,
    var customer: Customer?,
    var retryPayment: Boolean?,
    var merchantTransactionId: String?,
    var errorDetails: List<ErrorDetails?>?
) : Parcelable
