/*
 * Pairs a TransactionDetails value with TnCUserIdentificationDetails in one immutable record.
 */
package com.obrelia.cpsdk

data class TnCAccount(
        val transactionDetails: TransactionDetails,
        val userIdentificationDetails: TnCUserIdentificationDetails
)
