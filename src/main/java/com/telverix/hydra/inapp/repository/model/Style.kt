/*
 * Describes text styling as five optional strings and passes them through a Parcel in declaration
 * order. No presence flags are written, because writeString and readString already carry null.
 */
package com.telverix.hydra.inapp.repository.model

import android.os.Parcel
import android.os.Parcelable

data class Style(
    val textColor: String?,
    val textSize: String?,
    val backgroundColor: String?,
    val textStyle: String?,
    val textFont: String?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(textColor)
        parcel.writeString(textSize)
        parcel.writeString(backgroundColor)
        parcel.writeString(textStyle)
        parcel.writeString(textFont)

    }

    companion object CREATOR : Parcelable.Creator<Style> {
        /**
         * Fields are read by position, so this order must match writeToParcel; a new field has to
         * go in the same place in both.
         */
        override fun createFromParcel(parcel: Parcel): Style {
            return Style(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Style?> {
            return arrayOfNulls(size)
        }
    }

}
