/*
 * Mutable holder for token key, expiry and transaction status data.
 */
package com.obrelia.cpsdk

/**
 * Every parameter has a default, so it builds with no arguments, leaving both Long fields at 0 and
 * the rest null.
 */
data class TokenResponse(
    var tokenId: String? = null,
    var publicKey: String? = null,
    var algorithm: String? = null,
    var issuedOn: Long = 0,
    var expiresInSeconds: Long = 0,
    var status: String? = null,
    var transactionStatusDescription: String? = null,
    var security: Security? = null,
    var transactionStatus: String? = null,
    var transactionStatusCode: String? = null,
    var referenceTransactionID: String? = null
 )
