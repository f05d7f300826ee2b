/*
 * Contract for queueing an event to local storage. The suspend method takes a Context, the Event
 * and its EventType, so implementations can choose by type.
 */
package com.telverix.hydra.android.sdk.database

import android.content.Context
import com.telverix.hydra.android.sdk.event.Event
import com.telverix.hydra.android.sdk.event.EventType

abstract class BaseDatabaseManager {
    abstract suspend fun queueEventToDB(
        context: Context,
        event: Event,
        eventType: EventType
    )
}
