/*
 * Suspend operations for a local inbox of InboxEntity records. They cover listing with a limit,
 * inserting one or many records, setting read and expanded flags, deleting, counting unread
 * messages and checking existence. Messages are addressed by scope together with cuid and
 * accountId, except where a whole entity is passed.
 */
package com.telverix.hydra.android.sdk.database

import com.telverix.hydra.android.sdk.database.entity.InboxEntity

interface InboxMessageDbHelper {
    suspend fun getAllInboxMessages(cuid: String, accountId: String, limit: Int): List<InboxEntity>
    suspend fun insertInboxMessage(inboxEntity: InboxEntity)
    suspend fun insertAllInboxMessages(inboxEntities: List<InboxEntity>)
    suspend fun updateInboxMessageReadStatus(isRead: Boolean, scope: String, cuid: String, accountId: String)
    suspend fun updateInboxMessageExpandStatus(isExpanded: Boolean, scope: String, cuid: String, accountId: String)
    suspend fun deleteInboxMessage(inboxEntity: InboxEntity)
    suspend fun deleteInboxMessageWithScope(scope: String, cuid: String, accountId: String)
    suspend fun getUnreadMessageCount(cuid: String, accountId: String): Int
    suspend fun doesMessageExistInDatabase(scope: String, cuid: String, accountId: String): Boolean
    suspend fun deleteAllInboxMessages(cuid: String, accountId: String)
}
