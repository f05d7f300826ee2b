package com.obrelia.cpsdk

/**
 * Decrypted answer of the bank-login establish call: its status, the PWMB details or the
 * aggregator's session data (e.g. {"allDataSessionID": "..."}).
 */
data class BankLoginResponse(
    val transactionStatus: String? = null,
    val teleCheckDetails: TeleCheckDetails? = null,
    val aggregator: Map<String, Any?>? = null
)
