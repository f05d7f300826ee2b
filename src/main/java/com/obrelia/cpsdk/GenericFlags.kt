/*
 * Carries three nullable flag strings through an Android Parcel, using hand-written Parcelable
 * serialization.
 */
package com.obrelia.cpsdk

import android.os.Parcel
import android.os.Parcelable

data class GenericFlags(
    var genericFlag3: String? = null,
    var genericFlag2: String? = null,
    var genericFlag1: String? = null
): Parcelable {


    /**
     * Writes genericFlag3, genericFlag2, genericFlag1 in the constructor's parameter order, so the
     * positional reads in createFromParcel refill the matching fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(genericFlag3)
        dest.writeString(genericFlag2)
        dest.writeString(genericFlag1)
    }

    override fun describeContents(): Int {
        return 0
    }
    /**
     * The companion must be named CREATOR for the framework to rebuild instances, and newArray
     * returns a null-filled array.
     */
    companion object CREATOR : Parcelable.Creator<GenericFlags> {

        override fun createFromParcel(parcel: Parcel): GenericFlags {
            return GenericFlags(
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }
        override fun newArray(size: Int): Array<GenericFlags?> {
            return arrayOfNulls(size)
        }
    }

}
