/*
 * Callback that receives the answer to an emitted event.
 */
package com.nortavio.eventemitter

interface EventResponse {
  fun onEventResponse(response: Any?)
}
