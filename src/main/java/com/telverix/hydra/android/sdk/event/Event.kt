/*
 * Holds one event's string fields (cuid, category, name, event_id, created_at) plus JSON
 * attributes.
 */
package com.telverix.hydra.android.sdk.event

import org.json.JSONObject

data class Event(
    val cuid: String,
    val category: String,
    val name: String,
    val event_id: String,
    val created_at: String,
    val attributes: JSONObject
)
