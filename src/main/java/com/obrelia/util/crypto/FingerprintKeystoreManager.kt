/*
 * Keeps an AES/CBC/PKCS7 key in the Android keystore that needs user authentication, and hands
 * ciphers built on it to the fingerprint manager so a caller can encrypt or decrypt one string per
 * alias after a fingerprint is accepted. A listen method checks the feature flag, hardware and
 * enrollment, creates the key on first use, initializes a cipher and starts authentication. The
 * callback gets the unlocked cipher, which the caller passes to the encrypt or decrypt method.
 * Encryption stores its IV in shared preferences and decryption reads it back, so something must
 * be encrypted before decryption can work.
 */
package com.obrelia.util.crypto

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Base64

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

import com.obrelia.util.utils.DeviceUtils
import com.obrelia.util.utils.FDLogger

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.security.spec.InvalidParameterSpecException

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/**
 * Joined with encryptedDataKey to name the preference holding the Base64 IV, e.g. a data key "pwd"
 * gives "IV_pwd".
 */
private const val ENCRYPTION_CONFIG_KEY_PREFIX = "IV_"
private const val CRYPTO_TAG = "CRYPTO_TAG"

class FingerprintKeystoreManager(
    context: Context,
    private val sharedPreferences: SharedPreferences,
    private val encryptedDataKey: String,
    private val keystoreAlias: String,
    private val fingerprintConfig: FingerprintConfig) {

    interface FingerprintConfig {
        fun isFingerprintFeatureEnabled(): Boolean
    }

    /**
     * Stays null when the device reports no fingerprint support, which makes both capability
     * checks return false.
     */
    private var fingerprintManager: FingerprintManagerCompat? = null
    /**
     * Stays null if loading failed, so later keystore calls short-circuit and no cipher is
     * produced.
     */
    private var keyStore: KeyStore? = null
    private var cancellationSignal: CancellationSignal? = null


    init {
        if (DeviceUtils.isFingerprintSupported()) {
            fingerprintManager = FingerprintManagerCompat.from(context)
        }

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore")
            // The keystore must be loaded before use; null means no input stream or password.
            keyStore?.load(null)
        } catch (e: Exception) {
            FDLogger.e(e, "Failed to load keystore")
        }
    }

    fun canUseFingerprintAuth(): Boolean = fingerprintConfig.isFingerprintFeatureEnabled() && fingerprintManager?.isHardwareDetected == true

    fun hasEnrolledFingerprints(): Boolean = fingerprintManager?.hasEnrolledFingerprints() == true

    /**
     * Creates the key only when the alias is absent; failures are logged and swallowed, so the
     * later getKey simply finds nothing.
     */
    private fun generateFingerprintKeyPair() {
        try {
            if (keyStore?.containsAlias(keystoreAlias) == true) {
                return
            }

            val keyGenParams = KeyGenParameterSpec.Builder(
                keystoreAlias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            // Enrolling a new fingerprint then permanently invalidates the key, which shows up as
            // KeyPermanentlyInvalidatedException in getFingerprintCipher.
            keyGenParams.setInvalidatedByBiometricEnrollment(true)

            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            keyGenerator.init(keyGenParams.build())
            keyGenerator.generateKey()
        } catch (e: Exception) {
            FDLogger.e(e, "Failed to generate string")
        }
    }

    private fun getFingerprintCipher(mode: Int, isRetry: Boolean): Cipher? {
        var cipher: Cipher? = null
        try {
            generateFingerprintKeyPair()

            // A missing key, or an entry that is not a SecretKey, yields no cipher.
            val key = keyStore?.getKey(keystoreAlias, null) as? SecretKey ?: return null
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7)

            if (mode == Cipher.ENCRYPT_MODE) {
                // No IV is passed, so the provider picks one; it is read back and stored for
                // decryption. Each new encryption cipher overwrites the stored IV.
                cipher?.init(Cipher.ENCRYPT_MODE, key)
                val encodedIV = Base64.encodeToString(cipher?.parameters?.getParameterSpec(IvParameterSpec::class.java)?.iv, Base64.NO_WRAP)
                FDLogger.d(CRYPTO_TAG, "encoded IV is %s", encodedIV)
                sharedPreferences.edit().putString(ENCRYPTION_CONFIG_KEY_PREFIX + encryptedDataKey, encodedIV).apply()
            } else if (mode == Cipher.DECRYPT_MODE) {
                // Without a stored IV nothing was encrypted, or it was cleared, so no decryption
                // cipher can be built.
                if (!sharedPreferences.contains(ENCRYPTION_CONFIG_KEY_PREFIX + encryptedDataKey)) {
                    return null
                }

                val iv = Base64.decode(sharedPreferences.getString(ENCRYPTION_CONFIG_KEY_PREFIX + encryptedDataKey, null), Base64.NO_WRAP)
                cipher?.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
            }
        } catch (keyInvalidatedException: KeyPermanentlyInvalidatedException) {
            // The key was invalidated (e.g. new fingerprint enrolled): drop it and the stored data, then retry once for encryption
            try {
                keyStore?.deleteEntry(keystoreAlias)
                // Both the stored IV and the entry under encryptedDataKey are removed, since data
                // under the old key can no longer be decrypted.
                sharedPreferences.edit().remove(ENCRYPTION_CONFIG_KEY_PREFIX + encryptedDataKey).remove(encryptedDataKey).apply()
                // Decryption has nothing left to read. Encryption recurses once with isRetry true
                // so a fresh key is generated, and a second invalidation gives up.
                if (mode == Cipher.DECRYPT_MODE) {
                    return null
                } else if (isRetry) {
                    FDLogger.e(keyInvalidatedException, "single retry failed")
                    return null
                } else {
                    FDLogger.d(CRYPTO_TAG, "retrying after key invalidated exception")
                    return getFingerprintCipher(mode, true)
                }
            } catch (e: KeyStoreException) {
                FDLogger.e(keyInvalidatedException, "failed to delete key from keystore")
                return null
            }
        } catch (e: NoSuchAlgorithmException) {
            FDLogger.e(e, "failed to create fingerprint cipher")
            return null
        } catch (e: NoSuchPaddingException) {
            FDLogger.e(e, "failed to create fingerprint cipher")
            return null
        } catch (e: KeyStoreException) {
            FDLogger.e(e, "failed to create fingerprint cipher")
            return null
        } catch (e: InvalidKeyException) {
            FDLogger.e(e, "failed to create fingerprint cipher")
            return null
        } catch (e: InvalidAlgorithmParameterException) {
            FDLogger.e(e, "failed to create fingerprint cipher")
            return null
        } catch (e: UnrecoverableKeyException) {
            FDLogger.e(e, "failed to create fingerprint cipher")
            return null
        } catch (e: InvalidParameterSpecException) {
            FDLogger.e(e, "failed to create fingerprint cipher")
            return null
        }

        return cipher
    }

    /**
     * The cipher must come from a successful authentication, because the key requires the user to
     * authenticate; any failure is logged and yields null.
     */
    fun encryptUsingFingerprint(cipher: Cipher, plainText: String): String? {
        try {
            return Base64.encodeToString(cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        } catch (e: Exception) {
            FDLogger.e(e, "failed to encrypt password")
        }
        return null
    }

    /**
     * Needs a cipher initialized with the stored IV, which the decryption listen path provides.
     */
    fun decryptUsingFingerprint(cipher: Cipher, encryptedText: String): String? {
        try {
            return String(cipher.doFinal(Base64.decode(encryptedText, Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (e: Exception) {
            FDLogger.e(e, "failed to decrypt password")
        }
        return null
    }

    /**
     * Listens for a fingerprint that unlocks a decryption cipher. You'll get it in the callback
     */
    fun listenForFingerprintForDecryption(callback: FingerprintManagerCompat.AuthenticationCallback): Boolean = listenForFingerprint(callback, Cipher.DECRYPT_MODE)

    /**
     * Listens for a fingerprint that unlocks an encryption cipher. You'll get it in the callback
     */
    fun listenForFingerprintForEncryption(callback: FingerprintManagerCompat.AuthenticationCallback) = listenForFingerprint(callback, Cipher.ENCRYPT_MODE)

    /**
     * Returns true only when authentication was actually started with a ready cipher.
     */
    private fun listenForFingerprint(callback: FingerprintManagerCompat.AuthenticationCallback, mode: Int): Boolean {
        if (canUseFingerprintAuth() && hasEnrolledFingerprints()) {
            FDLogger.d(CRYPTO_TAG, "Listening for fingerprint  mode: %d", mode)
            // cancelListenForFingerprint cancels through this field, so it must hold the signal
            // passed to authenticate.
            cancellationSignal = CancellationSignal()
            val cipher = getFingerprintCipher(mode, false)
            cipher?.let {
                // The cipher is wrapped in a CryptoObject, so it is unlocked for one use when the
                // callback reports success.
                fingerprintManager?.authenticate(FingerprintManagerCompat.CryptoObject(cipher), 0, cancellationSignal, callback, null)
            } ?: return false

            return true

        }

        return false
    }

    /**
     * Does nothing when no listen is active, and clearing the field makes repeated calls harmless.
     */
    fun cancelListenForFingerprint() {
        cancellationSignal?.cancel()
        cancellationSignal = null
    }
}
