package com.garsatia.core.model

import android.os.Parcel
import android.os.Parcelable
import com.garsatia.core.util.PropertiesParceler
import com.garsatia.core.util.serializaers.PropertiesSerializer
import kotlinx.serialization.Serializable

@Serializable
data class EventData(val eventName: String, @Serializable(PropertiesSerializer::class) val properties: LinkedHashMap<String, Any?>?) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventName)
        PropertiesParceler.write(properties, parcel, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventData> {
            // Reads in the same order writeToParcel writes, the name and then the properties. The
            // name is never written as null, so the non-null assertion holds.
            override fun createFromParcel(parcel: Parcel): EventData =
                EventData(parcel.readString()!!, PropertiesParceler.create(parcel))
            override fun newArray(size: Int): Array<EventData?> = arrayOfNulls(size)
        }
    }
}
