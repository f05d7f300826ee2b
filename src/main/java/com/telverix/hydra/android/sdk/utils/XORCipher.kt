package com.telverix.hydra.android.sdk.utils

import android.content.Context
import android.util.Base64
import java.security.SecureRandom

/**
 * Holds the AES key used for Hydra's column and payload encryption: 32 random characters made
 * once per install and kept in the app's private preferences (apart from the SDK's own
 * preferences, which sign-out clears). init runs when HydraAPI starts.
 */
object XORCipher {
    private const val PREFS_NAME = "HYDRA KEY STORE"
    private const val KEY_NAME = "SECRET_KEY"

    @Volatile
    private var key: String? = null

    @Synchronized
    fun init(context: Context) {
        if (key != null) return
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        key = prefs.getString(KEY_NAME, null) ?: ByteArray(24).let {
            SecureRandom().nextBytes(it)
            Base64.encodeToString(it, Base64.NO_WRAP)
        }.also { prefs.edit().putString(KEY_NAME, it).commit() }
    }

    fun getSecretKey(): String = key ?: throw IllegalStateException("Hydra key is not initialised")

    @get:JvmName("secretKey")
    val secretKey: String
        get() = getSecretKey()
}
