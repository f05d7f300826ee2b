/*
 * Converts an incoming push Bundle into a NotificationPayload. parsePayload copies flat string
 * extras directly and passes the JSON-encoded extras "body", "expandableDetails" and "custom" to
 * private helpers, which use parseCTA, parseCTAList and parseMediaList for nested objects and
 * arrays. The class keeps no state between calls. Only parseCustomData catches exceptions; JSON
 * errors or unmatched enum names elsewhere propagate out of parsePayload.
 */
package com.telverix.hydra.pushbase.notification

import android.os.Bundle

import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.android.sdk.utils.Util
import com.telverix.hydra.pushbase.notification.model.CTA
import com.telverix.hydra.inbox.core.model.CTATYPE
import com.telverix.hydra.inbox.core.model.GATEWAY
import com.telverix.hydra.pushbase.notification.model.Media
import com.telverix.hydra.pushbase.notification.model.NotificationBody
import com.telverix.hydra.pushbase.notification.model.NotificationExpandedDetails
import com.telverix.hydra.pushbase.notification.model.NotificationPayload
import com.telverix.hydra.pushbase.notification.model.STYLE

import kotlin.math.min

import org.json.JSONArray
import org.json.JSONObject

internal class NotificationPayloadParser {

    private val tag = "NotificationPayloadParser"

    /**
     * createdAt is the device time at parse, not a bundle value. Missing accountId or messageId
     * become empty strings, a missing validity becomes "0", and campaignId, variationId and
     * senderId stay null.
     */
    fun parsePayload(payload: Bundle, isFromPullRoute: Boolean = false): NotificationPayload {
        return NotificationPayload(
            accountId = payload.getString("accountId", ""),
            messageId = payload.getString("messageId", ""),
            gateway = GATEWAY.valueOf(payload.getString("gateway", GATEWAY.fcm.name)),
            campaignId = payload.getString("campaignId"),
            cuid = payload.getString("cuid") ?: "",
            scope = payload.getString("scope") ?: "",
            variationId = payload.getString("variationId"),
            senderId = payload.getString("senderId"),
            senderSource = payload.getString("senderSource") ?: "",
            notificationBody = parseBody(payload),
            notificationExpandedDetails = parseExpandedDetails(payload),
            customData = parseCustomData(payload),
            payload = payload,
            validity = payload.getString("validity", "0"),
            createdAt = Util.getCurrentTimeStamp(),
            isFromPullRoute = isFromPullRoute
        )
    }

    private fun parseBody(payload: Bundle): NotificationBody {
        // Without a body extra, the result has an empty message and null title, image and cta.
        // With one, message is required, while a missing title or image becomes an empty string
        // rather than null.
        return payload.getString("body")?.let {
            val bodyJSON = JSONObject(it)
            NotificationBody(
                title = bodyJSON.optString("title"),
                message = bodyJSON.getString("message"),
                image = bodyJSON.optString("image"),
                cta = if (bodyJSON.optString("cta").isNullOrBlank().not()) {
                    parseCTA(JSONObject(bodyJSON.optString("cta")))
                } else null
            )
        } ?: NotificationBody(title = null, message = "", image = null, cta = null)
    }

    private fun parseExpandedDetails(payload: Bundle): NotificationExpandedDetails? {
        // Returns null when expandableDetails is absent; message and style are required, and style
        // must equal a STYLE constant name.
        return payload.getString("expandableDetails")?.let {
            val expandableDetailsJson = JSONObject(it)
            NotificationExpandedDetails(
                message = expandableDetailsJson.getString("message"),
                image = expandableDetailsJson.optString("image"),
                ctas = if (expandableDetailsJson.optString("ctas")
                        .isNullOrBlank().not()
                ) parseCTAList(
                    JSONArray(expandableDetailsJson.optString("ctas"))
                ) else listOf(),
                style = STYLE.valueOf(expandableDetailsJson.getString("style")),
                media = if (expandableDetailsJson.optString("media")
                        .isNullOrBlank().not()
                ) parseMediaList(
                    JSONArray(expandableDetailsJson.optString("media"))
                ) else listOf(),
            )
        }
    }

    /**
     * Each element must be a JSON object or getJSONObject throws; missing url, text or type become
     * empty strings.
     */
    private fun parseMediaList(mediaJSONArray: JSONArray): List<Media> {
        val mediaList = mutableListOf<Media>()
        for (index in 0 until mediaJSONArray.length()) {
            val obj = mediaJSONArray.getJSONObject(index)
            mediaList += Media(
                url = obj.optString("url"),
                text = obj.optString("text"),
                type = obj.optString("type")
            )
        }
        return mediaList
    }

    /**
     * A missing type becomes an empty string, which matches no CTATYPE constant, so valueOf
     * throws.
     */
    private fun parseCTA(ctaJSONObject: JSONObject): CTA {
        return CTA(
            actionText = ctaJSONObject.optString("actionText"),
            type = CTATYPE.valueOf(ctaJSONObject.optString("type")),
            action = ctaJSONObject.optString("action")
        )
    }

    private fun parseCTAList(ctaJSONArray: JSONArray): List<CTA> {
        // At most three CTAs are kept, in array order: an array of 5 gives min(5, 3) = 3, so
        // entries 3 and 4 are dropped.
        val maxCTA = 3
        val size = min(ctaJSONArray.length(), maxCTA)
        val cta = mutableListOf<CTA>()
        for (index in 0 until size) {
            val obj = ctaJSONArray.getJSONObject(index)
            cta += parseCTA(obj)
        }
        return cta
    }

    /**
     * method to extract data from JSONArray of customPayload in received push
     */
    private fun parseCustomData(payload: Bundle): Map<String, String> {
        val customData = mutableMapOf<String, String>()
        // Expects an array of key/value objects; a repeated key keeps its last value. Any failure
        // is only logged, and entries added before it stay in the returned map.
        try {
            payload.getString("custom")?.let {
                val customJSONArray = JSONArray(it)

                for (i in 0 until customJSONArray.length()) {
                    val customObj = customJSONArray.getJSONObject(i)
                    val cKey = customObj.optString("key")
                    val cValue = customObj.optString("value")
                    customData[cKey] = cValue
                }
            }
        } catch (exception: Exception) {
            Logger.v("Parsing exception in parseCustomData : ${exception.message} with payload : $payload")
        }
        return customData
    }
}
