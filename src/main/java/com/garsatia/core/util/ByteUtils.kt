/*
 * Byte and string helpers: SecureRandom byte generation, uppercase hex encoding, SHA-256 hashing
 * behind prefixed identifiers, and masking of input text.
 */
package com.garsatia.core.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Locale

object ByteUtils {
    @Throws(NoSuchAlgorithmException::class)
    fun getSomeBytes(size: Int): ByteArray {
        val random = SecureRandom.getInstance(StringUtils.ENCRYPTION_ALGORITHM_SHA1PRNG)
        val bytes = ByteArray(size)
        random.nextBytes(bytes)
        return bytes
    }

    fun bytesToHexString(bytes: ByteArray): String {
        val result = StringBuffer()
        for (byte in bytes) {
            // Masking with 0xFF turns a byte of -1 into 255, which gives "ff" rather than
            // "ffffffff". A lone digit such as "a" gets a leading zero so that each byte yields
            // two characters.
            val hex = Integer.toHexString(byte.toInt() and 0xFF)
            if (hex.length == 1) {
                result.append('0')
            }
            result.append(hex)
        }
        // Locale.ROOT keeps the uppercasing independent of the device locale.
        return result.toString().uppercase(Locale.ROOT)
    }

    private fun hash(password: String): String {
        val md = MessageDigest.getInstance(StringUtils.ENCRYPTION_ALGORITHM_SHA256)
        md.update(password.toByteArray())

        val digest = md.digest()
        return bytesToHexString(digest)
    }

    fun prep(index: String, id: String): String {
        // The hash is 32 bytes, so the result is "rvnand-", then index and a dash, then 64 hex
        // characters.
        return "rvnand-$index-${hash(id)}"
    }

    @Suppress("MaxLineLength")
    fun obfuscateInput(value: String): LinkedHashMap<String, Any> {
        // Matches only when the whole value is 13 to 17 digits with optional spaces or dashes
        // between them; "4111 1111 1111 1111" gives true.
        val panCleaned: Boolean = Regex("\\b(?:\\d[ -]*){12,16}\\d\\b").matches(value)
        val returnSequence = value.replace("\\d".toRegex(), "0")
        // Latin letters, including accented ones up to U+017F, become X, so "ab12" ends as "XX00".
        val preCleanPastedValue: String = returnSequence.replace("[a-zA-Z\\u00C0-\\u017F]".toRegex(), "X")
        return linkedMapOf("pastedValue" to preCleanPastedValue, "panCleaned" to panCleaned.toString())
    }
}
