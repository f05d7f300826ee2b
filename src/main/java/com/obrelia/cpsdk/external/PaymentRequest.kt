/*
 * Holds a payment request's fields as nullable strings, with no validation or parsing.
 */
package com.obrelia.cpsdk.external

data class PaymentRequest(
    val amount: String?,
    val creditDebitIndicator: String?,
    val currencyCode: String?,
    val merchantTransactionId: String?,
    val recurringPayment: String?,
    val type: String?,
    val subscriberID: String?,
    val splitShipmentFlag: String?,
    val productCode: String?
)
