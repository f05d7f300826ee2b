/*
 * Mutable holder whose two fields default to null, so it can start empty and be filled later.
 */
package com.obrelia.cpsdk

data class TokenRequest(
        var account: List<SessionAccount>? = null,
        var security: Security? = null
)
