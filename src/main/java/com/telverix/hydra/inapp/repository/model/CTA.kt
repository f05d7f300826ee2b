/*
 * Carries a call-to-action (an optional label, a CTATYPE and an optional action string) across
 * Android Parcels, with createFromParcel reading the fields back in the order writeToParcel writes
 * them.
 */
package com.telverix.hydra.inapp.repository.model

import android.os.Parcel
import android.os.Parcelable

data class CTA(val actionText: String?,val type: CTATYPE,val action: String?): Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(actionText)
        parcel.writeString(type.name)
        parcel.writeString(action)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CTA> {
        override fun createFromParcel(parcel: Parcel): CTA {
            // Reads must follow the write order; valueOf throws if the stored name matches no
            // CTATYPE constant.
            return CTA(
                parcel.readString(),
                CTATYPE.valueOf(parcel.readString()!!),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CTA?> {
            return Array(size) { null }
        }
    }
}
