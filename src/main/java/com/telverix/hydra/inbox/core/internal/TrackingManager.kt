/*
 * Reports inbox message clicks and deletions through pushDLREvent, each with the same attribute
 * map built from the message; when no analytics manager was supplied, both calls do nothing.
 */
package com.telverix.hydra.inbox.core.internal

import com.telverix.hydra.android.sdk.analytics.AnalyticsManager
import com.telverix.hydra.inbox.core.model.InboxMessage

internal class TrackingManager(private val analyticsManager: AnalyticsManager?) {

    fun logMessageClick(payload: InboxMessage) {
        analyticsManager?.pushDLREvent(Constants.INBOX_MESSAGE_CLICK, getAttributes(payload))
    }

    fun logMessageDeleted(payload: InboxMessage) {
        analyticsManager?.pushDLREvent(Constants.INBOX_MESSAGE_DELETE, getAttributes(payload))
    }

    private fun getAttributes(
        payload: InboxMessage, result: String = Constants.INBOX_MESSAGE_SUCCESS_STATUS
    ): Map<String, Any> {
        val attrs: MutableMap<String, Any> = mutableMapOf()
        attrs[Constants.NOTIFICATION_SCOPE] = payload.scope
        // A missing sender id is sent as an empty string, because the map holds only non-null
        // values.
        attrs[Constants.NOTIFICATION_SENDER_ID] = payload.senderId ?: ""
        attrs[Constants.NOTIFICATION_MESSAGE_ID] = payload.messageId
        attrs[Constants.NOTIFICATION_GATEWAY] = payload.gateway.name
        attrs[Constants.INBOX_MESSAGE_RESULT] = result
        return attrs
    }

}
