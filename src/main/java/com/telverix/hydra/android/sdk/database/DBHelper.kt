/*
 * Suspend operations over two kinds of stored records. Queued user events can be read with a
 * limit, filtered by account or request id, updated and deleted. Client secrets are fetched per
 * account id.
 */
package com.telverix.hydra.android.sdk.database

import com.telverix.hydra.android.sdk.database.entity.ClientSecret
import com.telverix.hydra.android.sdk.database.entity.UserEvent

interface DBHelper {
    suspend fun getAllUserEvents(limit: Int): List<UserEvent>
    suspend fun getAllUserEventsForAccId(limit: Int, accId: String): List<UserEvent>
    suspend fun getEvents(requestId: String): List<UserEvent>
    suspend fun insertAllUserEvent(userEvents: List<UserEvent>)
    suspend fun insertUserEvent(userEvent: UserEvent)
    suspend fun updateUserEvent(requestId: String, eventId: String)
    suspend fun deleteUserEvent(userEvent: UserEvent)
    suspend fun deleteAllUserEvents()
    suspend fun deleteUserEventWithId(eventId: String)
    suspend fun deleteUserEventWithRequestId(requestId: String)
    suspend fun getClientSecret(accountId: String): ClientSecret?

    suspend fun insertClientSecret(clientSecret: ClientSecret)

    /**
     * Takes no account id, unlike getClientSecret, so there is no per-account filter at this
     * level.
     */
    suspend fun deleteClientSecret()
}
