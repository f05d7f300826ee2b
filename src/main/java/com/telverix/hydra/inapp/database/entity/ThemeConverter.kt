/*
 * Turns string maps into stored strings and back: fromStringMap writes Gson JSON and passes it to
 * SecurityUtil.encrypt, and fromString decrypts, then parses, both with XORCipher.getSecretKey().
 */
package com.telverix.hydra.inapp.database.entity

import com.telverix.hydra.android.sdk.utils.XORCipher
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import unnamed.SecurityUtil

class ThemeConverter {
    fun fromString(value: String?): Map<String, String> {
        val mapType: Type = object : TypeToken<Map<String?, String?>?>() {}.type
        var decryptedValue: String
        try {
            // The !! makes a null decrypt result throw, so it also takes the plain-JSON fallback.
            decryptedValue = SecurityUtil.decrypt(value, XORCipher.getSecretKey())!!
        } catch (e: Exception) {
            e.printStackTrace()
            // Fall back to the stored value as plain JSON
            decryptedValue = value?:""
        }
        return Gson().fromJson(decryptedValue, mapType)
    }

    fun fromStringMap(map: Map<String?, String?>?): String{
        val gson = Gson()
        try {
            val encrypted = SecurityUtil.encrypt(gson.toJson(map), XORCipher.getSecretKey())
            return encrypted ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            // fromString's fallback can still parse this unencrypted JSON.
            return gson.toJson(map)
        }
    }
}
