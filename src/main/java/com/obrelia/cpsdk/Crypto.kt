/*
 * Keeps process-wide crypto settings: fixed key-derivation constants plus AES, IV and RSA choices
 * that init swaps as a group from a CryptoAlgorithm looked up by version string. Until init runs,
 * the mutable fields hold DEFAULT's values.
 */
package com.obrelia.cpsdk

import com.obrelia.util.utils.FDLogger

internal object Crypto {

    const val SALT_LENGTH = 32
    const val PASSWORD_LENGTH = 32
    const val KEY_LENGTH = 256
    const val ITERATION_COUNT = 1000
    const val AES_ALGORITHM = "PBKDF2WithHmacSHA1"
    const val GCM_TAG_LENGTH = 128

    var AES_TRANSFORMATION = CryptoAlgorithm.DEFAULT.symmetric
    var IV_LENGTH = CryptoAlgorithm.DEFAULT.ivLength
    var RSA_TRANSFORMATION = CryptoAlgorithm.DEFAULT.asymmetric

    var VERSION = CryptoAlgorithm.DEFAULT.version
    fun init(version: String) {
        // Any unrecognised version falls back to DEFAULT, so init never fails; for example
        // "AGN_RNO5M1" selects GCM with an IV length of 12.
        val cryptoAlgorithm = when(version) {
            CryptoAlgorithm.ACP5_RNP1.version -> CryptoAlgorithm.ACP5_RNP1
            CryptoAlgorithm.AGN_RNO5M1.version -> CryptoAlgorithm.AGN_RNO5M1
            else -> CryptoAlgorithm.DEFAULT
        }
        VERSION = cryptoAlgorithm.version
        AES_TRANSFORMATION = cryptoAlgorithm.symmetric
        IV_LENGTH = cryptoAlgorithm.ivLength
        RSA_TRANSFORMATION = cryptoAlgorithm.asymmetric
        FDLogger.d("TEMP_DEBUG", "VERSION = $VERSION")
        FDLogger.d("TEMP_DEBUG", "AES_TRANSFORMATION = $AES_TRANSFORMATION")
        FDLogger.d("TEMP_DEBUG", "IV_LENGTH = $IV_LENGTH")
        FDLogger.d("TEMP_DEBUG", "RSA_TRANSFORMATION = $RSA_TRANSFORMATION")
    }
}
