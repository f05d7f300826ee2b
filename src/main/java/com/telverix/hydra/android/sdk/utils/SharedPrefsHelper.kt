/*
 * Holds three SharedPreferences files in static fields. Every read, write, remove and contains
 * call goes to the file in encryptedSharedPrefs, and the other two exist for migration. init must
 * run first: the fields are lateinit, so any access before it throws. On the first run,
 * migrateSharedPreferences copies entries from the old file into the new one, clears the old file
 * and sets a flag in the third file so later runs skip the copy.
 */
package com.telverix.hydra.android.sdk.utils

import android.content.Context
import android.content.SharedPreferences

internal class SharedPrefsHelper {
    companion object {
        lateinit var encryptedSharedPrefs: SharedPreferences
        lateinit var oldSharedPrefs: SharedPreferences
        lateinit var migrationCheckPrefs: SharedPreferences

        fun init(context: Context) {
            migrateSharedPreferences(context)
        }

        /**
         * Checks only encryptedSharedPrefs. migrateSharedPreferences assigns it together with the
         * other two, and Logger uses this check to skip the CUID read before init.
         */
        fun isInitialized() : Boolean {
            return ::encryptedSharedPrefs.isInitialized
        }

        fun write(key: String, value: String) {
            encryptedSharedPrefs.edit().putString(key, value).apply()
        }

        /**
         * The safe calls make these overloads return Unit? instead of Unit. The write itself works
         * as in the String overload.
         */
        fun write(key: String, value: Int) = encryptedSharedPrefs.edit()?.putInt(key, value)?.apply()

        fun write(key: String, value: Boolean) = encryptedSharedPrefs.edit()?.putBoolean(key, value)?.apply()

        fun write(key: String, value: Long) = encryptedSharedPrefs.edit()?.putLong(key, value)?.apply()

        /**
         * The elvis operator covers a null that getString can return, so callers always get a
         * non-null String.
         */
        fun read(key: String, defaultValue: String): String {
            return encryptedSharedPrefs.getString(key, defaultValue) ?: defaultValue
        }

        fun read(key: String, defaultValue: Int): Int {
            return encryptedSharedPrefs.getInt(key, defaultValue)
        }

        fun read(key: String, defaultValue: Boolean): Boolean {
            return encryptedSharedPrefs.getBoolean(key, defaultValue)
        }

        fun read(key: String, defaultValue: Long): Long {
            return encryptedSharedPrefs.getLong(key, defaultValue)
        }

        fun remove(key: String) {
            encryptedSharedPrefs.edit().remove(key).apply()
        }

        fun contains(key: String): Boolean {
            return encryptedSharedPrefs.contains(key)
        }

        /**
         * The migration flag is cleared as well, so the next init runs the copy again, now from an
         * emptied old file.
         */
        fun removeAll() {
            oldSharedPrefs.edit().clear().apply()
            encryptedSharedPrefs.edit().clear().apply()
            migrationCheckPrefs.edit().clear().apply()
        }

        fun migrateSharedPreferences(context: Context) {
            oldSharedPrefs = context.getSharedPreferences("HYDRA CAPILLARY SDK", Context.MODE_PRIVATE)
            encryptedSharedPrefs = context.getSharedPreferences("HYDRA CAPILLARY SDK ENCRYPT PREFS", Context.MODE_PRIVATE)
            migrationCheckPrefs = context.getSharedPreferences("HYDRA MIGRATION SDK PREFS", Context.MODE_PRIVATE)
            // A missing flag reads as false, so a fresh install also takes the migration path and
            // copies from an empty old file.
            val isMigration = migrationCheckPrefs.getBoolean("MIGRATION FLAG", false)
            if (!isMigration) {
                val builder = encryptedSharedPrefs.edit()
                // Only String, Int, Boolean and Long entries are copied. Other types are not carried
                // into the new file.
                oldSharedPrefs.all?.entries?.forEach { entry ->
                    when (entry.value) {
                        is String -> builder.putString(entry.key, entry.value as String)
                        is Int -> builder.putInt(entry.key, entry.value as Int)
                        is Boolean -> builder.putBoolean(entry.key, entry.value as Boolean)
                        is Long -> builder.putLong(entry.key, entry.value as Long)
                    }
                }
                builder.apply()
                // Cleared only after the copy is queued, so the data then lives in the new file
                // alone.
                oldSharedPrefs.edit().clear().apply()
                migrationCheckPrefs.edit().putBoolean("MIGRATION FLAG", true).apply()
            }
        }
    }
}
