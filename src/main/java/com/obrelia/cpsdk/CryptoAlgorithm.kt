/*
 * Maps each version string to an AES transformation, an RSA transformation and an IV length;
 * DEFAULT repeats ACP5_RNP1's values.
 */
package com.obrelia.cpsdk

internal enum class CryptoAlgorithm(val version: String, val symmetric: String, val asymmetric: String, val ivLength: Int) {
    ACP5_RNP1("ACP5_RNP1", "AES/CBC/PKCS7Padding", "RSA/NONE/PKCS1Padding", 16),
    AGN_RNO5M1("AGN_RNO5M1", "AES/GCM/NoPadding", "RSA/NONE/OAEPWithSHA-512AndMGF1Padding", 12),
    DEFAULT("ACP5_RNP1", "AES/CBC/PKCS7Padding", "RSA/NONE/PKCS1Padding", 16)
}
