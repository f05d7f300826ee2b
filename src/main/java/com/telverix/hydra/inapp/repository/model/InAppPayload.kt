package com.telverix.hydra.inapp.repository.model

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.telverix.hydra.android.sdk.database.db.EncryptedData
import com.telverix.hydra.android.sdk.utils.Util
import com.telverix.hydra.inapp.database.entity.CampaignPayload
import com.telverix.hydra.inapp.utils.StyleHelper

/**
 * Represents the data model for in-app campaigns.
 * @property campaignId A [String] representing the campaign id.
 * @property cuid A [String] representing the user id.
 * @property scope A [String] representing the scope of the campaign.
 * @property variationId A [String] representing the variation id.
 * @property senderId A [String] representing the sender id.
 * @property senderSource A [String] representing the source of the notification.
 * @property body A [PayloadBody] representing the main information for in-app campaigns.
 * @property priority A [Priority] representing the priority of the campaign.
 * @property validity A [String] representing the campaign validity.
 * @property trigger A [Trigger] representing the different triggers to render the campaign.
 * @property customData A map of [String] representing the custom data for the campaign.
 * @property template A template data representing the template for the in-app campaign.
 * @property payload A [Bundle] representing the raw payload for the in-app campaign.
 */
data class InAppPayload(
    val campaignId: String?,
    val cuid: String,
    val scope: String,
    val variationId: String?,
    val senderId: String?,
    val senderSource: String,
    val body: PayloadBody,
    var priority: Priority = Priority.TRANS,
    var validity: String? = null,
    val trigger: Trigger? = null,
    val customData: Map<String, String>? = null,
    val template: Template?,
    val payload: Bundle,
) : Parcelable {

    /**
     * Builds the stored entity, filling each style value the template leaves null with a
     * StyleHelper default. The title map is built only when the body has a title.
     */
    fun mapToCampaignPayload(context: Context) = CampaignPayload(
        scope = scope,
        campaignId = campaignId,
        cuid = cuid,
        senderId = senderId,
        title = body.title?.let {
            mutableMapOf<String, String>().apply {
                put("text", it)
                put("textColor", template?.title?.textColor ?: StyleHelper.dfTextColor(context))
                put("textSize", template?.title?.textSize ?: StyleHelper.dfTextSize())
                put("backgroundColor", template?.title?.backgroundColor ?: StyleHelper.dfLayoutBackgroundColor(context))
                put("textStyle", template?.title?.textStyle ?: StyleHelper.dfTextStyle())
                // An absent font falls back to an empty string rather than to a StyleHelper
                // default.
                put("textFont", template?.title?.textFont ?: "")
            }
        },
        message = body.message.let {
            mutableMapOf<String, String>().apply {
                put("text", it)
                put("textColor", template?.message?.textColor ?: StyleHelper.dfTextColor(context))
                put("textSize", template?.message?.textSize ?: StyleHelper.dfTextSize())
                put("backgroundColor", template?.message?.backgroundColor ?: StyleHelper.dfLayoutBackgroundColor(context))
                put("textStyle", template?.message?.textStyle ?: StyleHelper.dfTextStyle())
                put("textFont", template?.message?.textFont ?: "")
            }
        },
        image = body.image?.let { EncryptedData(it) },
        // The event name: the trigger type's name for instant and app-launch triggers, which the
        // DAO queries select by, and the event that a custom trigger waits for.
        campaignType = trigger?.eventName ?: "",
        eventAttribiutes = trigger?.let { currentTrigger ->
            mutableMapOf<String, String>().apply { currentTrigger.attributes?.let { putAll(it) } }
        } ?: emptyMap(),
        actionButton = body.ctas?.firstOrNull()?.let {
            mutableMapOf<String, String>().apply {
                put("actionText", it.actionText ?: "")
                put("type", it.type.name)
                put("action", it.action ?: "")
                // Body CTAs and template CTAs are paired by position, so the first template CTA
                // styles the primary button.
                put("textColor", template?.ctas?.firstOrNull()?.textColor ?: StyleHelper.dfTextColor(context))
                put("textSize", template?.ctas?.firstOrNull()?.textSize ?: StyleHelper.dfTextSize())
                put("backgroundColor", template?.ctas?.firstOrNull()?.backgroundColor ?: StyleHelper.dfBackgroundColor(context))
                put("textStyle", template?.ctas?.firstOrNull()?.textStyle ?: StyleHelper.dfTextStyle())
                put("textFont", template?.ctas?.firstOrNull()?.textFont ?: "")
            }
        },
        negativeActionButton = body.ctas?.let {
            // A secondary CTA exists only when there are at least two CTAs; otherwise the entity
            // gets an empty map rather than null.
            if (it.size > 1) {
                it[1].let {
                    mutableMapOf<String, String>().apply {
                        put("actionText", it.actionText ?: "")
                        put("type", it.type.name)
                        put("action", it.action ?: "")
                        put("textColor", template?.ctas?.getOrNull(1)?.textColor ?: StyleHelper.dfTextColor(context))
                        put("textSize", template?.ctas?.getOrNull(1)?.textSize ?: StyleHelper.dfTextSize())
                        put("backgroundColor", template?.ctas?.getOrNull(1)?.backgroundColor ?: StyleHelper.dfBackgroundColor(context))
                        put("textStyle", template?.ctas?.getOrNull(1)?.textStyle ?: StyleHelper.dfTextStyle())
                        put("textFont", template?.ctas?.getOrNull(1)?.textFont ?: "")
                    }
                }
            } else {
                emptyMap()
            }
        } ?: emptyMap(),
        createdAt = Util.currentTimeStamp,
        templateType = body.type?.name ?: TemplateType.POPUP.name,
        phoneBackgroundColor = template?.phoneBackgroundColor ?: StyleHelper.dfPhoneBackgroundColor(context),
        layoutBackgroundColor = template?.layoutBackgroundColor ?: StyleHelper.dfLayoutBackgroundColor(context),
        feedbackType = body.feedbackOptions?.selectionType?.name,
        feedbackOptions = body.feedbackOptions?.let {
            mutableMapOf<String, String>().apply {
                // Keys are built literally, as "feedbackOptions + 0", "feedbackOptions + 1", and
                // so on, one for each option in list order.
                it.options.forEachIndexed { index, s -> put("feedbackOptions + $index", s) }
            }
        } ?: emptyMap(),
        selectedColor = template?.rating?.selectedColor ?: StyleHelper.dfSelectedColor(context),
        unselectedColor = template?.rating?.unselectedColor ?: StyleHelper.dfUnselectedColor(context),
    )

    /**
     * Returns 0 because none of the written contents are file descriptors.
     */
    override fun describeContents() = 0

    /**
     * The write order here must match the read order in Creator.createFromParcel exactly, because
     * a Parcel is read by position; adding, removing or reordering a field on one side only shifts
     * every later read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(campaignId)
        out.writeString(cuid)
        out.writeString(scope)
        out.writeString(variationId)
        out.writeString(senderId)
        out.writeString(senderSource)
        body.writeToParcel(out, flags)
        out.writeString(priority.name)
        out.writeString(validity)
        // Nullable objects are preceded by a 0/1 presence flag, which the reader checks before
        // calling the matching CREATOR.
        if (trigger == null) out.writeInt(0)
        else {
            out.writeInt(1)
            trigger.writeToParcel(out, flags)
        }
        if (customData == null) out.writeInt(0)
        else {
            out.writeInt(1)
            // The entry count is written before the pairs so the reader knows how many key/value
            // strings to read.
            out.writeInt(customData.size)
            customData.forEach {
                out.writeString(it.key)
                out.writeString(it.value)
            }
        }
        if (template == null) out.writeInt(0)
        else {
            out.writeInt(1)
            template.writeToParcel(out, flags)
        }
        out.writeBundle(payload)
    }

    class Creator : Parcelable.Creator<InAppPayload> {
        override fun createFromParcel(parcel: Parcel): InAppPayload {
            val campaignId = parcel.readString()
            // The constructor requires cuid, scope and senderSource to be non-null, and
            // writeToParcel writes them from non-null fields.
            val cuid = parcel.readString()!!
            val scope = parcel.readString()!!
            val variationId = parcel.readString()
            val senderId = parcel.readString()
            val senderSource = parcel.readString()!!
            val body =
                PayloadBody.CREATOR.createFromParcel(parcel)
            // valueOf throws IllegalArgumentException if the stored name matches no Priority
            // constant.
            val priority = Priority.valueOf(parcel.readString()!!)
            val validity = parcel.readString()
            val trigger = if (parcel.readInt() == 0) null
            else Trigger.CREATOR.createFromParcel(parcel)
            val customData: Map<String, String>? = if (parcel.readInt() == 0) null
            else {
                val size = parcel.readInt()
                // LinkedHashMap keeps the entries in the order they were written.
                val map = LinkedHashMap<String?, String?>(size)
                repeat(size) { map.put(parcel.readString(), parcel.readString()) }
                // Entries are stored as read, without null checks
                @Suppress("UNCHECKED_CAST")
                map as Map<String, String>
            }
            val template = if (parcel.readInt() == 0) null
            else Template.CREATOR.createFromParcel(parcel)
            // The class loader is passed so that values in the bundle of this app's own classes
            // can be unmarshalled.
            val payload = parcel.readBundle(InAppPayload::class.java.classLoader)!!

            return InAppPayload(
                campaignId,
                cuid,
                scope,
                variationId,
                senderId,
                senderSource,
                body,
                priority,
                validity,
                trigger,
                customData,
                template,
                payload
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<InAppPayload>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InAppPayload> = Creator()
    }
}
