/*
 * Gives Room access to InboxMessage rows, each keyed by scope, cuid and account_id, which every
 * query except the entity delete filters on. Inserts replace a row with the same key, reads return
 * the newest messages first, and the updates change isRead or isExpanded in place.
 */
package com.telverix.hydra.android.sdk.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telverix.hydra.android.sdk.database.entity.InboxEntity

@Dao
interface InboxMessageDao {

    /**
     * REPLACE deletes the row with the same key and inserts the new one, so every insert here
     * fires the removeOldData trigger installed by HydraRoomDB.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertInboxMessage(inboxEntity: InboxEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllInboxMessage(inboxEntities: List<InboxEntity>)

    @Query("DELETE FROM InboxMessage WHERE scope = :scope AND cuid =:cuid AND account_id =:accountId")
    suspend fun deleteInboxMessageWithScope(scope: String, cuid: String, accountId: String)

    /**
     * Clears one user's messages for one account and leaves other cuids and accounts untouched.
     */
    @Query("DELETE FROM InboxMessage WHERE cuid =:cuid AND account_id =:accountId")
    suspend fun deleteAllInboxMessages(cuid: String, accountId: String)

    @Query("SELECT * FROM InboxMessage WHERE scope = :scope AND cuid =:cuid AND account_id =:accountId LIMIT 1")
    suspend fun getInboxMessageWithScope(scope: String, cuid: String, accountId: String): InboxEntity?

    @Query("SELECT * FROM InboxMessage WHERE cuid =:cuid AND account_id =:accountId ORDER BY created_at DESC LIMIT :limit")
    suspend fun getAllInboxMessages(cuid: String, accountId: String, limit: Int): List<InboxEntity>

    @Delete
    suspend fun deleteInboxMessage(inboxEntity: InboxEntity)

    @Query("UPDATE InboxMessage SET isRead = :isRead WHERE scope = :scope AND cuid =:cuid AND account_id =:accountId")
    suspend fun updateInboxMessageReadStatus(isRead: Boolean, scope: String, cuid: String, accountId: String)

    @Query("UPDATE InboxMessage SET isExpanded = :isExpanded WHERE scope = :scope AND cuid =:cuid AND account_id =:accountId")
    suspend fun updateInboxMessageExpandedStatus(isExpanded: Boolean, scope: String, cuid: String, accountId: String)

    /**
     * Room stores Boolean as 0 or 1, so this counts the unread rows of one user and account.
     */
    @Query("Select count(*) from InboxMessage WHERE isRead = 0 AND cuid =:cuid AND account_id =:accountId")
    suspend fun getUnreadMessageCount(cuid: String, accountId: String): Int
}
