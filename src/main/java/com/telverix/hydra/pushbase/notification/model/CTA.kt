/*
 * Moves a call-to-action's text, kind and action across an Android Parcel as three strings, which
 * the nested Creator reads back in the same order writeToParcel wrote them.
 */
package com.telverix.hydra.pushbase.notification.model

import android.os.Parcel
import android.os.Parcelable
import com.telverix.hydra.inbox.core.model.CTATYPE

data class CTA(
    val actionText: String?,
    val type: CTATYPE,
    val action: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(actionText)
        // The enum travels by name, and createFromParcel rebuilds it with valueOf, which throws if
        // no constant matches.
        parcel.writeString(type.name)
        parcel.writeString(action)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<CTA> {
        override fun createFromParcel(parcel: Parcel): CTA = CTA(
            actionText = parcel.readString(),
            type = CTATYPE.valueOf(parcel.readString()!!),
            action = parcel.readString()
        )
        override fun newArray(size: Int): Array<CTA?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CTA> = Creator()
    }
}
