package com.telverix.hydra.android.sdk.utils

/**
 * SDK settings. BASE_URL and publicKey point at Hydra's server on this machine (the stand-in in
 * stubs/servers listens on 127.0.0.1:8732); a config that gives its own baseURL and sslPublicKey
 * replaces both.
 */
object Constants {
    const val MAXIMUM_LIST_SIZE = 100
    const val BASE_URL = "https://127.0.0.1:8732/"

    /** Base64 SHA-256 of the server certificate's public key, as SSLPinValidator compares it. */
    val publicKey: String = "kkiLhAWpoqqIM2wplagilwLEapjyrG41U8rJIQvBO98="

    /** Connect and read timeout in milliseconds. */
    val connectionTimeOut: Int = 30000
}

/**
 * Reads the settings held by [Constants].
 */
class ConstantsAccessor(val constants: Constants)
