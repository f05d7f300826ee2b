/*
 * Holds token and public key details; only publicKeyRequired is non-null, defaulting to false,
 * while other fields default to null.
 */
package com.obrelia.cpsdk

data class Security(var tokenID: String? = null,
                    var publicKey: String? = null,
                    var expiresInSeconds: String? = null,
                    var issuedOn: String? = null,
                    var algorithm: String? = null,
                    var status: String? = null,
                    var publicKeyRequired: Boolean = false,
                    var generateAccessToken: Boolean? = null)
