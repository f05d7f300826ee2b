/*
 * Converts byte arrays to hexadecimal and decimal text, computes SHA-256 and HMAC-SHA256 digests,
 * and parses Base64 certificate text into an X.509 certificate. String variants first convert to
 * bytes with Kotlin's default UTF-8 and then delegate to the ByteArray versions. The digest
 * functions return null when hashing fails, and the Base64 and decimal wrappers pass that null
 * through unchanged.
 */
package com.obrelia.util.utils

import android.util.Base64
import java.io.ByteArrayInputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

private val hexArray = "0123456789ABCDEF".toCharArray()

fun ByteArray.base16Encode(): String {
    val hexChars = CharArray(this.size * 2)
    for (i in this.indices) {
        // Masking with 255 reads the byte as unsigned, so byte -1 becomes 255 and encodes as "FF"
        // instead of indexing with a negative number.
        val v = this[i].toInt() and 255
        hexChars[i * 2] = hexArray[v ushr 4]
        hexChars[i * 2 + 1] = hexArray[v and 15]
    }
    return String(hexChars)
}

fun ByteArray.base10Encode(): String {
    val hex = this.base16Encode()
    // BigInteger reads the hex as a non-negative magnitude, so [0x01, 0x00] gives "0100" and then
    // "256". Leading zero bytes vanish, and an empty array yields "", which BigInteger rejects
    // with NumberFormatException.
    return BigInteger(hex,16).toString(10)
}

fun String.SHA256Base64Encode(): String? {
    this.SHA256()?.let {
        return Base64.encodeToString(it, Base64.NO_WRAP)
    }
    return null
}

fun ByteArray.SHA256Base64Encode(): String? {
    this.SHA256()?.let {
        return Base64.encodeToString(it, Base64.NO_WRAP)
    }
    return null
}

fun ByteArray.HmacSHA256Base64Encode(secret: String): String? {
    this.HmacSHA256(secret)?.let {
        return Base64.encodeToString(it, Base64.NO_WRAP)
    }
    return null
}

fun String.HmacSHA256Base64Encode(secret: String): String? {
    this.HmacSHA256(secret)?.let {
        return Base64.encodeToString(it, Base64.NO_WRAP)
    }
    return null
}

fun String.SHA256Base10Encode(): String? {
    this.SHA256()?.let {
        return it.base10Encode()
    }
    return null
}

fun String.SHA256() : ByteArray? {
    return this.toByteArray().SHA256()
}

fun ByteArray.SHA256() : ByteArray? {
    try {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(this)
        return digest.digest()
    } catch (e : NoSuchAlgorithmException) {
        // Returns null only when the SHA-256 provider is unavailable.
        return null
    }
}

fun ByteArray.HmacSHA256(secret: String) : ByteArray? {
    return try {
        val digest = Mac.getInstance("HmacSHA256")
        digest.init(SecretKeySpec(secret.toByteArray(), "HmacSHA256"))
        digest.doFinal(this)
    } catch (e : Exception) {
        null
    }
}

fun String.HmacSHA256(secret: String) : ByteArray? {
    return this.toByteArray().HmacSHA256(secret)
}

fun String?.convertToX509Cert(): X509Certificate? {
    // Null, empty or whitespace-only input returns null before any decoding.
    if (this == null || this.trim { it <= ' ' }.isEmpty()) {
        return null
    }

    // Strips the PEM markers so that only the Base64 body is decoded. Malformed Base64 makes the
    // decode throw rather than return null.
    val x509Certificate = Base64.decode(
        this
            .replace("-----BEGIN CERTIFICATE-----", "")
            .replace("-----END CERTIFICATE-----", ""), Base64.DEFAULT)

    // A body that is not a valid certificate makes generateCertificate throw CertificateException.
    return CertificateFactory.getInstance("X509")
        .generateCertificate(ByteArrayInputStream(x509Certificate)) as X509Certificate
}
