/*
 * Room database holding the push notification table, built at most once per process and handed out
 * through the companion's getDatabase.
 */
package com.telverix.hydra.pushbase.database.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.telverix.hydra.pushbase.database.dao.PushNotificationDao
import com.telverix.hydra.pushbase.database.entity.PushNotificationEntity

@Database(
    entities = [PushNotificationEntity::class],
    version = 2,
    exportSchema = false
)
/**
 * One database file, "push_notification_db", shared by every caller through getDatabase. A
 * version 1 file, for which there is no migration, is recreated empty.
 */
abstract class PushNotificationRoomDB : RoomDatabase() {
    abstract fun pushNotificationDao(): PushNotificationDao

    companion object {
        @Volatile
        private var INSTANCE: PushNotificationRoomDB? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the database exists, and
         * the second read inside the lock stops two threads racing the first call from each
         * building one.
         */
        fun getDatabase(context: Context): PushNotificationRoomDB {
            return INSTANCE ?: synchronized(this) {
                // Passing applicationContext keeps the singleton from holding a short-lived
                // context such as an Activity.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    PushNotificationRoomDB::class.java,
                    "push_notification_db"
                ).fallbackToDestructiveMigrationFrom(1).build().also { INSTANCE = it }
            }
        }
    }
}
