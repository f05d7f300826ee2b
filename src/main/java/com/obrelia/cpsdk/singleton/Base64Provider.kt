package com.obrelia.cpsdk.singleton

/**
 * Base64 for the request signatures and the encrypted payloads (built by buildBase64Provider).
 */
interface Base64Provider {
    fun encodeToString(byteArray: ByteArray): String
    fun decode(string: String): ByteArray
}
