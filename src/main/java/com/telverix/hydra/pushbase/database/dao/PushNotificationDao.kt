/*
 * Room data-access interface for push_notifications_table, whose rows are keyed by scope; every
 * call suspends, so callers must run it from a coroutine.
 */
package com.telverix.hydra.pushbase.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telverix.hydra.pushbase.database.entity.PushNotificationEntity

@Dao
interface PushNotificationDao {

    /**
     * Scope is the primary key, so inserting a row whose scope already exists replaces the old row
     * rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNotification(notification: PushNotificationEntity)

    /**
     * With no ORDER BY, the query does not fix which rows fill the limit when more are stored.
     */
    @Query("SELECT * FROM push_notifications_table LIMIT :limit")
    suspend fun getAllNotifications(limit: Int): List<PushNotificationEntity>

    @Query("SELECT * FROM push_notifications_table WHERE scope = :scope LIMIT 1")
    suspend fun getNotificationWithScope(scope: String): PushNotificationEntity?

    @Query("DELETE FROM push_notifications_table WHERE scope = :scope")
    suspend fun deleteNotificationWithScope(scope: String)

    @Query("DELETE FROM push_notifications_table")
    suspend fun deleteAllNotifications()
}
