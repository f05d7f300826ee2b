/*
 * Builds an ExpandableInboxItem from the JSON strings in a message payload. The title comes from
 * the body object, while image, message and call-to-action buttons come from expandableDetails.
 * The body key is required and must hold a JSON object string, so a missing or malformed body
 * throws JSONException to the caller.
 */
package com.telverix.hydra.inbox.ui.parser

import com.telverix.hydra.inbox.core.model.Action
import com.telverix.hydra.inbox.core.model.CTATYPE
import com.telverix.hydra.inbox.core.model.ExpandableInboxItem
import com.telverix.hydra.inbox.core.model.InboxMessage
import org.json.JSONArray
import org.json.JSONObject

object ExpandableInboxItemParser {

    fun parseExpandableItems(message: InboxMessage): ExpandableInboxItem {
        val payload = message.payload
        val expandableInboxItem = ExpandableInboxItem()
        val body = JSONObject(payload.getString("body"))
        // expandableDetails is stored as text inside the payload, so it is parsed a second time
        // here.
        val expandableDetails = JSONObject(payload.optString("expandableDetails"))
        expandableInboxItem.title = body.optString("title")
        // Without a style key, neither image nor message is set, and the item keeps its defaults.
        // The message is read for any style, and the image only for BIG_PICTURE, which is compared
        // case-sensitively.
        if(expandableDetails.has("style")) {
            if(expandableDetails.getString("style") == "BIG_PICTURE") {
                expandableInboxItem.image = expandableDetails.optString("image")
            }
            expandableInboxItem.message = expandableDetails.optString("message")
        }
        if(expandableDetails.has("ctas")) {
            val ctas = expandableDetails.getString("ctas")
            val ctaArray = JSONArray(ctas)
            val actionList = mutableListOf<Action>()
            for (cta in 0 until ctaArray.length()) {
                val action = ctaArray.getJSONObject(cta)
                val actionText = action.optString("actionText")
                // An unknown or missing type makes valueOf throw IllegalArgumentException, and
                // that entry is skipped.
                val actionType = runCatching { CTATYPE.valueOf(action.optString("type")) }.getOrNull() ?: continue
                val actualAction = action.optString("action")
                // A missing actionText or action falls back to optString's default, so only the
                // type decides whether an entry is kept. For example, three entries with one bad
                // type give two actions.
                actionList.add(Action(actionText, actionType, actualAction))
            }
            // actions is replaced only when a ctas key exists. Otherwise the item's default list
            // stays.
            expandableInboxItem.actions = actionList
        }
        return expandableInboxItem
    }
}
