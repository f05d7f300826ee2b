/*
 * Declares the contract for an event queue whose suspend functions queue, add, schedule flushing
 * of, and flush events by Context and EventType.
 */
package com.telverix.hydra.android.sdk.event

import android.content.Context

abstract class BaseEventQueueManager {
    abstract suspend fun queueEvent(context: Context, data: Event, type: EventType)
    abstract suspend fun flushQueueSync(context: Context, type: EventType)
    abstract suspend fun flushQueueAsync(context: Context, type: EventType)
    /**
     * Unlike every other member, flush takes no Context or EventType argument.
     */
    abstract suspend fun flush()
    abstract suspend fun addToQueue(context: Context, data: Event, type: EventType)
    abstract suspend fun scheduleQueueFlush(context: Context, type: EventType)
}
