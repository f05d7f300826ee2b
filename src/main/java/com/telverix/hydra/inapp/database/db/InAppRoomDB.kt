/*
 * Defines the in-app Room database, a process-wide singleton that is built lazily under the file
 * name inapp_db with ThemeConverter and one migration registered. getDatabase builds it once and
 * reuses it afterwards, and campaignDoa exposes the campaign operations. When a version 1 database
 * is opened, MIGRATION_1_2 walks every CampaignPayload row and rewrites its text columns through
 * encryptData. If encryption throws, encryptData returns its input unchanged.
 */
package com.telverix.hydra.inapp.database.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.telverix.hydra.android.sdk.utils.XORCipher
import com.telverix.hydra.inapp.database.dao.CampaignDao
import com.telverix.hydra.inapp.database.entity.ThemeConverter
import unnamed.SecurityUtil

internal abstract class InAppRoomDB : RoomDatabase() {
    companion object {
        /**
         * Volatile so that a thread reading INSTANCE outside the lock sees an instance fully
         * published by another thread.
         */
        @Volatile
        private var INSTANCE: InAppRoomDB? = null

        /**
         * The second null check inside the lock stops two threads that both saw null from each
         * building a database. The application context is used so the singleton keeps no Activity
         * alive.
         */
        fun getDatabase(context: Context): InAppRoomDB = INSTANCE ?: synchronized(this) {
            val instance = INSTANCE ?: Room.databaseBuilder(
                context.applicationContext,
                InAppRoomDB::class.java,
                "inapp_db"
            ).addTypeConverter(ThemeConverter())
                .addMigrations(MIGRATION_1_2)
                .build()
            INSTANCE = instance
            instance
        }

        // Encrypts the stored text columns of every existing campaign row.
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Reads every row. Columns are looked up by name, so a missing column throws
                // inside the try and only that row is skipped.
                val cursor = database.query("SELECT * FROM CampaignPayload")
                while (cursor.moveToNext()) {
                    try {
                        val scope = cursor.getString(cursor.getColumnIndexOrThrow("scope"))
                        val image =
                            cursor.getString(cursor.getColumnIndexOrThrow("image"))
                        val title =
                            cursor.getString(cursor.getColumnIndexOrThrow("title"))
                        val message =
                            cursor.getString(cursor.getColumnIndexOrThrow("message"))
                        val eventAttributes =
                            cursor.getString(cursor.getColumnIndexOrThrow("event_attributes"))
                        val actionButton =
                            cursor.getString(cursor.getColumnIndexOrThrow("action_button"))
                        val negativeActionButton =
                            cursor.getString(cursor.getColumnIndexOrThrow("negative_action_button"))
                        val feedbackOptions =
                            cursor.getString(cursor.getColumnIndexOrThrow("feedback_options"))

                        // Each column is rewritten in its own UPDATE matched on scope. A null
                        // column stays null because the let block is skipped. If a later statement
                        // throws, the columns already updated for that row stay encrypted.
                        database.execSQL(
                            "UPDATE CampaignPayload SET title=? WHERE scope=?",
                            arrayOf(title?.let { encryptData(it) }, scope)
                        )
                        database.execSQL(
                            "UPDATE CampaignPayload SET message=? WHERE scope=?",
                            arrayOf(message?.let { encryptData(it) }, scope)
                        )
                        database.execSQL(
                            "UPDATE CampaignPayload SET event_attributes=? WHERE scope=?",
                            arrayOf(eventAttributes?.let { encryptData(it) }, scope)
                        )
                        database.execSQL(
                            "UPDATE CampaignPayload SET action_button=? WHERE scope=?",
                            arrayOf(actionButton?.let { encryptData(it) }, scope)
                        )
                        database.execSQL(
                            "UPDATE CampaignPayload SET negative_action_button=? WHERE scope=?",
                            arrayOf(negativeActionButton?.let { encryptData(it) }, scope)
                        )
                        database.execSQL(
                            "UPDATE CampaignPayload SET feedback_options=? WHERE scope=?",
                            arrayOf(feedbackOptions?.let { encryptData(it) }, scope)
                        )
                        database.execSQL(
                            "UPDATE CampaignPayload SET image=? WHERE scope=?",
                            arrayOf(image?.let { encryptData(it) }, scope)
                        )

                    } catch (e: Exception) {
                        // The error is only printed, so the loop moves on to the next row and the
                        // migration as a whole does not fail.
                        e.printStackTrace()
                    }
                }
                cursor.close()
            }
        }

        fun encryptData(data: String): String {
            return try {
                // If SecurityUtil.encrypt returns null, the !! throws, and the catch returns the
                // original text, just as it does for any other exception.
                SecurityUtil.encrypt(data, XORCipher.secretKey)!!
            } catch (e: Exception) {
                data
            }
        }
    }

    abstract fun campaignDoa(): CampaignDao
}
