/*
 * Converts SDK models (push payloads, CTAs, inbox messages, in-app campaigns, Firebase remote
 * messages) into plain String-keyed maps, and converts React Native ReadableMap/ReadableArray and
 * org.json trees into Kotlin maps and lists. Most converters put required fields in the map
 * literal and add nullable ones only when non-null, so a missing value shows up as an absent key
 * rather than a null entry. Nested models go through their own toMap, so NotificationPayload.toMap
 * calls NotificationBody.toMap, which calls CTA.toMap. InboxMessage.toMap and Map.toInboxMessage
 * form a round trip: isRead travels as the string "true"/"false", payload as JSON text, and
 * gateway as its enum name.
 */
package com.nortavio.hydrasdk

import com.telverix.hydra.inapp.database.entity.CampaignPayload
import com.telverix.hydra.inapp.repository.model.CTA as InAppCTA
import com.telverix.hydra.inbox.core.model.Action
import com.telverix.hydra.inbox.core.model.CTATYPE
import com.telverix.hydra.inbox.core.model.GATEWAY
import com.telverix.hydra.inbox.core.model.InboxMessage
import com.telverix.hydra.inbox.core.model.MediaContent
import com.telverix.hydra.inbox.core.model.TextContent
import com.telverix.hydra.pushbase.notification.model.CTA
import com.telverix.hydra.pushbase.notification.model.NotificationBody
import com.telverix.hydra.pushbase.notification.model.NotificationExpandedDetails
import com.telverix.hydra.pushbase.notification.model.NotificationPayload
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

/**
 * Enum fields such as gateway are written by name, so the receiver gets a string like the
 * constant's declared name rather than an object.
 */
internal fun NotificationPayload.toMap(): Map<String, Any> {
    return mutableMapOf<String, Any>(
        "accountId" to this.accountId,
        "channelId" to this.channelId,
        "cuid" to this.cuid,
        "gateway" to this.gateway.name,
        "messageId" to this.messageId,
        "body" to this.notificationBody.toMap(),
        "scope" to this.scope,
        "senderSource" to this.senderSource,
        "createdAt" to this.createdAt
    ).apply {
        campaignId?.let { this["campaignId"] = it };
        customData?.let { this["customData"] = it };
        // The expanded details are exposed under "expandableDetails", the same key
        // InboxMessage.toMap uses, so both sources give consumers one shape.
        notificationExpandedDetails?.let { this["expandableDetails"] = it.toMap() };
        senderId?.let { this["senderId"] = it };
        variationId?.let { this["variationId"] = it }
    }
}

internal fun CTA.toMap(): Map<String, Any> {
    return mutableMapOf<String, Any>(
        "type" to this.type.name,
    ).apply {
        // this@toMap is needed because inside apply a bare this is the map being built, not the
        // CTA.
        this@toMap.action?.let { this["action"] = it };
        this@toMap.actionText?.let { this["actionText"] = it };

    }
}

internal fun InAppCTA.toMap(): Map<String, Any> {
    return mutableMapOf<String, Any>(
        "type" to this.type.name,
    ).apply {
        // Same shape as the push CTA mapping, so push and in-app buttons read alike on the
        // consuming side.
        this@toMap.action?.let { this["action"] = it };
        this@toMap.actionText?.let { this["actionText"] = it };

    }
}

internal fun NotificationBody.toMap(): Map<String, Any> {
    return mutableMapOf<String, Any>(
        "message" to this.message,
    ).apply {
        cta?.toMap()?.let { this["cta"] = it };
        image?.let { this["image"] = it }
        title?.let { this["title"] = it };
    }
}

/**
 * ctas is always present, as an empty list when there are none, while image is added only when
 * non-null.
 */
internal fun NotificationExpandedDetails.toMap(): Map<String, Any> {
    return mutableMapOf<String, Any>(
        "ctas" to this.ctas.map { cta -> cta.toMap() },
    ).apply {
        this@toMap.image?.let { this["image"] = it };
        this["message"] = this@toMap.message
        this["style"] = this@toMap.style.name
    }
}

