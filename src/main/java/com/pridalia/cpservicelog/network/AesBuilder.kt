package com.pridalia.cpservicelog.network

import com.pridalia.cpservicelog.Crypto
import com.pridalia.cpservicelog.CryptoAlgorithm
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.apache.commons.codec.DecoderException
import org.apache.commons.codec.binary.Base64
import org.apache.commons.codec.binary.Hex

internal class AesBuilder {

    /**
     * Holds PASSWORD_LENGTH random bytes as hex, so the string is twice that long; for example, 16
     * bytes become 32 characters, which getKey decodes back to a 16-byte AES key.
     */
    var password: String = random(Crypto.PASSWORD_LENGTH)
    var iv: String = random(Crypto.IV_LENGTH)
    /**
     * Set once in init from password, so assigning password afterwards does not change the key.
     */
    var aesKey: SecretKey

    /**
     * Generates a random hex password and IV, turns the password into an AES key, and encrypts or
     * decrypts strings as Base64 text. Comparing Crypto.VERSION with
     * CryptoAlgorithm.ACP5_RNP1.version picks the mode: an IvParameterSpec built from the iv
     * field, or GCM with the IV carried in the payload. Each aesEncrypt call replaces iv, so
     * decryption in the first mode uses the IV from the most recent encrypt, or from construction
     * if none has run.
     */
    init {
        aesKey = getKey(password)
    }

    fun aesEncrypt(payLoad: String): String {
        lateinit var cipherText : ByteArray
        val cipher = Cipher.getInstance(Crypto.AES_TRANSFORMATION)
        // Every encryption draws a new IV and stores it in the field that the first decrypt branch
        // reads.
        iv = random(Crypto.IV_LENGTH)
        if (CryptoAlgorithm.ACP5_RNP1.version == Crypto.VERSION) {
            cipher.init(
                Cipher.ENCRYPT_MODE,
                aesKey,
                IvParameterSpec(hex(iv))
            )
            cipherText = cipher.doFinal(payLoad.toByteArray())
            return base64(cipherText)
        } else {
            val gcmParameterSpec = GCMParameterSpec(Crypto.GCM_TAG_LENGTH, hex(iv))
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, gcmParameterSpec)
            cipherText = cipher.doFinal(payLoad.toByteArray())
            // The IV is prepended to the ciphertext so the receiver can recover it
            val ivText = hex(iv)
            cipherText = ivText + cipherText
        }
        return base64(cipherText)
    }

    fun aesDecrypt(payLoad: String): String {
        // Any exception during decoding, cipher setup or decryption makes this return an empty
        // string, so callers cannot tell a failure from an empty plaintext.
        return try {
            var clearText: ByteArray
            val cipher = Cipher.getInstance(Crypto.AES_TRANSFORMATION)
            if (CryptoAlgorithm.ACP5_RNP1.version == Crypto.VERSION) {
                cipher.init(
                    Cipher.DECRYPT_MODE,
                    aesKey,
                    IvParameterSpec(hex(iv))
                )
                clearText = cipher.doFinal(base64(payLoad))
                String(clearText)
            } else {
                // The first IV_LENGTH bytes of the payload carry the GCM IV
                var gcmIv = base64(payLoad).copyOf(Crypto.IV_LENGTH);
                val spec = GCMParameterSpec(Crypto.GCM_TAG_LENGTH, gcmIv)
                cipher.init(Cipher.DECRYPT_MODE, aesKey, spec)
                // The ciphertext is everything after the first IV_LENGTH bytes of the decoded
                // payload.
                clearText = base64(payLoad).copyOfRange(Crypto.IV_LENGTH, base64(payLoad).size)
                String(cipher.doFinal(clearText))
            }
        } catch (e: Exception) {
            ""
        }
    }

    private fun getKey(password: String): SecretKey {
        return SecretKeySpec(hex(password), "AES")
    }

    /**
     * Produces length random bytes and returns them hex-encoded, so the result has 2 × length
     * characters.
     */
    private fun random(length: Int): String {
        val randomBytes = ByteArray(length)
        SecureRandom().nextBytes(randomBytes)
        return hex(randomBytes)
    }

    private fun hex(bytes: ByteArray) = Hex.encodeHex(bytes).concatToString()

    /**
     * This overload encodes bytes to Base64 text, and the String overload below decodes Base64
     * text back to bytes.
     */
    private fun base64(bytes: ByteArray) = Base64.encodeBase64(bytes).toString(Charsets.UTF_8)

    private fun base64(str: String) = Base64.decodeBase64(str.toByteArray(Charsets.UTF_8))

    /**
     * Odd-length or non-hex input makes decodeHex throw DecoderException, which is rethrown
     * unchecked as IllegalStateException.
     */
    private fun hex(str: String) = try {
        Hex.decodeHex(str.toCharArray())
    }
    catch (e: DecoderException) {
        throw IllegalStateException(e)
    }
}
