/*
 * Inbox message that MarshallingHelper builds from a stored entity, writing "0" into validity when
 * the body has none; only isRead, isExpanded and showArrow are mutable.
 */
package com.telverix.hydra.inbox.core.model

import org.json.JSONObject

data class InboxMessage(
    val scope: String,
    val accountId: String,
    val senderId: String,
    val messageId: String,
    val gateway: GATEWAY,
    val textContent: TextContent,
    val primaryAction: Action? = null,
    val mediaContent: MediaContent? = null,
    var isRead: Boolean,
    val createdAt: String,
    val payload: JSONObject,
    val validity: String,
    var isExpanded: Boolean,
    var showArrow: Boolean = true
)
