/*
 * Lists token types; CLAIM_CHECK_NONCE is the only one defined.
 */
package com.obrelia.cpsdk.external

enum class TokenType {
    CLAIM_CHECK_NONCE
}
