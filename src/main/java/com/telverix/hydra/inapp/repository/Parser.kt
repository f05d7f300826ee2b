/*
 * Turns a server response holding a "triggers" array into a list of in-app payloads, for display
 * elsewhere. Each trigger entry is first flattened into a string-only Bundle by jsonToBundle, so
 * nested objects such as body, template, trigger and custom arrive as JSON text. parsePayload then
 * hands that Bundle to private helpers, which re-parse each piece into a model object. Template
 * colours and text styles fall back to StyleHelper defaults when a key is absent, and parsePayload
 * keeps the original Bundle on the result.
 */
package com.telverix.hydra.inapp.repository

import android.content.Context
import android.os.Bundle

import com.telverix.hydra.android.sdk.utils.Logger
import com.telverix.hydra.inapp.repository.model.CTA
import com.telverix.hydra.inapp.repository.model.CTATYPE
import com.telverix.hydra.inapp.repository.model.FeedbackOptions
import com.telverix.hydra.inapp.repository.model.InAppPayload
import com.telverix.hydra.inapp.repository.model.PayloadBody
import com.telverix.hydra.inapp.repository.model.Priority
import com.telverix.hydra.inapp.repository.model.RatingTheme
import com.telverix.hydra.inapp.repository.model.SelectionType
import com.telverix.hydra.inapp.repository.model.Style
import com.telverix.hydra.inapp.repository.model.Template
import com.telverix.hydra.inapp.repository.model.TemplateType
import com.telverix.hydra.inapp.repository.model.Trigger
import com.telverix.hydra.inapp.repository.model.TriggerType
import com.telverix.hydra.inapp.utils.StyleHelper

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class Parser {

    /**
     * Api response returns "triggers" array which contains JSONObject.
     * This method converts it into an array of type InAppPayload
     */
    fun parseJsonResponse(context: Context, responseString: String): List<InAppPayload> {
        // The list is created before the try block so that, if an exception is thrown, the entries
        // parsed before the failing one are still returned.
        val inApps: MutableList<InAppPayload> = mutableListOf()
        try {
            val response = JSONObject(responseString)
            // getJSONArray throws JSONException when "triggers" is missing, and that exception is
            // caught below, so the result is then an empty list.
            val jsonArray = response.getJSONArray("triggers")
            for (i in 0 until jsonArray.length()) {
                val payloadJsonObject = jsonArray.getJSONObject(i)
                val payload = jsonToBundle(payloadJsonObject)
                // Errors from parsePayload propagate here: valueOf on an unknown enum name throws
                // IllegalArgumentException, and a missing required key throws JSONException.
                // Either one ends the loop with a partial list.
                val inAppPayload = parsePayload(context,payload)
                inApps.add(inAppPayload)
            }
            return inApps
        } catch (e: JSONException) {
            Logger.v("Error parsing response: $e")
        } catch (e: IllegalArgumentException) {
            Logger.v("Error parsing response: $e")
        }
        return inApps
    }

    /**
     * This method takes the payload Bundle and
     * converts the sub JSONObjects mentioned in the payload, into objects of type
     * [PayloadBody], [Trigger], Map<String - String> and [Template]
     */
    fun parsePayload(context: Context, payload: Bundle): InAppPayload {
        // campaignId, variationId, senderId and validity may stay null, while cuid, scope and
        // senderSource fall back to an empty string.
        val campaignId = payload.getString("campaignId")
        val cuid = payload.getString("cuid") ?: ""
        val scope = payload.getString("scope") ?: ""
        val variationId = payload.getString("variationId")
        val senderId = payload.getString("senderId")
        val senderSource = payload.getString("senderSource") ?: ""
        val body =  parseBody(payload)
        // An absent "priority" defaults to TRANS. A present value must match a Priority constant
        // name exactly, or valueOf throws.
        val priority = Priority.valueOf(payload.getString("priority") ?: Priority.TRANS.name)
        val validity = payload.getString("validity")
        val trigger = parseTrigger(payload)
        val customData = parseCustomData(payload)
        val template = parseTemplate(context, payload)

        return InAppPayload(campaignId,cuid, scope, variationId, senderId,
            senderSource, body, priority, validity, trigger, customData, template, payload = payload)
    }

    // parse the body object in the payload bundle
    private fun parseBody(payload: Bundle): PayloadBody {
        // The body is mandatory: it is parsed from its JSON text, and getString("message") below
        // throws JSONException if the message is absent.
        val payloadBody = payload.getString("body")
        val body = JSONObject(payloadBody)
        // valueOf needs the exact TemplateType constant name, and any other value raises
        // IllegalArgumentException, which parseJsonResponse catches.
        val type = TemplateType.valueOf(body.optString("type"))
        val title = body.optString("title")
        val message = body.getString("message")
        val image = body.optString("image")
        var ctas: List<CTA>? = null
        // The ctas array text is parsed only when it is non-blank, so ctas stays null rather than
        // becoming an empty list.
        if (!body.optString("ctas").isNullOrBlank()) {
            ctas = parseCTA(JSONArray(body.optString("ctas")))
        }
        var feedbackOptions: FeedbackOptions? = null
        if (!body.optString("feedbackOptions").isNullOrBlank()) {
            feedbackOptions = parseFeedBackOptions(JSONObject(body.optString("feedbackOptions")))
        }
        return PayloadBody(type, title, message, image, ctas, feedbackOptions)
    }

    // parse the template object in the payload bundle
    private fun parseTemplate(context: Context, payload: Bundle): Template? {
        // A payload with no "template" key skips the block below and returns null, so callers must
        // handle a missing template.
        val template = payload.getString("template")
        template?.let{
            val templateJson = JSONObject(template)

            var titleStyle: Style? = null
            if (!templateJson.optString("title").isNullOrBlank()){
                titleStyle = parseStyle(context, JSONObject(templateJson.optString("title")))
            }
            var messageStyle: Style? = null
            if (!templateJson.optString("message").isNullOrBlank()){
                messageStyle = parseStyle(context, JSONObject(templateJson.optString("message")))
            }
            // Each background colour uses the template value when it is present and otherwise the
            // StyleHelper default for this context.
            val phoneBackgroundColor = templateJson.optString("phoneBackgroundColor",
                StyleHelper.dfPhoneBackgroundColor(context))
            val layoutBackgroundColor = templateJson.optString("layoutBackgroundColor",
                StyleHelper.dfLayoutBackgroundColor(context))

            var ratingTheme: RatingTheme? = null
            if (!templateJson.optString("rating").isNullOrBlank()){
                ratingTheme = parseRatingTheme(context, JSONObject(templateJson.optString("rating")))
            }
            var ctaStyles: List<Style>? = null
            // CTA styles are parsed in array order, one Style for each element.
            if (!templateJson.optString("ctas").isNullOrBlank()){
                ctaStyles = parseCTAStyle(context, JSONArray(templateJson.optString("ctas")))
            }
            return Template(titleStyle, messageStyle, ctaStyles, phoneBackgroundColor, layoutBackgroundColor, ratingTheme)
        }
        return null
    }

    // parse RatingTheme sub object of template
    private fun parseRatingTheme(context: Context, ratingTheme: JSONObject): RatingTheme {
        // Note the key spelling: the selected colour is read from "selectedColor" and the
        // unselected one from "unselectedColor".
        val selectedColor = ratingTheme.optString("selectedColor", StyleHelper.dfSelectedColor(context))
        val unSelectedColor = ratingTheme.optString("unselectedColor", StyleHelper.dfUnselectedColor(context))
        return RatingTheme(selectedColor, unSelectedColor)
    }

    // parse Style sub object of the template
    private fun parseStyle(context: Context, style: JSONObject): Style {
        val textColor = style.optString("textColor", StyleHelper.dfTextColor(context))
        // textSize and textStyle defaults come from StyleHelper without a context, while the
        // colours need one. textFont has no default.
        val textSize = style.optString("textSize", StyleHelper.dfTextSize())
        val backgroundColor = style.optString("backgroundColor", StyleHelper.dfBackgroundColor(context))
        val textFont = style.optString("textFont")
        val textStyle = style.optString("textStyle", StyleHelper.dfTextStyle())
        // The argument order differs from the read order: textStyle is passed before textFont.
        return Style(textColor, textSize, backgroundColor, textStyle, textFont)
    }

    // parse CTA style sub array in the template object
    private fun parseCTAStyle(context: Context, styleArray: JSONArray): List<Style> {
        val ctas: MutableList<Style> = mutableListOf()
        val len = styleArray.length()
        (0 until len).forEach{i->
            val style = styleArray.getJSONObject(i)
            ctas.add(parseStyle( context, style))
        }
        return ctas
    }

    // parse CTA sub array object in the body object
    private fun parseCTA(ctaJSONArray: JSONArray): List<CTA> {
        val ctas: MutableList<CTA> = mutableListOf()
        val len = ctaJSONArray.length()
        (0 until len).forEach{i->
            val cta = ctaJSONArray.getJSONObject(i)
            // Each CTA type must name a CTATYPE constant, or the whole parse fails with
            // IllegalArgumentException.
            ctas.add(CTA(cta.optString("actionText"), CTATYPE.valueOf(cta.optString("type")), cta.optString("action")))

        }
        return ctas
    }

    // parse FeedbackOptions object in the body object
    private fun parseFeedBackOptions(feedbackOptions: JSONObject): FeedbackOptions {
        var options: MutableList<String> = mutableListOf()
        // The options are read as the JSON text of an array and then re-parsed, so each element is
        // taken as a string in its original order.
        val optionsArray = JSONArray(feedbackOptions.optString("options"))
        (0 until optionsArray.length()).forEach {i->
            options.add(optionsArray.getString(i))
        }
        return FeedbackOptions(selectionType = SelectionType.valueOf(feedbackOptions.optString("selectionType")), options = options)
    }

    // parse CustomData array in the payload bundle
    private fun parseCustomData(payload: Bundle): Map<String, String>? {
        val customData = mutableMapOf<String, String>()
        // No "custom" key gives null, not an empty map. An empty array gives an empty map.
        if (payload.getString("custom") == null) return null
        val customDataArray = JSONArray(payload.getString("custom"))
        (0 until customDataArray.length()).forEach{ i->
            val customDataObject = customDataArray.getJSONObject(i)
            val key = customDataObject.getString("key")
            val value = customDataObject.getString("value")
            // Later entries overwrite earlier ones with the same key:
            // [{"key":"a","value":"1"},{"key":"a","value":"2"}] yields {a=2}.
            customData[key] = value
        }
        return customData
    }

    // parse Trigger object in the payload object
    private fun parseTrigger(payload: Bundle): Trigger {
        val payloadTrigger = payload.getString("trigger")
        payloadTrigger?.let {
            val trigger  = JSONObject(payloadTrigger)
            // Attributes are read as JSON text and re-parsed, so a missing "attributes" key simply
            // leaves the map empty.
            val attributes = if (trigger.has("attributes")) {
                JSONObject(trigger.getString("attributes"))
            } else {
                null
            }
            val finalAttributes = mutableMapOf<String, String>()
            if (attributes != null) {
                val keys = attributes.keys()
                if (keys != null) {
                    for (key in keys) {
                        // getString stores each attribute value as a string, so a number such as 5
                        // is kept as "5".
                        val value = attributes.getString(key)
                        finalAttributes[key] = value
                    }
                }
            }
            // Once a trigger object is present, eventName is required, and it also decides the
            // TriggerType through fromValue.
            val eventName = trigger.getString("eventName")
            return Trigger(eventName = eventName,
                triggerType = TriggerType.fromValue(eventName),
                attributes = finalAttributes)
        }
        // A payload with no trigger is treated as an instant trigger with no attributes.
        return Trigger(eventName = TriggerType.INSTANT.name,
            triggerType = TriggerType.INSTANT,
            attributes = mapOf())
    }

    /**
     * Parses a JSONObject into a Bundle.
     * @return the bundle built from the object.
     */
    private fun jsonToBundle(json: JSONObject): Bundle {
        val bundle = Bundle()
        try {
            // Every value is stored as a string, so nested objects and arrays are kept as JSON
            // text for the parse helpers to read later.
            val iterator: Iterator<String> = json.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = json.getString(key)
                bundle.putString(key, value)
            }
        } catch (e: JSONException) {
            // On a JSONException the loop stops, and only the keys copied so far end up in the
            // Bundle.
            Logger.v("jsonToBundle() : $e")
        }
        return bundle
    }

}
