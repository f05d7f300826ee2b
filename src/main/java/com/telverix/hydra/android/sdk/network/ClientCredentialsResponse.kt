/*
 * Holds the client id and secret that performAuthorization takes.
 */
package com.telverix.hydra.android.sdk.network

data class ClientCredentialsResponse(
    var clientId: String,
    var clientSecret: String
)
