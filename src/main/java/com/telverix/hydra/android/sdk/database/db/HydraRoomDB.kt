/*
 * Defines the Room database that holds user events, inbox messages and client secrets, with
 * EncryptionConverter applied to EncryptedData columns. getDatabase builds one shared instance
 * from the first context and config it receives, registers the migration chain from version 1 to
 * 7, and installs a trigger that trims InboxMessage after each insert. The trigger is dropped and
 * recreated on every create and open, so its offset always comes from the config used to build the
 * instance. Migration 2 to 3 also encrypts existing event_data and payload values in place through
 * encryptData.
 */
package com.telverix.hydra.android.sdk.database.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.telverix.hydra.android.sdk.HydraConfig
import com.telverix.hydra.android.sdk.database.dao.ClientSecretDao
import com.telverix.hydra.android.sdk.database.dao.InboxMessageDao
import com.telverix.hydra.android.sdk.database.dao.UserEventDao
import com.telverix.hydra.android.sdk.database.entity.ClientSecret
import com.telverix.hydra.android.sdk.database.entity.InboxEntity
import com.telverix.hydra.android.sdk.database.entity.UserEvent
import com.telverix.hydra.android.sdk.utils.XORCipher
import unnamed.SecurityUtil

@TypeConverters(
    EncryptionConverter::class
)
/**
 * Version 7 must equal the end of the last registered migration; opening a file from a version
 * with no path to 7 makes Room throw.
 */
@Database(
    entities = [UserEvent::class, InboxEntity::class, ClientSecret::class],
    version = 7,
    exportSchema = true
)
abstract class HydraRoomDB : RoomDatabase() {
    abstract fun userEventDao(): UserEventDao
    abstract fun inboxMessageDao(): InboxMessageDao
    abstract fun clientSecretDao(): ClientSecretDao

    companion object {
        /**
         * Volatile makes an instance written inside the lock visible to callers that read it
         * without locking.
         */
        @Volatile
        var INSTANCE: HydraRoomDB? = null

        fun getDatabase(context: Context, config: HydraConfig): HydraRoomDB {
            // The unlocked read returns an existing instance quickly; synchronized is inline, so
            // the return inside the lock leaves getDatabase itself when another thread built the
            // database first. Later calls get that instance and their context and config are
            // ignored.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                val instance =
                    Room.databaseBuilder(
                        context.applicationContext,
                        HydraRoomDB::class.java,
                        "hydra_db"
                    )
                        .addCallback(
                            object : Callback() {
                                override fun onCreate(db: SupportSQLiteDatabase) {
                                    super.onCreate(db)
                                    // Falls back to keeping 250 rows when there is no notification
                                    // center config or offset.
                                    createTrigger(db, config.notificationCenterConfig?.notificationCenterOffset ?: 250) // create trigger on create
                                }

                                override fun onOpen(db: SupportSQLiteDatabase) {
                                    super.onOpen(db)
                                    createTrigger(db, config.notificationCenterConfig?.notificationCenterOffset ?: 250) // create trigger on open
                                }
                            }
                        )
                        .addMigrations(
                            HydraRoomDB.MIGRATION_USER_EVENT_1_2(accId = config.accountId),
                            HydraRoomDB.MIGRATION_USER_EVENT_INBOX_MESSAGE__2_3,
                            HydraRoomDB.MIGRATION_USER_EVENT_INBOX_MESSAGE__3_4,
                            HydraRoomDB.MIGRATION_USER_EVENT_INBOX_MESSAGE__4_5,
                            HydraRoomDB.MIGRATION_USER_EVENT_INBOX_MESSAGE__5_6,
                            HydraRoomDB.MIGRATION_USER_EVENT_INBOX_MESSAGE__6_7
                        )
                        .build()
                // Published only after build completes, so no caller sees a half-built database.
                INSTANCE = instance
                instance
            }
        }

        /**
         * LIMIT -1 OFFSET n selects every row after the newest n by created_at; with offset 250
         * and 251 rows, the oldest row's scope is deleted. Matching is by scope alone, so all rows
         * sharing that scope go, whatever their cuid or account. The offset is written into the
         * SQL text.
         */
        fun createTrigger(db: SupportSQLiteDatabase, offset: kotlin.Int) {
            // Dropping first lets the trigger be created again on each open without an
            // already-exists error and picks up a changed offset.
            db.execSQL("DROP TRIGGER IF EXISTS removeOldData")
            db.execSQL(
                """
        CREATE TRIGGER removeOldData 
        AFTER INSERT ON InboxMessage
        BEGIN
            DELETE FROM InboxMessage 
            WHERE scope IN (
                SELECT scope FROM InboxMessage 
                ORDER BY created_at DESC 
                LIMIT -1 OFFSET $offset
            );
        END;
        """.trimIndent()
            )
        }

