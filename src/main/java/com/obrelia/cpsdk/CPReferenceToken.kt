package com.obrelia.cpsdk

/**
 * @constructor CPReferenceToken object.
 * @property tokenType   - TokenType.CLAIM_CHECK_NONCE [Default Value]
 **/
data class CPReferenceToken(val tokenType: TokenType = TokenType.CLAIM_CHECK_NONCE)
