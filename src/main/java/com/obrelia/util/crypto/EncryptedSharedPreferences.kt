/*
 * Wraps a SharedPreferences so that string-backed values are stored encrypted with keys derived
 * from a password through AesCbcWithIntegrity. setPassword must run before reads and writes for
 * encryption to apply; until then keys is null, and getString and Editor pass values through
 * unchanged. Int, long, float and boolean values become strings that go through the same putString
 * path, and they are read back by parsing the decrypted text. String sets, contains, remove, clear
 * and listeners go straight to the wrapped store, and getAll returns the raw stored values.
 * Encryption, decryption and key failures go to the optional ErrorHandler instead of being thrown.
 */
package com.obrelia.util.crypto

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.tozny.crypto.android.AesCbcWithIntegrity.CipherTextIvMac
import com.tozny.crypto.android.AesCbcWithIntegrity.SecretKeys
import com.tozny.crypto.android.AesCbcWithIntegrity.decryptString
import com.tozny.crypto.android.AesCbcWithIntegrity.encrypt
import com.tozny.crypto.android.AesCbcWithIntegrity.generateKeyFromPassword
import com.tozny.crypto.android.AesCbcWithIntegrity.generateSalt
import com.tozny.crypto.android.AesCbcWithIntegrity.saltString
import java.io.UnsupportedEncodingException
import java.security.GeneralSecurityException

class EncryptedSharedPreferences(
  private val sharedPreferences: SharedPreferences,
  private var errorHandler: ErrorHandler?
) : SharedPreferences {
  /**
   * Null until setPassword succeeds; it decides whether reads decrypt and new Editors encrypt.
   */
  private var keys: SecretKeys? = null

  constructor(context: Context, sharedPrefName: String, errorHandler: ErrorHandler?) : this(
    context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE), errorHandler
  )

  fun setPassword(password: String) {
    try {
      // The salt is stored in plain form in the same store and reused, so the same password gives
      // the same keys across runs; a new salt is made only when none is stored.
      var salt = sharedPreferences.getString(SALT_KEY, null)
      if (TextUtils.isEmpty(salt)) {
        salt = saltString(generateSalt())
        sharedPreferences.edit().putString(SALT_KEY, salt).apply()
      }
      // If derivation throws, keys keeps its previous value, which is null on a first call.
      keys = generateKeyFromPassword(password, salt)
    } catch (e: GeneralSecurityException) {
      errorHandler?.handleKeygenFailed(e)
    }
  }

  override fun getAll(): Map<String, *> {
    return sharedPreferences.all
  }

  override fun getString(s: String?, defaultValue: String?): String? {
    if (s == null) return defaultValue
    if (keys == null) {
      return sharedPreferences.getString(s, defaultValue)
    }

    // The default is also passed here, so for an absent key the check below returns it without
    // trying to decrypt.
    val encryptedValue = sharedPreferences.getString(s, defaultValue)

    if (TextUtils.equals(encryptedValue, defaultValue)
      || TextUtils.isEmpty(encryptedValue)) return defaultValue

    val civ: CipherTextIvMac?
    val clearText: String?
    try {
      // A parse or decryption failure is reported to the handler, and the caller gets the default.
      civ = CipherTextIvMac(encryptedValue)
      clearText = decryptString(civ, keys)
    } catch (e: GeneralSecurityException) {
      errorHandler?.handleDecryptionException(s, e)
      return defaultValue
    } catch (e: UnsupportedEncodingException) {
      errorHandler?.handleDecryptionException(s, e)
      return defaultValue
    }

    return clearText
  }

  override fun getStringSet(s: String, set: Set<String>?): Set<String>? {
    return sharedPreferences.getStringSet(s, set)
  }

  override fun getInt(s: String, defaultValue: Int): Int {
    // Null as default lets an absent key fall back to the caller's default; a stored "42" gives
    // 42, while non-numeric text makes toInt throw NumberFormatException.
    val orig = getString(s, null)
    if (orig != null) {
      return orig.toInt()
    }
    return defaultValue
  }

  override fun getLong(s: String, defaultValue: Long): Long {
    val orig = getString(s, null)
    if (orig != null) {
      return orig.toLong()
    }
    return defaultValue
  }

  override fun getFloat(s: String, defaultValue: Float): Float {
    val orig = getString(s, null)
    if (orig != null) {
      return orig.toFloat()
    }
    return defaultValue
  }

  override fun getBoolean(s: String, defaultValue: Boolean): Boolean {
    val orig = getString(s, null)
    if (orig != null) {
      // Only "true", in any letter case, gives true; any other stored text gives false.
      return orig.toBoolean()
    }
    return defaultValue
  }

  override fun contains(s: String): Boolean {
    return sharedPreferences.contains(s)
  }

  override fun edit(): Editor {
    // The Editor captures the keys present now, so calling setPassword later does not affect an
    // Editor already handed out.
    return Editor(keys, sharedPreferences.edit())
  }

  override fun registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener) {
    sharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)
  }

  override fun unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener) {
    sharedPreferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)
  }

  interface ErrorHandler {
    fun handleEncryptionException(key: String, exception: Exception)

    fun handleDecryptionException(key: String, exception: Exception)

    fun handleKeygenFailed(exception: Exception)
  }

  /**
   * Declared inner so it can reach the outer errorHandler.
   */
  inner class Editor(
    private var keys: SecretKeys?,
    private val editor: SharedPreferences.Editor
  ) : SharedPreferences.Editor {

    override fun putString(key: String, value: String?): SharedPreferences.Editor {
      // Values are written unencrypted when no keys are set or when the key or value is null or
      // empty.
      if (keys == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
        return editor.putString(key, value)
      }
      try {
        val civ = encrypt(value, keys)
        return editor.putString(key, civ.toString())
      } catch (e: GeneralSecurityException) {
        errorHandler?.handleEncryptionException(key, e)
      } catch (e: UnsupportedEncodingException) {
        errorHandler?.handleEncryptionException(key, e)
      }
      // On failure nothing is written for this key, and the wrapped editor is returned so chained
      // calls still work.
      return editor
    }

    override fun putStringSet(key: String, values: Set<String>?): SharedPreferences.Editor {
      editor.putStringSet(key, values)
      return editor
    }

    override fun putInt(key: String, value: Int): SharedPreferences.Editor {
      // For example, 42 is stored as the encrypted text "42" and parsed back by getInt.
      return putString(key, value.toString())
    }

    override fun putLong(key: String, value: Long): SharedPreferences.Editor {
      return putString(key, value.toString())
    }

    override fun putFloat(key: String, value: Float): SharedPreferences.Editor {
      return putString(key, value.toString())
    }

    override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor {
      return putString(key, value.toString())
    }

    override fun remove(key: String): SharedPreferences.Editor {
      return editor.remove(key)
    }

    override fun clear(): SharedPreferences.Editor {
      return editor.clear()
    }

    override fun commit(): Boolean {
      // Only commit or apply persists the pending changes made through the wrapped editor.
      return editor.commit()
    }

    override fun apply() {
      editor.apply()
    }
  }

  companion object {
    /**
     * Preferences key under which the plain salt is kept alongside the encrypted values.
     */
    private const val SALT_KEY = "com.obrelia.util.SALT"
  }
}
