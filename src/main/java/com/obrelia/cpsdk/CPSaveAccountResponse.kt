/*
 * Carries a saved card's payment type and reference token through an Android Parcel. The writer
 * emits an int flag, then the type's enum name when present, then the token's own fields, and
 * Creator reads them back in that exact order.
 */
package com.obrelia.cpsdk

import android.os.Parcel
import android.os.Parcelable

/**
 *  Save card, simple card object which will contain just card type and reference reference Token
 * */
data class CPSaveAccountResponse(
    val type: PaymentType?,
    val token: ReferenceToken
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Flag 0 means no name follows, so the reader skips readString and keeps the token's
        // fields aligned.
        if (type == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(type.name)
        }
        token.writeToParcel(dest, flags)
    }

    class Creator : Parcelable.Creator<CPSaveAccountResponse> {
        override fun createFromParcel(parcel: Parcel): CPSaveAccountResponse {
            return CPSaveAccountResponse(if (parcel.readInt() == 0) null else PaymentType.valueOf(parcel.readString()!!), ReferenceToken.CREATOR.createFromParcel(parcel) )
        }

        override fun newArray(size: Int): Array<CPSaveAccountResponse?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CPSaveAccountResponse> = Creator()
    }

}
