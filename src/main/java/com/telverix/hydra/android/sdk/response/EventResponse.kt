package com.telverix.hydra.android.sdk.response

import com.google.gson.annotations.SerializedName

/**
 * The events endpoint's reply: the outcome of each event of the batch.
 */
data class EventResponse(val status: Status?, val events: List<EventStatus>?) {
    data class Status(val success: Boolean?, val code: Int?, val message: String?)
    data class EventStatus(@SerializedName("event_id") val eventId: String?, val status: Status?)
}
