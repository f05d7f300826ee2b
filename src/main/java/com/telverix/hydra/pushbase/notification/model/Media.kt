/*
 * Sends a media entry's url, text and type through an Android Parcel as three strings, which the
 * nested Creator reads back in the same order.
 */
package com.telverix.hydra.pushbase.notification.model

import android.os.Parcel
import android.os.Parcelable

data class Media(
        val url: String,
        val text: String,
        val type: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(text)
        parcel.writeString(type)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Media> {
        override fun createFromParcel(parcel: Parcel): Media = Media(
            url = parcel.readString()!!,
            text = parcel.readString()!!,
            type = parcel.readString()!!
        )
        override fun newArray(size: Int): Array<Media?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Media> = Creator()
    }
}
