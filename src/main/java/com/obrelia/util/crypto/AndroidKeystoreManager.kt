/*
 * Keeps a random secret string in SharedPreferences, encrypted under an AES key held in the
 * Android keystore, and returns it in plain form on request. getOrCreateLocalSecret first tries to
 * decrypt the stored ciphertext with the stored IV. Any failure there, such as a missing key or
 * preference, falls through to createLocalSecret. That method makes the keystore key if it is
 * absent, draws a new secret, and writes both the IV and the ciphertext. The result is cached in
 * localSecret, so later calls skip the keystore until the cache is null again.
 */
package com.obrelia.util.crypto

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.obrelia.util.utils.FDLogger
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import java.security.KeyStore

class AndroidKeystoreManager(
  private val sharedPreferences: SharedPreferences,
  private val encryptedDataKey: String,
  private val keystoreAlias: String,
  private val organization: String
) {
  /**
   * Cached plain secret; null means not loaded yet or creation failed, and decryptLocalSecret does
   * any work only while it is null.
   */
  var localSecret: String? = null
  /**
   * Stays null if loading failed; the getEntry calls below then cast null to a non-null type,
   * which throws and sends both paths into their catch blocks.
   */
  private var keyStore: KeyStore? = null

  init {
    try {
      keyStore = KeyStore.getInstance("AndroidKeyStore")
      keyStore?.load(null)
    } catch (e: Exception) {
      FDLogger.e(e, "Failed to load keystore")
    }
  }

  /**
   * Returns null when both decryption and creation fail.
   */
  fun getOrCreateLocalSecret(context: Context): String? {
    decryptLocalSecret(context)
    return localSecret
  }

  private fun generateNewKeyPair(context: Context) {
    try {
      if (keyStore != null) {
        // An existing key is kept, because a new one could not decrypt the ciphertext already
        // stored.
        if (!keyStore!!.containsAlias("$keystoreAlias$API_LEVEL_23_SUFFIX")) {
          // The alias and the "AES/CBC/PKCS7Padding" transformation here must match those used by
          // createLocalSecret and decryptLocalSecret.
          val keyGenParameterSpec = KeyGenParameterSpec.Builder(
            "$keystoreAlias$API_LEVEL_23_SUFFIX",
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
          ).setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .setKeySize(256)
            .build()

          val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore"
          )
          keyGenerator.init(keyGenParameterSpec)
          keyGenerator.generateKey()
        }
      }
    } catch (e: Exception) {
      FDLogger.e(e, "Failed to generate keypair")
    }
  }

  fun createLocalSecret(context: Context) {
    generateNewKeyPair(context)
    try {
      var sysKey = UUID.randomUUID().toString()
      // A UUID string has 36 characters; dropping its four dashes leaves 32 hex characters, so the
      // 24-byte copy below always has enough input.
      sysKey = sysKey.replace("-", "")

      // The secret is the first 24 bytes of the dash-less UUID string
      val uuidKey = ByteArray(24)
      System.arraycopy(sysKey.toByteArray(Charsets.UTF_8), 0, uuidKey, 0, uuidKey.size)
      // 24 bytes encode to exactly 32 Base64 characters with no padding.
      this.localSecret = Base64.encodeToString(uuidKey, Base64.NO_WRAP)

      FDLogger.d("CRYPTO", "localSecret is %s", if (this.localSecret == null) "null" else "set")
      val secretKey = (keyStore?.getEntry("$keystoreAlias$API_LEVEL_23_SUFFIX", null)
        as KeyStore.SecretKeyEntry).secretKey
      val inputCipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
      // No IV is given, so the cipher picks one; it is saved under "IV_" plus the data key so
      // decryption can rebuild the same CBC state.
      inputCipher.init(Cipher.ENCRYPT_MODE, secretKey)
      val initializationVectorString = Base64.encodeToString(inputCipher.iv, Base64.NO_WRAP)
      sharedPreferences.edit().putString("IV_$encryptedDataKey", initializationVectorString).apply()

      val cipherOutputStream = ByteArrayOutputStream()
      val outputCipherOutputStream = CipherOutputStream(cipherOutputStream, inputCipher)
      outputCipherOutputStream.write(this.localSecret!!.toByteArray(Charsets.UTF_8))
      // Closing flushes the final padded block; without it the stored ciphertext would be cut
      // short.
      outputCipherOutputStream.close()

      val encryptedBytes = cipherOutputStream.toByteArray()
      val base64EncodeBytes = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
      sharedPreferences.edit().putString(encryptedDataKey, base64EncodeBytes).apply()
    } catch (e: Exception) {
      FDLogger.e(e, "createLocalSecret failed")
      // Clearing the cache makes the next getOrCreateLocalSecret call try again.
      this.localSecret = null
    }
  }

  private fun decryptLocalSecret(context: Context) {
    if (this.localSecret == null) {
      try {
        // If the IV, the ciphertext or the key is missing or does not match, init or reading
        // throws, and the catch makes a new secret.
        val initializationVectorString = sharedPreferences.getString("IV_$encryptedDataKey", "")
        val securityKey = (keyStore?.getEntry("$keystoreAlias$API_LEVEL_23_SUFFIX", null)
          as KeyStore.SecretKeyEntry).secretKey
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.DECRYPT_MODE, securityKey, IvParameterSpec(Base64.decode(initializationVectorString, Base64.NO_WRAP)))
        val encryptedLocalSecretString = sharedPreferences.getString(encryptedDataKey, "")
        val inputCipherInputStream = CipherInputStream(ByteArrayInputStream(Base64.decode(encryptedLocalSecretString, Base64.NO_WRAP)), cipher)
        val decryptedBytes = ArrayList<Byte>()
        // Reads one byte at a time until -1, then copies the bytes into an array for UTF-8
        // decoding.
        var i = inputCipherInputStream.read()
        while (i != -1) {
          decryptedBytes.add(i.toByte())
          i = inputCipherInputStream.read()
        }
        val _decryptedBytes = ByteArray(decryptedBytes.size)
        for (index in _decryptedBytes.indices) {
          _decryptedBytes[index] = decryptedBytes[index]
        }
        this.localSecret = String(_decryptedBytes, 0, _decryptedBytes.size, Charsets.UTF_8)
      } catch (e: Exception) {
        FDLogger.e(Throwable("Failed to get the local secret key. Creating new local secret key"))
        // Replaces the stored IV and ciphertext, so the old secret can no longer be recovered.
        createLocalSecret(context)
      }
    }
  }

  companion object {
    /**
     * Appended to keystoreAlias to form the single alias used by all three key operations.
     */
    private const val API_LEVEL_23_SUFFIX = "_23"
  }
}
