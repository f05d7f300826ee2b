/*
 * Acts as a Room type converter that stores EncryptedData as a string encrypted by SecurityUtil
 * with XORCipher.secretKey and decrypts it on read. Null or empty input maps to null, and any
 * encryption or decryption failure is printed and yields null instead of throwing.
 */
package com.telverix.hydra.android.sdk.database.db

import androidx.room.TypeConverter
import com.telverix.hydra.android.sdk.utils.XORCipher
import unnamed.SecurityUtil

class EncryptionConverter {

    @TypeConverter
    fun fromEncryptedData(encryptedData: EncryptedData?): String? {
        return if (encryptedData?.value.isNullOrEmpty()) {
            null
        } else {
            try {
                SecurityUtil.encrypt(encryptedData?.value, XORCipher.secretKey)!!
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    @TypeConverter
    fun toEncryptedData(value: String?): EncryptedData? {
        return if (value.isNullOrEmpty()) {
            null
        } else {
            try {
                EncryptedData(SecurityUtil.decrypt(value, XORCipher.secretKey)!!)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
