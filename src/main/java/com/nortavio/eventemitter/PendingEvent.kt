/*
 * Holds an event's body and optional callback while it waits to be sent or answered.
 */
package com.nortavio.eventemitter

internal data class PendingEvent(
  val body: Any?,
  val callback: EventResponse?
)
