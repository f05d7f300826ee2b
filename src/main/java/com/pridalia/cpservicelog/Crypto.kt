/*
 * Holds the active cipher settings as mutable globals that start from the default algorithm set.
 * init replaces the version, symmetric transformation, IV length and asymmetric transformation
 * together, so they always come from one CryptoAlgorithm entry, and then logs them. Anything read
 * before init sees the default set. The key-derivation constants beside them are fixed.
 */
package com.pridalia.cpservicelog

import com.obrelia.util.utils.FDLogger

object Crypto {
    var VERSION: String = CryptoAlgorithm.DEFAULT.version

    var AES_TRANSFORMATION: String = CryptoAlgorithm.DEFAULT.symmetric
    var IV_LENGTH: Int = CryptoAlgorithm.DEFAULT.ivLength

    var RSA_TRANSFORMATION: String = CryptoAlgorithm.DEFAULT.asymmetric
    /**
     * Tag length in bits, so 128 means a 16-byte tag.
     */
    const val GCM_TAG_LENGTH: Int = 128


    const val PASSWORD_LENGTH: Int = 32
    const val ITERATION_COUNT: Int = 1000
    const val KEY_LENGTH: Int = 256
    const val SALT_LENGTH: Int = 32
    const val AES_ALGORITHM: String = "PBKDF2WithHmacSHA1"

    /**
     * Unknown names fall back to DEFAULT: init("ACP5_RNP1") selects CBC with a 16-byte IV, and any
     * other string selects GCM with a 12-byte IV.
     */
    fun init(version: String) {
        val algo = when (version) {
            CryptoAlgorithm.ACP5_RNP1.version -> CryptoAlgorithm.ACP5_RNP1
            CryptoAlgorithm.AGN_RNO5M1.version -> CryptoAlgorithm.AGN_RNO5M1
            else -> CryptoAlgorithm.DEFAULT
        }

        VERSION = algo.version
        AES_TRANSFORMATION = algo.symmetric
        IV_LENGTH = algo.ivLength
        RSA_TRANSFORMATION = algo.asymmetric
        FDLogger.d("TEMP_DEBUG", "VERSION = $VERSION")
        FDLogger.d("TEMP_DEBUG", "AES_TRANSFORMATION = $AES_TRANSFORMATION")
        FDLogger.d("TEMP_DEBUG", "IV_LENGTH = $IV_LENGTH")
        FDLogger.d("TEMP_DEBUG", "RSA_TRANSFORMATION = $RSA_TRANSFORMATION")
    }
}
