/*
 * Holds header name strings for the API key, client token, bearer authorization, nonce, timestamp,
 * token, HMAC and the crypto compatibility mode.
 */
package com.pridalia.cpservicelog

object Header {
    const val API_KEY: String = "Api-Key"
    const val CLIENT_TOKEN: String = "Client-Token"
    const val AUTHORIZATION: String = "Authorization"
    const val BEARER: String = "Bearer"
    const val NONCE: String = "nonce"
    const val TIMESTAMP: String = "Timestamp"
    const val TOKEN: String = "token"
    const val HMAC: String = "HMAC"
    const val CRYPTO_VERSION: String = "compatibilityMode"

}
