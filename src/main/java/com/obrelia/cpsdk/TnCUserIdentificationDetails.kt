/*
 * Holds nullable account type, check type, routing number and account number strings.
 */
package com.obrelia.cpsdk

data class TnCUserIdentificationDetails (
        val accountType: String?,
        val checkType: String?,
        val routingNumber: String?,
        val accountNumber: String?
)