        /**
         * Existing events receive the configured account id as their account_id, because the new
         * column must be NOT NULL.
         */
        fun MIGRATION_USER_EVENT_1_2(accId: String) = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // quotes are doubled so the id stays inside the SQL string literal
                database.execSQL("ALTER TABLE UserEvent ADD COLUMN account_id TEXT " +
                    " NOT NULL DEFAULT '${accId.replace("'", "''")}'")
            }
        }

        val MIGRATION_USER_EVENT_INBOX_MESSAGE__2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The table must exist before the loop below reads it; IF NOT EXISTS keeps any
                // rows already present.
                createInboxMessageTable(database)
                // encrypt existing table's payload
                var cursor = database.query("SELECT * FROM UserEvent")
                // Each row is updated on its own; a row that throws, for example a null event_data
                // passed to encryptData's non-null parameter, is printed and left unchanged.
                while (cursor.moveToNext()) {
                    try {
                        val eventId = cursor.getString(cursor.getColumnIndexOrThrow("event_id"))
                        val eventData = cursor.getString(cursor.getColumnIndexOrThrow("event_data"))
                        database.execSQL("UPDATE UserEvent SET event_data=? WHERE event_id=?", arrayOf<Any?>(encryptData(eventData), eventId))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Closed before the variable is reused for the second cursor.
                cursor.close()
                cursor = database.query("SELECT * FROM InboxMessage")
                while (cursor.moveToNext()) {
                    try {
                        val scope = cursor.getString(cursor.getColumnIndexOrThrow("scope"))
                        val cuid = cursor.getString(cursor.getColumnIndexOrThrow("cuid"))
                        val accountId = cursor.getString(cursor.getColumnIndexOrThrow("account_id"))
                        val payload = cursor.getString(cursor.getColumnIndexOrThrow("payload"))
                        // Updating by the full primary key changes only the row that was read.
                        database.execSQL("UPDATE InboxMessage SET payload=? WHERE scope=? AND cuid=? AND account_id=?", arrayOf<Any>(encryptData(payload), scope, cuid, accountId))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                cursor.close()
            }

            // Builds the version-3 layout; later migrations add validity, isExpanded and
            // showArrowx.
            private fun createInboxMessageTable(database: SupportSQLiteDatabase) {
                database.execSQL(
                    """CREATE TABLE IF NOT EXISTS `InboxMessage` (
    `scope` TEXT NOT NULL,
    `account_id` TEXT NOT NULL,
    `message_id` TEXT NOT NULL,
    `gateway` TEXT NOT NULL,
    `campaign_id` TEXT,
    `cuid` TEXT NOT NULL,
    `sender_id` TEXT,
    `variation_id` TEXT,
    `isRead` INTEGER NOT NULL DEFAULT 0,
    `payload` TEXT NOT NULL,
    `created_at` TEXT NOT NULL,
    PRIMARY KEY(`scope`, `cuid`, `account_id`)
)"""
                )
            }
        }
        val MIGRATION_USER_EVENT_INBOX_MESSAGE__3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing messages get validity '0'.
                database.execSQL("ALTER TABLE InboxMessage ADD COLUMN validity TEXT NOT NULL DEFAULT '0'")
            }
        }
        val MIGRATION_USER_EVENT_INBOX_MESSAGE__4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing messages start with isExpanded 0.
                database.execSQL("ALTER TABLE InboxMessage ADD COLUMN isExpanded INTEGER NOT NULL DEFAULT 0")
            }
        }
        val MIGRATION_USER_EVENT_INBOX_MESSAGE__5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing messages start with showArrowx 0.
                database.execSQL("ALTER TABLE InboxMessage ADD COLUMN showArrowx INTEGER NOT NULL DEFAULT 0")
            }
        }
        val MIGRATION_USER_EVENT_INBOX_MESSAGE__6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // RENAME COLUMN needs SQLite 3.25, so the table is rebuilt with showArrowx copied
                // into showArrow. The copy keeps the existing values, so entity fields must use
                // showArrow from version 7 on.
                database.execSQL(
                    """CREATE TABLE IF NOT EXISTS `InboxMessage_new` (
    `scope` TEXT NOT NULL,
    `account_id` TEXT NOT NULL,
    `message_id` TEXT NOT NULL,
    `gateway` TEXT NOT NULL,
    `campaign_id` TEXT,
    `cuid` TEXT NOT NULL,
    `sender_id` TEXT,
    `variation_id` TEXT,
    `isRead` INTEGER NOT NULL DEFAULT 0,
    `payload` TEXT NOT NULL,
    `created_at` TEXT NOT NULL,
    `validity` TEXT NOT NULL DEFAULT '0',
    `isExpanded` INTEGER NOT NULL DEFAULT 0,
    `showArrow` INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY(`scope`, `cuid`, `account_id`)
)"""
                )
                // Copying before the drop keeps every row, with showArrowx values landing in
                // showArrow.
                database.execSQL(
                    "INSERT INTO `InboxMessage_new` (`scope`, `account_id`, `message_id`, `gateway`, `campaign_id`, `cuid`, `sender_id`, `variation_id`, `isRead`, `payload`, `created_at`, `validity`, `isExpanded`, `showArrow`) " +
                        "SELECT `scope`, `account_id`, `message_id`, `gateway`, `campaign_id`, `cuid`, `sender_id`, `variation_id`, `isRead`, `payload`, `created_at`, `validity`, `isExpanded`, `showArrowx` FROM `InboxMessage`"
                )
                // Dropping the old table also drops its removeOldData trigger, which onOpen
                // recreates after migration.
                database.execSQL("DROP TABLE `InboxMessage`")
                // The rename gives the rebuilt table the name that the DAO queries and the trigger
                // use.
                database.execSQL("ALTER TABLE `InboxMessage_new` RENAME TO `InboxMessage`")
            }
        }

        /**
         * On failure the input is returned unchanged, so the migration stores that value
         * unencrypted instead of failing.
         */
        fun encryptData(data: String): String {
            return try {
                SecurityUtil.encrypt(data, XORCipher.secretKey)!!
            } catch (e: Exception) {
                data
            }
        }
    }
}
