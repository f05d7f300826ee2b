package com.telverix.hydra.inbox.core.model

import com.telverix.hydra.android.sdk.database.db.EncryptedData
import com.telverix.hydra.android.sdk.database.entity.InboxEntity
import com.telverix.hydra.android.sdk.utils.SharedPrefsHelper
import org.json.JSONObject

/*
    This class takes care of marshalling from/to DB models into
    POJO defined here which is to be presented on the UI layer.
*/
object MarshallingHelper {
    // We are taking in all inbox entities and convert them into
    // inbox messages to be presented on the UI
    fun convertToInboxMessages(inboxEntity: List<InboxEntity>?): List<InboxMessage> {
        // A null entity list yields an empty message list.
        val list = arrayListOf<InboxMessage>()
        inboxEntity?.forEach {
            list.add(it.toInboxMessage())
        }
        return list
    }

    // Make an extension function to marshall from DB layer to UI layer
    fun InboxEntity.toInboxMessage(): InboxMessage {
        // Throws JSONException if the stored payload is not valid JSON or has no "body".
        val payloadObject = JSONObject(payload.value)
        val parsedBody = JSONObject(payloadObject.getString("body"))
        // optString gives "" when the key is missing and "null" for a JSON null, so both mean no
        // cta.
        val ctaString = parsedBody.optString("cta").ifBlank { null }?.takeIf { it != "null" }
        // extract primary action from cta string
        val actionJson = ctaString?.let { JSONObject(it) }
        var imageString = parsedBody.optString("image")
        val validity = parsedBody.optString("validity").ifBlank { null }
        // if top level image is empty check for the image in expandable details json
        if (imageString.isBlank()) {
            val expandableJsonString = payloadObject.optString("expandableDetails").ifBlank { null }?.takeIf { it != "null" }
            // if expandable json present then check whether image present if yes then show it
            val expandableJson = expandableJsonString?.let { JSONObject(it) }
            if (expandableJson?.has("image") == true) {
                imageString = expandableJson.getString("image")
            }
        }
        val actionItem = actionJson?.let {
            val actionString = actionJson.optString("actionText")
            // valueOf throws IllegalArgumentException when "type" is missing ("") or not a CTATYPE
            // name.
            val type = CTATYPE.valueOf(actionJson.optString("type"))
            val action = actionJson.optString("action")
            Action(actionString, type, action)
        }
        return InboxMessage(
            scope = scope,
            accountId = accountId,
            senderId = payloadObject.optString("senderId"),
            messageId = payloadObject.optString("messageId"),
            gateway = GATEWAY.valueOf(payloadObject.optString("gateway", GATEWAY.fcm.name)),
            TextContent(parsedBody.optString("title"), parsedBody.optString("message")),
            actionItem,
            MediaContent(imageString),
            isRead = isRead,
            createdAt = createdAt,
            payload = payloadObject,
            if (validity != null) validity else "0",
            isExpanded = isExpanded
        )
    }

    // Reverse marshaling from POJO to DB entity method
    fun InboxMessage.toInboxEntity(): InboxEntity {
        return InboxEntity(
            scope,
            accountId,
            messageId,
            gateway.name,
            null,
            SharedPrefsHelper.read("CUID", ""),
            senderId,
            null,
            isRead,
            isExpanded,
            false,
            EncryptedData(payload.toString()),
            createdAt,
            validity,
        )
    }
}
