/*
 * Parcels a notification's title, message, image and optional CTA. The three strings go first,
 * then a presence flag, then the CTA's own fields written inline rather than as a nested
 * Parcelable. The nested Creator mirrors that layout step by step.
 */
package com.telverix.hydra.pushbase.notification.model

import android.os.Parcel
import android.os.Parcelable

data class NotificationBody(
    val title: String? = null,
    val message: String,
    val image: String? = null,
    val cta: CTA? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(image)
        // A leading 0 marks an absent CTA, 1 a present one
        if (cta == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            cta.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<NotificationBody> {
        override fun createFromParcel(parcel: Parcel): NotificationBody = NotificationBody(
                title = parcel.readString(),
                message = parcel.readString()!!,
                image = parcel.readString(),
                cta = parcel.readInt().let {
                    // Any nonzero flag counts as present. A body written with a CTA holds 1
                    // followed by the CTA's three strings, which CTA's creator reads from the
                    // current parcel position.
                    if (it == 0) null else
                        CTA.CREATOR.createFromParcel(parcel)
                }
        )
        override fun newArray(size: Int): Array<NotificationBody?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationBody> = Creator()
    }
}
