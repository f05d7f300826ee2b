/*
 * Parcels a notification's expanded view: message, optional image, CTA list, STYLE and media list.
 * Each list goes out as its size and then its items, and the nested Creator must read the fields
 * in that same order.
 */
package com.telverix.hydra.pushbase.notification.model

import android.os.Parcel
import android.os.Parcelable

data class NotificationExpandedDetails(
        val message: String,
        val image: String?,
        val ctas: List<CTA>,
        val style: STYLE,
        val media: List<Media>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeString(image)
        parcel.writeInt(ctas.size)
        ctas.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(style.name)
        parcel.writeInt(media.size)
        media.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<NotificationExpandedDetails> {
        override fun createFromParcel(parcel: Parcel): NotificationExpandedDetails {
            val message = parcel.readString()!!
            val image = parcel.readString()
            // The count read here tells the loop how many CTA records follow. With two CTAs, the
            // parcel holds 2 and then six strings.
            val ctaCount = parcel.readInt()
            val ctas = ArrayList<CTA>(ctaCount).apply {
                repeat(ctaCount) {
                    add(CTA.CREATOR.createFromParcel(parcel))
                }
            }
            // The style sits after the CTA records, so it is reached only once every CTA has been
            // consumed. valueOf throws on an unknown name.
            val style = STYLE.valueOf(parcel.readString()!!)
            val mediaCount = parcel.readInt()
            val media = ArrayList<Media>(mediaCount).apply {
                repeat(mediaCount) {
                    add(Media.CREATOR.createFromParcel(parcel))
                }
            }

            return NotificationExpandedDetails(message, image, ctas, style, media)
        }

        override fun newArray(size: Int): Array<NotificationExpandedDetails?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationExpandedDetails> = Creator()
    }

}