internal fun RemoteMessage.toMap(): Map<String, Any> {
    return mutableMapOf<String, Any>().apply {
        // data holds the message's data payload; the notification key is always set, and is an
        // empty map when the message has no notification part.
        this["data"] = this@toMap.data
        this["notification"] = mutableMapOf<String, Any>().apply {
            this@toMap.notification?.title?.let { this["title"] = it };
            this@toMap.notification?.body?.let { this["body"] = it };
            this@toMap.notification?.icon?.let { this["icon"] = it };
            this@toMap.notification?.imageUrl?.let { this["imageUrl"] = it };
        }
    }
}


/**
 * Null-typed entries are skipped, so the key is absent in the result.
 */
internal fun ReadableMap.toMap(): Map<String, Any> {
    val map = mutableMapOf<String, Any>()
    val iterator = this.keySetIterator()

    // Iterate over each key in the ReadableMap
    while (iterator.hasNextKey()) {
        val key = iterator.nextKey()
        val type = this.getType(key)

        when (type) {
            ReadableType.Null -> continue  // If value is null, skip
            ReadableType.Boolean -> map[key] = this.getBoolean(key)
            // Every number becomes a Double, so a JS value 3 arrives as 3.0 whether or not it was
            // an integer.
            ReadableType.Number -> map[key] = this.getDouble(key)  // Convert to Double
            // The !! relies on the type check above having reported String for this key.
            ReadableType.String -> map[key] = this.getString(key)!!  // Get String

            // Handle nested maps recursively
            ReadableType.Map -> {
                val nestedMap = this.getMap(key)!!
                map[key] = nestedMap.toMap()  // Recursive call for nested ReadableMap
            }

            // Handle arrays recursively
            ReadableType.Array -> {
                // If getArray yields null, the key is left out instead of storing null.
                val array = this.getArray(key)?.toList()  // Convert array to List
                array?.let { map[key] = it }
            }
        }

    }
    return map
}

internal fun ReadableArray.toList(): List<Any> {
    val list = mutableListOf<Any>()

    // Iterate over the elements of the array
    for (i in 0 until this.size()) {
        val type = this.getType(i)

        when (type) {
            // Null elements are dropped, so positions shift: [1, null, "a"] becomes [1.0, "a"].
            ReadableType.Null -> continue
            ReadableType.Boolean -> list.add(this.getBoolean(i))
            ReadableType.Number -> list.add(this.getDouble(i))
            ReadableType.String -> this.getString(i)?.let { list.add(it) }
            ReadableType.Map -> this.getMap(i)?.let { list.add(it.toMap()) }
            ReadableType.Array -> this.getArray(i)?.let { list.add(it.toList()) } // Recursive call for nested arrays
            else -> {}
        }
    }
    return list
}

/**
 * Renames style keys for the consumer: textStyle becomes fontStyle, textFont becomes fontName,
 * textSize becomes fontSize; textColor and backgroundColor keep their names, and any other key is
 * dropped.
 */
fun getInAppStyleMap(originalMap: Map<String, Any>): Map<String, Any?> {
    val map = mutableMapOf<String,Any?>()
    for ((key, value) in originalMap) {
        when (key) {
            "textColor" -> map["textColor"] = value
            "textStyle" -> map["fontStyle"] = value
            "textFont" -> map["fontName"] = value
            "textSize" -> map["fontSize"] = value
            "backgroundColor" -> map["backgroundColor"] = value
        }
    }
    return map
}

fun getInAppActionButtonMap(originalMap: Map<String, Any>): Map<String, Any?> {
    val map = mutableMapOf<String, Any?>()
    for ((key, value) in originalMap) {
        when (key) {
            "action" -> map["action"] = value
            "type" -> map["type"] = value
            "actionText" -> map["actionText"] = value
        }
        // Style is read from the same source map as the button fields, so style keys sit beside
        // action keys in the input; because it is written inside the loop, an empty input gives an
        // empty result with no style key.
        map["style"] = getInAppStyleMap(originalMap)
    }
    return map
}

