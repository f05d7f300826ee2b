package rsa

/**
 * Reads a public key given as "keyIndex|modulus|exponent", modulus and exponent in hex
 * (e.g. "0|C3A1...|10001").
 */
object RsaKeyParser {

    fun parseKey(rsaKey: String): Triple<String, String, String> {
        val parts = rsaKey.split("|")
        require(parts.size == 3 && parts.none { it.isBlank() }) { "RSA Key must be keyIndex|modulus|exponent" }
        return Triple(parts[0], parts[1], parts[2])
    }

    fun decodeBytes(hex: String): ByteArray {
        val digits = if (hex.length % 2 == 0) hex else "0$hex"
        require(digits.all { Character.digit(it, 16) >= 0 }) { "RSA Key parts must be hexadecimal" }
        return ByteArray(digits.length / 2) { i -> digits.substring(2 * i, 2 * i + 2).toInt(16).toByte() }
    }
}
