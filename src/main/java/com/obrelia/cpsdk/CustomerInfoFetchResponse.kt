/*
 * Holds the result of a customer data fetch: status fields, any error details, the customer and
 * their accounts, each property nullable and reassignable.
 */
package com.obrelia.cpsdk

data class CustomerInfoFetchResponse(var transactionStatus: String?,
                                     var transactionStatusCode: Int?,
                                     var referenceTransactionID: String?,
                                     var transactionStatusDescription: String?,
                                     var errorDetails: List<ErrorDetails>?,
                                     var customer: Customer?,
                                     var account: List<AccountWithDetails>?)