/**
 * actionText and action are asserted non-null, so an Action missing either throws
 * NullPointerException here.
 */
internal fun Action.toMap(): Map<String, Any> {
    return mutableMapOf<String, Any>(
        "actionText" to this.actionText!!,
        "type" to this.type.name,
        "action" to this.action!!
    )
}

fun JSONObject.toMap(): Map<String, Any?> {
    return keys().asSequence().associateWith { key ->
        when (val value = this[key]) {
            is JSONObject -> value.toMap()
            is JSONArray -> value.toList()
            // Unlike ReadableMap.toMap, JSON nulls are kept as keys with a null value rather than
            // dropped.
            JSONObject.NULL -> null
            else -> value
        }
    }
}

fun JSONArray.toList(): List<Any?> {
    return (0 until length()).map { index ->
        when (val element = this[index]) {
            is JSONObject -> element.toMap()
            is JSONArray -> element.toList()
            // Nulls stay in place, so element indices match the source array.
            JSONObject.NULL -> null
            else -> element
        }
    }
}

internal fun InboxMessage.toMap(): Map<String, Any?> {
    val map = mutableMapOf<String, Any?>(
        "scope" to scope,
        "accountId" to accountId,
        "senderId" to senderId,
        "messageId" to messageId,
        "gateway" to gateway.name
    )
    // The body is shaped like NotificationBody.toMap's output (title, message, optional cta and
    // image), so inbox and push messages share one body layout.
    val bodyMap = mutableMapOf<String, Any?>()
    bodyMap["title"] = textContent.title
    bodyMap["message"] = textContent.message
    primaryAction?.let {
        bodyMap.put("cta", it.toMap())
    }
    mediaContent?.let { mediaContent ->
        mediaContent.image?.let {
            bodyMap["image"] = it
        }
    }
    map["body"] = bodyMap

    // Stored as a string; toInboxMessage treats only the exact string "true" as read.
    map["isRead"] = isRead.toString()
    map["createdAt"] = createdAt
    map["payload"] = payload.toString()
    // expandableDetails inside the payload is expected to be a JSON string and is parsed into a
    // nested map; a non-string value there makes the cast fail.
    if (payload.has("expandableDetails")) {
        (payload.get("expandableDetails") as String?)?.let { payloadJsonString ->
            JSONObject(payloadJsonString).toMap().let { expandableMap ->
                map["expandableDetails"] = expandableMap
            }
        }
    }

    map["validity"] = validity
    map["isExpanded"] = isExpanded

    return map
}

/**
 * Returns null when any of scope, accountId, senderId, messageId, gateway or createdAt is missing
 * or null.
 */
fun Map<*, *>.toInboxMessage(): InboxMessage? {
    val scope = this["scope"] as String?
    val accountId = this["accountId"] as String?
    val senderId = this["senderId"] as String?
    val messageId = this["messageId"] as String?
    val gateway = this["gateway"] as String?

    val createdAt = this["createdAt"] as String?
    val isRead = this["isRead"] == "true"
    // A missing payload becomes an empty JSONObject; text that is not valid JSON makes the
    // constructor throw JSONException.
    val payload = (this["payload"] as String?)?.let {
        JSONObject(it)
    } ?: JSONObject()

    val validity = this["validity"] as String? ?: ""
    // Only a real Boolean true counts; a string "true" gives false, unlike isRead.
    val isExpanded = (this["isExpanded"] as Boolean?) == true

    if (
        scope == null ||
        accountId == null ||
        senderId == null ||
        messageId == null ||
        gateway == null ||
        createdAt == null
    ) {
        return null
    }
    // The name must match a GATEWAY constant exactly, as toMap writes it; otherwise valueOf throws
    // IllegalArgumentException.
    val inboxGateway = GATEWAY.valueOf(gateway)
    val body = this["body"] as Map<*, *>?
    var typeTextContent: TextContent? = null
    var typeMediaContent: MediaContent? = null
    var typePrimaryAction: Action? = null
    body?.let {
        // Missing title or message become empty strings, so a body with neither still yields
        // TextContent("", "").
        val title = it["title"] as String? ?: ""
        val message = it["message"] as String? ?: ""
        typeTextContent = TextContent(title, message);
        val image = it["image"] as String?
        image?.let {
            typeMediaContent = MediaContent(image)
        }
        val actionCta = it["cta"] as Map<*, *>?
        actionCta?.let {
            // A cta map without a type leaves actionType null, and the !! when building the Action
            // then throws; action and actionText may be null.
            val action = it["action"] as String?
            var type = it["type"] as String?
            var actionType: CTATYPE? = null
            type?.let {
                actionType = CTATYPE.valueOf(type)
            }
            val actionText = it["actionText"] as String?
            typePrimaryAction = Action(actionText, actionType!!, action)
        }
    }
    // The !! means a map with no body throws NullPointerException instead of returning null, even
    // after the identity checks passed.
    return InboxMessage(
        scope,
        accountId,
        senderId,
        messageId,
        inboxGateway,
        typeTextContent!!,
        typePrimaryAction,
        typeMediaContent,
        isRead,
        createdAt,
        payload,
        validity,
        isExpanded
    )
}

