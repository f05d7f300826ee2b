/*
 * Declares the Room database for DeviceIds rows at schema version 2. It uses the same file name as
 * the legacy helper's version 1 database, and defines the migration that brings that older table
 * forward.
 */
package com.garsatia.core.repository.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.garsatia.core.repository.db.dao.DeviceIdsDao
import com.garsatia.core.repository.db.entities.DeviceIds
import kotlinx.serialization.ExperimentalSerializationApi

@ExperimentalSerializationApi
@Database(
    entities = [DeviceIds::class],
    version = 2
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun deviceIdsDao(): DeviceIdsDao

    companion object {
        const val DATABASE_NAME = "com.garsatia.sdk.device"

        /**
         * Renames only the table and leaves its columns and rows untouched, so a version 1 file is
         * reachable under the name the DAO queries. Room runs it only if it is added to the
         * database builder.
         */
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE device RENAME TO device_ids")
            }
        }
    }
}
