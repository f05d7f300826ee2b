/*
 * Carries three nullable code strings through an Android Parcel, using hand-written Parcelable
 * serialization.
 */
package com.obrelia.cpsdk

import android.os.Parcel
import android.os.Parcelable

data class GenericCodes(
    var genericCode2: String? = null,
    var genericCode3: String? = null,
    var genericCode1: String? = null
): Parcelable {


    /**
     * Writes genericCode2, genericCode3, genericCode1 in the constructor's parameter order, so the
     * positional reads in createFromParcel restore each field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(genericCode2)
        dest.writeString(genericCode3)
        dest.writeString(genericCode1)

    }

    override fun describeContents(): Int {
        return 0
    }
    companion object CREATOR : Parcelable.Creator<GenericCodes> {

        /**
         * Reads the strings back in the order they were written, and a null written by writeString
         * reads back as null.
         */
        override fun createFromParcel(parcel: Parcel): GenericCodes {
            return GenericCodes(
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }
        override fun newArray(size: Int): Array<GenericCodes?> {
            return arrayOfNulls(size)
        }
    }

}
