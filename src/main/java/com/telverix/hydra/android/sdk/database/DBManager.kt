/*
 * Backs the event-queue, client-secret and inbox storage contracts with one Room database. Each
 * call fetches the matching DAO from hydraRoomDB afresh and passes its arguments straight through.
 * Only queueEventToDB does more: it builds a UserEvent from an Event, stamps it with the
 * configured account id and inserts it through insertUserEvent. The class keeps no state beyond
 * its two constructor values.
 */
package com.telverix.hydra.android.sdk.database

import android.content.Context
import com.telverix.hydra.android.sdk.HydraConfig
import com.telverix.hydra.android.sdk.database.db.EncryptedData
import com.telverix.hydra.android.sdk.database.db.HydraRoomDB
import com.telverix.hydra.android.sdk.database.entity.ClientSecret
import com.telverix.hydra.android.sdk.database.entity.InboxEntity
import com.telverix.hydra.android.sdk.database.entity.UserEvent
import com.telverix.hydra.android.sdk.event.Event
import com.telverix.hydra.android.sdk.event.EventType

/**
 * config is read only for accountId, which queueEventToDB writes into each event it queues.
 */
class DBManager(
    private val hydraRoomDB: HydraRoomDB,
    private val config: HydraConfig
) : BaseDatabaseManager(), DBHelper, InboxMessageDbHelper {

    /**
     * Passes limit to the DAO with no account filter, unlike getAllUserEventsForAccId below, which
     * also passes accId.
     */
    override suspend fun getAllUserEvents(limit: Int): List<UserEvent> {
        return hydraRoomDB.userEventDao().getAllUserEvents(limit)
    }

    override suspend fun getAllUserEventsForAccId(limit: Int, accId: String): List<UserEvent> {
        return hydraRoomDB.userEventDao().getAllUserEventsForAccId(limit, accId)
    }

    override suspend fun getEvents(requestId: String): List<UserEvent> {
        return hydraRoomDB.userEventDao().getEvents(requestId)
    }

    override suspend fun insertAllUserEvent(userEvents: List<UserEvent>) {
        hydraRoomDB.userEventDao().insertAllUserEvent(userEvents)
    }

    override suspend fun insertUserEvent(userEvent: UserEvent) {
        hydraRoomDB.userEventDao().insertUserEvent(userEvent)
    }

    override suspend fun updateUserEvent(requestId: String, eventId: String) {
        hydraRoomDB.userEventDao().updateUserEvent(requestId, eventId)
    }

    override suspend fun deleteUserEvent(userEvent: UserEvent) {
        hydraRoomDB.userEventDao().deleteUserEvent(userEvent)
    }

    override suspend fun deleteAllUserEvents() {
        hydraRoomDB.userEventDao().deleteAllUserEvents()
    }

    override suspend fun deleteUserEventWithId(eventId: String) {
        hydraRoomDB.userEventDao().deleteUserEventWithId(eventId)
    }

    override suspend fun deleteUserEventWithRequestId(requestId: String) {
        hydraRoomDB.userEventDao().deleteUserEventWithRequestId(requestId)
    }

    override suspend fun getClientSecret(accountId: String): ClientSecret? {
        return hydraRoomDB.clientSecretDao().getClientSecret(accountId)
    }

    override suspend fun insertClientSecret(clientSecret: ClientSecret) {
        hydraRoomDB.clientSecretDao().insertClientSecret(clientSecret)
    }

    override suspend fun deleteClientSecret() {
        hydraRoomDB.clientSecretDao().deleteClientSecret()
    }

    override suspend fun queueEventToDB(
        context: Context,
        event: Event,
        eventType: EventType
    ) {
        // Only EventType values whose type is 1 through 6 are written. Any other type matches no
        // branch, so nothing is stored and no error is raised. The context parameter is not read
        // here.
        when (eventType.type) {
            1,2,3,4,5,6 -> {
                // Arguments follow the UserEvent constructor order: event id, config.accountId, an
                // empty string, cuid, category, name, the encrypted attributes and created_at.
                // Attributes are converted with toString() before being wrapped in EncryptedData,
                // so that string form becomes the stored payload. Anything reading the payload
                // back has to parse that format.
                insertUserEvent(
                    UserEvent(
                        event.event_id,
                        config.accountId,
                        "",
                        event.cuid,
                        event.category,
                        event.name,
                        EncryptedData(event.attributes.toString()),
                        event.created_at
                    )
                )
            }
        }
    }

    /**
     * Inbox reads, flag updates and the scope-based and bulk deletes all pass cuid and accountId
     * to the DAO, together with scope where one is given.
     */
    override suspend fun getAllInboxMessages(cuid: String, accountId: String, limit: Int): List<InboxEntity> {
        return hydraRoomDB.inboxMessageDao().getAllInboxMessages(cuid, accountId, limit)
    }

    override suspend fun insertInboxMessage(inboxEntity: InboxEntity) {
        hydraRoomDB.inboxMessageDao().insertInboxMessage(inboxEntity)
    }

    override suspend fun insertAllInboxMessages(inboxEntities: List<InboxEntity>) {
        hydraRoomDB.inboxMessageDao().insertAllInboxMessage(inboxEntities)
    }

    override suspend fun updateInboxMessageReadStatus(isRead: Boolean, scope: String, cuid: String, accountId: String) {
        hydraRoomDB.inboxMessageDao().updateInboxMessageReadStatus(isRead, scope, cuid, accountId)
    }

    override suspend fun updateInboxMessageExpandStatus(
        isExpanded: Boolean,
        scope: String,
        cuid: String,
        accountId: String
    ) {
        hydraRoomDB.inboxMessageDao().updateInboxMessageExpandedStatus(isExpanded, scope, cuid, accountId)
    }

    override suspend fun deleteInboxMessage(inboxEntity: InboxEntity) {
        hydraRoomDB.inboxMessageDao().deleteInboxMessage(inboxEntity)
    }

    override suspend fun deleteInboxMessageWithScope(scope: String, cuid: String, accountId: String) {
        hydraRoomDB.inboxMessageDao().deleteInboxMessageWithScope(scope, cuid, accountId)
    }

    override suspend fun getUnreadMessageCount(cuid: String, accountId: String): Int {
        return hydraRoomDB.inboxMessageDao().getUnreadMessageCount(cuid, accountId)
    }

    /**
     * Existence is derived from a lookup: the result is true when the DAO returns a non-null
     * message for that scope, cuid and accountId, and false otherwise. The fetched row itself is
     * discarded.
     */
    override suspend fun doesMessageExistInDatabase(scope: String, cuid: String, accountId: String): Boolean {
        return hydraRoomDB.inboxMessageDao().getInboxMessageWithScope(scope, cuid, accountId) != null
    }

    /**
     * Passes both cuid and accountId, whereas deleteAllUserEvents takes no filter arguments at
     * all.
     */
    override suspend fun deleteAllInboxMessages(cuid: String, accountId: String) {
        hydraRoomDB.inboxMessageDao().deleteAllInboxMessages(cuid, accountId)
    }
}
