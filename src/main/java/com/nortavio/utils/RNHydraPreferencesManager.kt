/*
 * Keeps two config objects as JSON in private SharedPreferences, encrypting every value with an
 * AES-256-GCM key held in the Android Keystore. The typed save, get and remove methods call
 * initialize themselves, then go through saveString and getString, which encrypt and decrypt.
 * Called before initialize, saveString and getString fail inside their catch blocks, which log and
 * store nothing or return the default. Errors are logged and swallowed, so callers see only null
 * or the default.
 */
package com.nortavio.utils

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.nortavio.nativeapis.HydraFirebaseRemoteConfigKeys
import com.nortavio.nativeapis.HydraRemoteConfig
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

object RNHydraPreferencesManager {
  private const val PREFS_NAME = "RNHydraPrefs"

  private const val KEY_REMOTE_CONFIG = "remote_config"
  private const val KEY_FIREBASE_REMOTE_CONFIG_KEYS = "firebase_remote_config_keys"

  /**
   * Set once, together with keyAlias, by initialize.
   */
  private lateinit var sharedPreferences: SharedPreferences
  private val gson: Gson = Gson()

  // KeyStore/Prefs-Konfiguration
  private const val TAG = "RNHydraPreferencesManager"
  private const val ANDROID_KEYSTORE = "AndroidKeyStore"
  private lateinit var keyAlias: String

  fun initialize(context: Context) {
    // The guard makes later calls no-ops, so the first context's package name fixes the key alias.
    if (!::sharedPreferences.isInitialized) {
      sharedPreferences = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
      // KeyAlias an das App-Paket koppeln
      keyAlias = context.packageName + "_encryption_key"
    }
  }

  fun saveHydraRemoteConfig(context: Context, config: HydraRemoteConfig) {
    initialize(context)
    val data = gson.toJson(config)
    saveString(KEY_REMOTE_CONFIG, data)
  }

  fun getHydraRemoteConfig(context: Context): HydraRemoteConfig? {
    initialize(context)
    // Null covers three cases: no stored value, a value that fails to decrypt, and JSON that fails
    // to parse.
    return getString(KEY_REMOTE_CONFIG)?.let {
      try {
        gson.fromJson(it, HydraRemoteConfig::class.java)
      } catch (e: Exception) {
        Log.e(TAG, "Error loading remote config from prefs", e)
        null
      }
    }
  }

  fun removeHydraRemoteConfig(context: Context) {
    initialize(context)
    sharedPreferences.edit().remove(KEY_REMOTE_CONFIG).apply()
  }

  fun saveHydraFirebaseRemoteConfigKeys(context: Context, hydraFirebaseRemoteConfigKeys: HydraFirebaseRemoteConfigKeys) {
    initialize(context)
    val json = gson.toJson(hydraFirebaseRemoteConfigKeys)
    saveString(KEY_FIREBASE_REMOTE_CONFIG_KEYS, json)
  }

  fun getHydraFirebaseRemoteConfigKeys(context: Context): HydraFirebaseRemoteConfigKeys? {
    initialize(context)

    return getString(KEY_FIREBASE_REMOTE_CONFIG_KEYS)?.let {
      try {
        gson.fromJson(it, HydraFirebaseRemoteConfigKeys::class.java)
      } catch (e: Exception) {
        Log.e(TAG, "Error loading Firebase remote config keys from prefs", e)
        null
      }
    }
  }

  fun removeHydraFirebaseRemoteConfigKeys(context: Context) {
    initialize(context)
    sharedPreferences.edit().remove(KEY_FIREBASE_REMOTE_CONFIG_KEYS).apply()
  }

  /**
   * If encryption fails, nothing is written and any earlier value under the key stays.
   */
  fun saveString(key: String, value: String) {
    try {
      val encrypted = encrypt(value)
      sharedPreferences.edit().putString(key, encrypted).apply()
    } catch (e: Exception) {
      Log.e(TAG, "Error saving encrypted value", e)
    }
  }

  fun getString(key: String, defaultValue: String? = null): String? {
    return try {
      val stored = sharedPreferences.getString(key, null)
      // A missing entry or a decrypt error both end in defaultValue; the inner return exits the
      // function directly.
      return stored?.let { decrypt(it) } ?: defaultValue
    } catch (e: Exception) {
      Log.e(TAG, "Error getting encrypted value", e)
      defaultValue
    }
  }

  @Throws(Exception::class)
  private fun getOrCreateSecretKey(): SecretKey {
    // AndroidKeyStore is loaded with a null parameter; there is no file or password.
    val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
    // The key is created on first use and then persists. If the alias is removed, a new key is
    // made and older stored values no longer decrypt, so reads return the default.
    if (!keyStore.containsAlias(keyAlias)) {
      val keyGenerator = KeyGenerator.getInstance(
        KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE
      )
      val spec = KeyGenParameterSpec.Builder(
        keyAlias,
        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
      )
        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
        .setKeySize(256)
        .build()
      keyGenerator.init(spec)
      keyGenerator.generateKey()
    }
    return keyStore.getKey(keyAlias, null) as SecretKey
  }

  @Throws(Exception::class)
  private fun encrypt(data: String): String {
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    // No IV is supplied, so the cipher chooses one, which is read back below.
    cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey())
    val ciphertext = cipher.doFinal(data.toByteArray(Charsets.UTF_8))
    val iv = cipher.iv
    // hänge IV voran
    return Base64.encodeToString(iv + ciphertext, Base64.DEFAULT)
  }

  @Throws(Exception::class)
  private fun decrypt(encryptedData: String): String {
    val decoded = Base64.decode(encryptedData, Base64.DEFAULT)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    // This assumes the 12-byte IV written by encrypt. Input shorter than 12 bytes makes
    // copyOfRange throw, and getString catches it.
    val iv = decoded.copyOfRange(0, 12)
    val ciphertext = decoded.copyOfRange(12, decoded.size)
    // The 128-bit tag is checked in doFinal, so altered data throws instead of returning text.
    cipher.init(Cipher.DECRYPT_MODE, getOrCreateSecretKey(), GCMParameterSpec(128, iv))
    return String(cipher.doFinal(ciphertext), Charsets.UTF_8)
  }
}
