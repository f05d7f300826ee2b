/*
 * Encrypts and decrypts strings with AES under a key drawn from random bytes once per instance,
 * with Base64 text as output and input. The password and IV are stored as hex and decoded to bytes
 * when used. When Crypto.VERSION equals the ACP5_RNP1 version, the IV exists only in the iv field.
 * Otherwise it is prepended to the ciphertext.
 */
package com.obrelia.cpsdk.singleton

import com.obrelia.cpsdk.Crypto
import com.obrelia.cpsdk.CryptoAlgorithm
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.apache.commons.codec.DecoderException
import org.apache.commons.codec.binary.Base64
import org.apache.commons.codec.binary.Hex

class AesBuilder {
    /**
     * Hex of PASSWORD_LENGTH random bytes, which getKey decodes back into the raw AES key, so the
     * key is PASSWORD_LENGTH bytes long.
     */
    var password : String = random(Crypto.PASSWORD_LENGTH)
    var iv: String = random(Crypto.IV_LENGTH)
    var aesKey : SecretKey = getKey(password)

    fun aesEncrypt(payLoad: String): String {
        val cipher = Cipher.getInstance(Crypto.AES_TRANSFORMATION)
        // Each call overwrites the field with a fresh IV. In the ACP5_RNP1 branch, aesDecrypt
        // reads this field, so only the most recent ciphertext can be decrypted.
        iv = random(Crypto.IV_LENGTH)
        when (CryptoAlgorithm.ACP5_RNP1.version == Crypto.VERSION) {
            true -> {
                cipher.init(Cipher.ENCRYPT_MODE, aesKey, IvParameterSpec(hex(iv)))
                return base64(cipher.doFinal(payLoad.toByteArray()))
            }
            else -> {
                val gcmParameterSpec = GCMParameterSpec(Crypto.GCM_TAG_LENGTH, hex(iv))
                cipher.init(Cipher.ENCRYPT_MODE, aesKey, gcmParameterSpec)
                // GCM output is the IV followed by the ciphertext
                return base64(hex(iv) + cipher.doFinal(payLoad.toByteArray()))
            }
        }
    }

    fun aesDecrypt(payLoad: String): String {
        // Any exception, such as a failed GCM tag check or bad padding, returns an empty string
        // rather than propagating.
        return try {
            val cipher = Cipher.getInstance(Crypto.AES_TRANSFORMATION)

            when (CryptoAlgorithm.ACP5_RNP1.version == Crypto.VERSION) {
                true -> {
                    cipher.init(Cipher.DECRYPT_MODE, aesKey, IvParameterSpec(hex(iv)))
                    String(cipher.doFinal(base64(payLoad)))
                }
                else -> {
                    val gcmParameterSpec =
                        GCMParameterSpec(Crypto.GCM_TAG_LENGTH, base64(payLoad).copyOf(Crypto.IV_LENGTH))
                    cipher.init(Cipher.DECRYPT_MODE, aesKey, gcmParameterSpec)
                    String(
                        cipher.doFinal(base64(payLoad).copyOfRange(Crypto.IV_LENGTH, base64(payLoad).size))
                    )
                }
            }
        } catch (e: Exception) {
            ""
        }
    }

    private fun getKey(password: String): SecretKey {
        return SecretKeySpec(hex(password), "AES")
    }

    private fun random(length: Int): String {
        val random = ByteArray(length)
        SecureRandom().nextBytes(random)
        return hex(random)
    }


    private fun hex(bytes: ByteArray): String {
        return String(Hex.encodeHex(bytes))
    }

    private fun base64(bytes: ByteArray): String {
        return String(Base64.encodeBase64(bytes))
    }

    private fun base64(str: String): ByteArray {
        return Base64.decodeBase64(str.toByteArray())
    }

    private fun hex(str: String): ByteArray {
        return try {
            Hex.decodeHex(str.toCharArray())
        } catch (e: DecoderException) {
            // Input that is not hex surfaces as an unchecked IllegalStateException.
            throw IllegalStateException(e)
        }
    }
}
