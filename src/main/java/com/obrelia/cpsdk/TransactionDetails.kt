package com.obrelia.cpsdk

/**
 * Transaction details.
 * @param amount Payment amount
 * @param billingDetails Billing details
 * @param dateTime Date and time
 * @param recurringPayment Recurring payment
 * @property amount
 */
data class TransactionDetails(
    val amount: String?,
    val billingDetails: TnCBillingDetails?,
    val dateTime: String?,
    val recurringPayment: String?
)
