/*
 * Gives Room access to the queue of stored UserEvent rows. Rows can be read in limited batches,
 * tagged with a request_id, then fetched or deleted by that id or singly by event_id.
 */
package com.telverix.hydra.android.sdk.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.telverix.hydra.android.sdk.database.entity.UserEvent

@Dao
interface UserEventDao {

    /**
     * With no conflict strategy Room aborts, so inserting a row whose primary key is already
     * stored throws.
     */
    @Insert
    suspend fun insertUserEvent(userEvent: UserEvent)

    @Insert
    suspend fun insertAllUserEvent(userEvents: List<UserEvent>)

    @Query("UPDATE UserEvent SET request_id = :requestId WHERE event_id = :eventId")
    suspend fun updateUserEvent(requestId: String, eventId: String)

    @Query("DELETE FROM UserEvent WHERE request_id = :requestId")
    suspend fun deleteUserEventWithRequestId(requestId: String)

    @Query("DELETE FROM UserEvent WHERE event_id = :eventId")
    suspend fun deleteUserEventWithId(eventId: String)

    /**
     * Without ORDER BY, SQLite chooses which rows fill the limit, and a negative limit returns all
     * rows.
     */
    @Query("SELECT * FROM UserEvent LIMIT :limit")
    suspend fun getAllUserEvents(limit: Int): List<UserEvent>

    @Query("SELECT * FROM UserEvent WHERE account_id =:accountId LIMIT :limit")
    suspend fun getAllUserEventsForAccId(limit: Int, accountId: String): List<UserEvent>

    @Query("DELETE FROM UserEvent")
    suspend fun deleteAllUserEvents()

    @Query("SELECT * FROM UserEvent WHERE request_id = :requestId")
    suspend fun getEvents(requestId: String): List<UserEvent>

    @Delete
    suspend fun deleteUserEvent(userEvent: UserEvent)
}
