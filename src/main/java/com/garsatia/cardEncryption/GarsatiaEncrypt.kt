/*
 * Encrypts card details with a hybrid scheme. The card text is encrypted under a fresh AES-256 key
 * in GCM mode with a 12-byte IV. That key and IV are Base64-encoded, joined with "|", and
 * encrypted with RSA-OAEP (SHA-256) under a public key built from the modulus and exponent parsed
 * from the key string. encryptCard returns an EncryptedCard and also passes it to the optional
 * callback. On any exception it reports the error to the callback and returns null. runEncryption
 * is a standalone helper that encryptCard does not call.
 */
package com.garsatia.cardEncryption

import android.util.Base64
import com.garsatia.cardEncryption.callback.EncryptCallback
import com.garsatia.cardEncryption.model.CardDetails
import com.garsatia.cardEncryption.model.EncryptError
import com.garsatia.cardEncryption.model.EncryptedCard
import dagger.internal.DoubleCheck
import app.crypto.RandomBytesSource
import app.crypto.SecureRandomSource
import injection.RandomSourceFactory
import injection.RandomSourceModule
import rsa.RsaKeyParser
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.MGF1ParameterSpec
import java.security.spec.RSAPublicKeySpec
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.inject.Inject

class GarsatiaEncrypt {

    /**
     * Every call to encryptCard overwrites this with a source built from a new RandomSourceModule,
     * so any injected value is replaced before use.
     */
    @Inject
    internal lateinit var randomNumbersGenerator: RandomBytesSource

    /**
     * Generates Java overloads so Java callers can omit the callback.
     */
    @JvmOverloads
    fun encryptCard(
        cardDetails: CardDetails,
        rsaKey: String,
        callback: EncryptCallback<EncryptedCard>? = null
    ): EncryptedCard? {
        try {
            val module = RandomSourceModule()
            randomNumbersGenerator = DoubleCheck.provider<RandomBytesSource>(RandomSourceFactory(module)).get()
            val validCardDetails = cardDetails.validCardDetails
            // An empty key throws in the else branch; the catch below turns that into a failure
            // callback carrying the message.
            if (rsaKey.isNotEmpty()) {
                val data = validCardDetails.toString().toByteArray()
                // The parser yields three strings, destructured in order: key id, encoded modulus
                // and encoded exponent.
                val (kid, modulusStr, exponentStr) = RsaKeyParser.parseKey(rsaKey)
                val keyGenerator = KeyGenerator.getInstance("AES")
                val random = SecureRandom()
                keyGenerator.init(256, random)

                val aesCipher = Cipher.getInstance("AES/GCM/NoPadding")
                val encryptionKey = keyGenerator.generateKey()
                // Any source other than SecureRandomSource fails this cast and takes the failure
                // path. The IV is GCM's 12 bytes.
                val iv = (randomNumbersGenerator as SecureRandomSource).generateBytes(GCM_IV_LENGTH)
                val aesSpec = IvParameterSpec(iv)
                aesCipher.init(Cipher.ENCRYPT_MODE, encryptionKey, aesSpec)
                // With JCE GCM the result is the ciphertext with the authentication tag appended,
                // so no separate tag travels in the output.
                val encryptedData = aesCipher.doFinal(data)
                val keyFactory = KeyFactory.getInstance("RSA")
                // 1. Parse and convert modulus and exponent from the RSA key
                val rsaModulus = RsaKeyParser.decodeBytes(modulusStr).let { BigInteger(1, it) }
                val rsaExponent = RsaKeyParser.decodeBytes(exponentStr).let { BigInteger(1, it) }

                // 2. Generate an RSA public key using the modulus and exponent
                val publicKey = keyFactory.generatePublic(RSAPublicKeySpec(rsaModulus,rsaExponent))
                // 3. Set up and initialize an RSA cipher for encrypting data with OAEP padding
                val rsaCipher =
                    Cipher.getInstance("RSA/NONE/OAEPwithSHA-256andMGF1Padding")
                // The explicit spec fixes the MGF1 mask digest to SHA-256 as well, so the padding
                // does not depend on the provider's default for the mask digest.
                val mgf1Spec = OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT)
                rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey,mgf1Spec)

                // 4. Prepare the IV for AES encryption, encode it, and concatenate it with the AES key
                val gcmIv = Base64.encodeToString(aesCipher.iv, Base64.NO_WRAP)
                // The payload is "key|iv" in Base64. A 32-byte key gives 44 characters and a
                // 12-byte IV gives 16, so 61 bytes in all. This fits OAEP-SHA-256's limit of
                // modulus bytes minus 66, which is 190 for a 2048-bit key.
                val keyPayload = "${Base64.encodeToString(encryptionKey.encoded, Base64.NO_WRAP)}|$gcmIv".toByteArray()

                // 5. Encrypt the concatenated AES key and IV with the RSA cipher and encode the result
                val wrapped = Base64.encodeToString(rsaCipher.doFinal(keyPayload),Base64.NO_WRAP)

                val encryptedBase64 = Base64.encodeToString(encryptedData, Base64.NO_WRAP)

                // The scheme label and kid travel with the two Base64 strings so the receiver can
                // choose the unwrap method and the private key.
                val result = EncryptedCard(encryptedBase64, wrapped, "RSAOAEP_WITH_AES_256_GCM", kid)
                callback?.success(result)
                return result
            } else throw IllegalArgumentException("RSA Key cannot be empty.")
        } catch (e: Exception) {
            // The message may be null, for example for exceptions created without one.
            callback?.failure(EncryptError(e.message))
        }
        // This is reached only after a failure; the success path returns inside the try.
        return null
    }

    /**
     * Feeds an already initialised cipher through a CipherOutputStream in block-sized slices. For
     * example, 40 bytes with a 16-byte block are written as 0–16, 16–32 and 32–40. A cipher that
     * reports a block size of 0 makes the range step invalid and throws.
     */
    fun runEncryption(cipher: Cipher, plainText: ByteArray): ByteArray {
        val output = ByteArrayOutputStream()
        @Suppress("BlockingMethodInNonBlockingContext")
        CipherOutputStream(output, cipher).apply {
            val chunkSize = cipher.blockSize

            for (offset in 0 until plainText.size step chunkSize) {
                var end = offset + chunkSize
                if (end > plainText.size) {
                    end = plainText.size
                }
                val chunk =
                    plainText.sliceArray(offset until end)
                write(chunk)
            }
            // Closing runs the cipher's final step, so padding or a GCM tag is written only now.
            // Empty input still produces this final output.
            close()
        }
        return output.toByteArray()
    }

    companion object {
        private const val GCM_IV_LENGTH = 12
    }
}
