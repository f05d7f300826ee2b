/*
 * Parcelable token reference that writes a presence flag, then the optional enum name, then the
 * provider and id strings. createFromParcel must read them back in exactly that order.
 */
package com.obrelia.cpsdk

import android.os.Parcel
import android.os.Parcelable

data class ReferenceToken(
    val tokenType: TokenType? = null, val tokenProvider: String? = null,
    val tokenId: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The 0/1 marker lets a null type survive the round trip, because the enum is stored by
        // its name and valueOf cannot take null.
        if (tokenType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(tokenType.name)
        }

        dest.writeString(tokenProvider)
        dest.writeString(tokenId)
    }

    companion object CREATOR : Parcelable.Creator<ReferenceToken> {
        override fun createFromParcel(parcel: Parcel): ReferenceToken {
            return ReferenceToken(
                if (parcel.readInt() == 0) null else TokenType.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ReferenceToken?> {
            return arrayOfNulls(size)
        }
    }
}
