/*
 * Holds a screen's dpi, height and width. It is serializable through kotlinx and parcelable by
 * hand as three consecutive ints.
 */
package com.garsatia.core.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class ScreenInfo(
    val screenDpi: Int,
    val screenHeight: Int,
    val screenWidth: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(screenDpi)
        parcel.writeInt(screenHeight)
        parcel.writeInt(screenWidth)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScreenInfo> {
            override fun createFromParcel(parcel: Parcel): ScreenInfo =
                ScreenInfo(parcel.readInt(), parcel.readInt(), parcel.readInt())
            override fun newArray(size: Int): Array<ScreenInfo?> = arrayOfNulls(size)
        }
    }
}