internal fun CampaignPayload.toMap(): Map<String, Any?> {
    val map = mutableMapOf<String, Any?>(
        "scope" to scope
    )
    campaignId?.let { map["campaignId"] = it }
    cuid?.let { map["cuid"] = it }
    senderId?.let { map["senderId"] = it }
    // The title map keeps its text and gets its style keys renamed through getInAppStyleMap,
    // matching the message block below.
    title?.let {
        val mapOfTitle = mutableMapOf<String, Any?>()
        it["text"]?.let { titleText -> mapOfTitle["text"] = titleText }
        val titleStyle = getInAppStyleMap(it)
        mapOfTitle["style"] = titleStyle
        map["title"] = mapOfTitle
    }
    val messageMap = mutableMapOf<String, Any?>()
    this.message["text"]?.let{messageMap["text"] = it}
    messageMap["style"] = getInAppStyleMap(this.message)
    map["message"] = messageMap
    image?.let { map["imageUrl"] = it.value }
    map["campaignType"] = campaignType
    eventAttribiutes?.let {
        map["eventAttributes"] = eventAttribiutes
    }
    map["templateType"] = templateType
    actionButton?.let {
        map["actionButton"] = getInAppActionButtonMap(it)
    }
    // Unlike actionButton, the negative button is mapped unconditionally.
    map["negativeActionButton"] = getInAppActionButtonMap(negativeActionButton)
    map["phoneBackgroundColor"] = phoneBackgroundColor
    map["layoutBackgroundColor"] = layoutBackgroundColor
    feedbackType?.let { map["feedbackType"] = it }
    // The prefix is every character of the first key before its first digit; keys are then sorted
    // by the number after it, numerically rather than as text. Example: option2, option10, option1
    // give prefix "option" and order 1, 2, 10. Keys whose rest is not an integer get a null sort
    // key and come first.
    if (this.feedbackOptions != null) {
        this.feedbackOptions?.let { options ->
            // Options are ordered by the number that follows the shared key prefix
            val prefix =
                options.keys.firstOrNull()?.takeWhile { !it.isDigit() }
            // prefix is null only when the options map is empty, in which case feedbackOptions is
            // not set.
            if (prefix != null) {
                map["feedbackOptions"] =
                    options.entries.sortedBy { it.key.removePrefix(prefix).toIntOrNull() }
                        .map { it.value }
            }
        }
    }
    this.selectedColor?.let {
        map["ratingSelectedColor"] = it
    }
    this.unselectedColor?.let {
        map["ratingUnselectedColor"] = it
    }
    map["createdAt"] = createdAt
    // The whole payload is also serialized with Gson, so the receiver gets the complete native
    // object as a JSON string beside the reshaped fields.
    map["nativeJsonPayload"] = Gson().toJson(this)
    return map
}
