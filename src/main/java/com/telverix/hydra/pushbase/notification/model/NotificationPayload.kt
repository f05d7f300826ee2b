/*
 * Holds one push message: its ids, display parts, raw Bundle and timing strings. It can be turned
 * into an inbox database row and passed across Android parcels. writeToParcel and
 * Creator.createFromParcel must handle the same fields in the same order with the same types, or
 * every later read shifts. channelId and isFromPullRoute are mutable, so changes made after
 * construction are the values that get parcelled.
 */
package com.telverix.hydra.pushbase.notification.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.telverix.hydra.inbox.core.model.GATEWAY
import com.telverix.hydra.android.sdk.database.db.EncryptedData
import com.telverix.hydra.android.sdk.database.entity.InboxEntity
import com.telverix.hydra.android.sdk.utils.Util

/**
 * Bundle does not override equals, so two payloads are equal only when they share the same payload
 * Bundle instance.
 */
data class NotificationPayload(
    val accountId: String,
    val messageId: String,
    val gateway: GATEWAY,
    val campaignId: String?,
    val cuid: String,
    val scope: String,
    val variationId: String?,
    val senderId: String?,
    val senderSource: String,
    val notificationBody: NotificationBody,
    val notificationExpandedDetails: NotificationExpandedDetails? = null,
    var channelId: String = "",
    val customData: Map<String, String>? = null,
    val payload: Bundle,
    val validity: String,
    val createdAt: String,
    var isFromPullRoute: Boolean = false,
) : Parcelable {

    /**
     * Fields map to the inbox columns of the same names; the payload Bundle is stored as a JSON
     * string.
     */
    fun mapToInboxEntity() = InboxEntity(
        scope = this.scope,
        accountId = this.accountId,
        messageId = this.messageId,
        gateway = this.gateway.name,
        campaignId = this.campaignId,
        cuid = this.cuid,
        senderId = this.senderId,
        variationId = this.variationId,
        payload = EncryptedData(Util.convertBundleToJsonString(this.payload)),
        createdAt = this.createdAt,
        validity = this.validity
    )

    class Creator : Parcelable.Creator<NotificationPayload> {
        override fun createFromParcel(parcel: Parcel): NotificationPayload {
            // Arguments are read in constructor order, matching writeToParcel. The !! reads hold
            // because those fields are written from non-null properties. GATEWAY.valueOf throws if
            // the stored name matches no constant.
            return NotificationPayload(
                parcel.readString()!!,
                parcel.readString()!!,
                GATEWAY.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                NotificationBody.CREATOR.createFromParcel(parcel),
                when (parcel.readInt()) {
                    // A leading int flag of 0 means writeToParcel found no expanded details, so no
                    // nested data follows.
                    0 -> null
                    else -> NotificationExpandedDetails.CREATOR.createFromParcel(parcel)
                },
                parcel.readString()!!,
                when (parcel.readInt()) {
                    0 -> null
                    else -> {
                        // The entry count written before the pairs sets how many key/value reads
                        // follow. For example, a count of 2 reads key, value, key, value.
                        val size = parcel.readInt()
                        // LinkedHashMap keeps entries in the order they were written, so iteration
                        // order survives the trip.
                        val map = LinkedHashMap<String?, String?>(size)
                        repeat(size) {
                            map[parcel.readString()] = parcel.readString()
                        }
                        map as Map<String, String>
                    }
                },
                parcel.readBundle(NotificationPayload::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        // Android uses this to allocate typed arrays when unparcelling lists of payloads.
        override fun newArray(size: Int): Array<NotificationPayload?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationPayload> = Creator()
    }

    /**
     * A return of 0 means no file descriptors are declared in the parcelled contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountId)
        parcel.writeString(messageId)
        parcel.writeString(gateway.name)
        parcel.writeString(campaignId)
        parcel.writeString(cuid)
        parcel.writeString(scope)
        parcel.writeString(variationId)
        parcel.writeString(senderId)
        parcel.writeString(senderSource)
        notificationBody.writeToParcel(parcel, flags)
        // Writes a presence flag before the optional object; createFromParcel reads the flag first
        // to decide whether to read the nested object.
        when (notificationExpandedDetails) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                notificationExpandedDetails.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(channelId)
        // Map layout is flag, size, then alternating key and value strings, mirroring the reader.
        when (customData) {
            null -> parcel.writeInt(0)
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(customData.size)
                customData.forEach {
                    parcel.writeString(it.key)
                    parcel.writeString(it.value)
                }
            }
        }
        // The reader restores this with the class's own class loader so custom parcelables inside
        // the Bundle can be resolved.
        parcel.writeBundle(payload)
        parcel.writeString(validity)
        parcel.writeString(createdAt)
        // The Boolean is stored as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(
            when (isFromPullRoute) {
                true -> 1
                else -> 0
            }
        )
    }
}
