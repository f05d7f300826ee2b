/*
 * Carries a SelectionType and a list of option strings across Android Parcels; createFromParcel
 * rebuilds them in the same order writeToParcel wrote them.
 */
package com.telverix.hydra.inapp.repository.model

import android.os.Parcel
import android.os.Parcelable

data class FeedbackOptions(val selectionType: SelectionType,val options: List<String>): Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(selectionType.name)
        parcel.writeStringList(options)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedbackOptions> {
        override fun createFromParcel(parcel: Parcel): FeedbackOptions {
            // The enum is restored by name through valueOf, which throws on an unknown name, and
            // the options come back as a newly created ArrayList.
            return FeedbackOptions(
                SelectionType.valueOf(parcel.readString()!!),
                parcel.createStringArrayList()!!)
        }

        override fun newArray(size: Int): Array<FeedbackOptions?> {
            return Array(size) { null }
        }
    }
}
