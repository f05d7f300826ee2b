package com.telverix.hydra.android.sdk.network

/**
 * Authorization model that encapsulates basic authorization info including access token, scope, token type and expiry
 * */
data class Authorization(
        var accessToken: String,
        var scope: String,
        var tokenType: String,
        var expiresIn: Int
)
