/*
 * Holds the selected and unselected colour strings of a rating control and converts them to and
 * from a Parcel in the same order, selected first.
 */
package com.telverix.hydra.inapp.repository.model

import android.os.Parcel
import android.os.Parcelable

data class RatingTheme(
    val selectedColor: String, val unselectedColor: String

): Parcelable {

    companion object CREATOR : Parcelable.Creator<RatingTheme> {
        override fun createFromParcel(parcel: Parcel): RatingTheme {
            return RatingTheme(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<RatingTheme?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Both strings are non-null, so createFromParcel can assert each with !!.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(selectedColor)
        parcel.writeString(unselectedColor)
    }
}
