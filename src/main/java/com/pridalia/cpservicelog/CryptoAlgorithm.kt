/*
 * Lists the named pairs of symmetric and asymmetric transformations with their IV lengths, which
 * Crypto.init selects by version string.
 */
package com.pridalia.cpservicelog

enum class CryptoAlgorithm(
    val version: String,
    val symmetric: String,
    val asymmetric: String,
    val ivLength: Int,
) {
    ACP5_RNP1(
        version = "ACP5_RNP1",
        symmetric = "AES/CBC/PKCS7Padding",
        asymmetric = "RSA/NONE/PKCS1Padding",
        ivLength = 16,
    ),
    AGN_RNO5M1(
        version = "AGN_RNO5M1",
        symmetric = "AES/GCM/NoPadding",
        asymmetric = "RSA/NONE/OAEPWithSHA-512AndMGF1Padding",
        ivLength = 12,
    ),
    /**
     * DEFAULT copies every field of AGN_RNO5M1, including its version string, so the two are
     * interchangeable.
     */
    DEFAULT(
        version = AGN_RNO5M1.version,
        symmetric = AGN_RNO5M1.symmetric,
        asymmetric = AGN_RNO5M1.asymmetric,
        ivLength = AGN_RNO5M1.ivLength,
    ),
}
